/*
 * Answers the questions that conditions ask about a character. Class, race, archetype, feature and
 * level questions go to the customData field, which is read at call time, so replacing that object
 * changes every answer. Proficiency questions search the armor and weapon lists without regard to
 * case. getHighestSpellSlot turns the standard progression caster level from customData into a
 * slot level.
 */
package com.calletor.customclasses;

import java.util.ArrayList;
import java.util.List;

/**
 * The character that custom conditions are checked against. Class, race, archetype and feature
 * questions are answered by its custom data; the caller fills the numbers and proficiency lists.
 */
public class PlayerCharacter {
    public CustomData customData = new CustomData();
    public characterSkills skillInfo = new characterSkills();
    public int maxHealth = 0;
    public int proficiencyBonus = 0;
    public List<String> armorProficiencies = new ArrayList<String>();
    public List<String> weaponProficiencies = new ArrayList<String>();

    public boolean isClass(String test) {
        return customData.isClass(test);
    }

    public boolean isRace(String test) {
        return customData.isRace(test);
    }

    public boolean isSubrace(String test) {
        return customData.isSubrace(test);
    }

    public boolean isBackground(String test) {
        return customData.isBackground(test);
    }

    public boolean isArchetype(String test) {
        return customData.isArchetype(test);
    }

    public boolean isArchetype(String archetypeName, String className) {
        return customData.isArchetype(archetypeName, className);
    }

    public boolean hasClassFeature(String name) {
        return customData.hasClassFeature(name);
    }

    public int getClassLevel(String className) {
        return customData.getClassLevel(className);
    }

    public boolean hasArmorProficiency(String name) {
        return containsIgnoreCase(armorProficiencies, name);
    }

    public boolean hasWeaponProficiency(String name, CustomManager manager) {
        return containsIgnoreCase(weaponProficiencies, name);
    }

    /**
     * Follows the multiclass spellcaster table: a 1st level slot at caster level 1, one slot level
     * more every second caster level, and 9th level slots from caster level 17.
     */
    public int getHighestSpellSlot() {
        int casterLevel = customData.getStandardProgressionCasterLevel();
        // The standard progression level can be negative, for example after a class level of -3,
        // and then 0 is returned rather than a negative slot.
        if(casterLevel <= 0) { return 0; }
        // Caster level 6 gives (6 + 1) / 2 = 3; level 16 gives 8, 17 gives 9, and 20 gives 10,
        // which the cap lowers to 9.
        return Math.min((casterLevel + 1) / 2, 9);
    }

    static boolean containsIgnoreCase(List<String> list, String name) {
        // A null name never matches, since equalsIgnoreCase returns false for null.
        for(int i = 0; i < list.size(); i++) {
            if(list.get(i).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
