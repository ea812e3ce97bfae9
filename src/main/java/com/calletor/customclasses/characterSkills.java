/*
 * Maps skill names to codes by their place in skillNames and keeps four proficiency flags per
 * code, which the getters read by that code.
 */
package com.calletor.customclasses;

/**
 * A character's skill proficiencies: one flag per skill code in each of the four arrays, set by
 * the caller.
 */
public class characterSkills {
    /**
     * A skill's index here is its code in all four arrays, so reordering or inserting names
     * changes which flags are read.
     */
    static String[] skillNames = {"Acrobatics", "Animal Handling", "Arcana", "Athletics", "Deception",
            "History", "Insight", "Intimidation", "Investigation", "Medicine", "Nature", "Perception",
            "Performance", "Persuasion", "Religion", "Sleight of Hand", "Stealth", "Survival"};

    public boolean[] proficient = new boolean[18];
    public boolean[] doubleProficient = new boolean[18];
    public boolean[] halfProficient = new boolean[18];
    public boolean[] halfProficientRoundUp = new boolean[18];

    /**
     * Gives -1 for a name that is no skill.
     */
    public static int getSkillCodeFromName(String name) {
        for(int i = 0; i < skillNames.length; i++) {
            if(skillNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The code must be 0 to 17; passing the -1 that getSkillCodeFromName gives for an unknown name
     * throws ArrayIndexOutOfBoundsException, so callers check it first.
     */
    public boolean getSkill(int skillCode) {
        return proficient[skillCode];
    }

    public boolean getDouble(int skillCode) {
        return doubleProficient[skillCode];
    }

    public boolean getHalf(int skillCode) {
        return halfProficient[skillCode];
    }

    public boolean getRoundUp(int skillCode) {
        return halfProficientRoundUp[skillCode];
    }
}
