/*
 * Holds the name and spell progression of a class and of its archetypes in open fields that
 * callers set one by one; CustomData reads them to work out caster levels.
 */
package com.calletor.customclasses;

/**
 * A custom class as CustomData adds it. spellProgression 0, 1 and 2 are full, half and third
 * casters; -1 means no spellcasting.
 */
public class CustomClass {
    public String name = "";
    public int spellProgression = -1;

    /**
     * An archetype of the class named className. spellProgression -1 keeps the class's own.
     */
    public static class CustomArchetype {
        public String name = "";
        public String className = "";
        public int spellProgression = -1;
    }
}
