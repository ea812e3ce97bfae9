/*
 * Holds a character build's custom-rules state (class entries, class features, resources, feats,
 * menu selections, race, subrace, background, bonus grids and limits) and turns it into one
 * delimited string and back. print() joins 18 fields with separator, joins each list field's items
 * with divider, and lets ClassEntry and ResourceEntry write their own parts joined by subdivider.
 * The String constructor splits the same layout in the same field order, so the two must change
 * together. The mutators add, level and adjust entries by case-insensitive name matching, and the
 * query methods read the same lists.
 */
package com.calletor.customclasses;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CustomData {

    //Supporting Classes
    public class ClassEntry {
        String className = "";
        String archetype = "";
        int level = 0;
        /**
         * A spellProgression of -1 means "none": getCasterLevel only counts values 0 to 2.
         */
        int spellProgression = -1;

        public ClassEntry() {}
        /**
         * Parses the four-part form written by toString. A null input or a wrong part count leaves
         * every default in place. Java's split keeps empty parts in the middle, so an empty
         * archetype still yields four parts.
         */
        public ClassEntry(String s) {
            if(s == null) { return; }
            List<String> fields = new ArrayList<String>(Arrays.asList( s.split(subdivider) ));
            if(fields.size() != 4) { return; }
            className = fields.get(0);
            archetype = fields.get(1);
            try {
                level = Integer.parseInt(fields.get(2));
                // If level fails to parse, spellProgression is never reached and stays -1, so a
                // bad entry counts as a non-caster.
                spellProgression = Integer.parseInt(fields.get(3));
            } catch(Exception e) {}
        }

        public String toString() {
            return className + subdivider + archetype + subdivider +
                    Integer.toString(level) + subdivider + Integer.toString(spellProgression);
        }

        /**
         * Progression 0 counts the full level, 1 counts half and 2 counts a third, all rounded
         * down by integer division. For example, level 5 with progression 1 gives 5 / 2 = 2.
         * Out-of-range progressions and non-positive levels give 0.
         */
        public int getCasterLevel() {
            if (spellProgression < 0 || spellProgression > 2) {
                return 0;
            } else if (level <= 0) {
                return 0;
            } else {
                return level / (spellProgression + 1);
            }
        }
    }

    /**
     * One limited-use resource, stored as ten subdivider-separated parts. A displayCode of -1 is
     * treated as hidden by displayResourceWithCode.
     */
    public static class ResourceEntry {
        public String name = "";
        public String displayName = "";
        public int max = 0;
        public int current = 0;
        public int dieSize = 0;
        public int reset = 2;
        public int restoreShort = 0;
        public int restoreLong = 0;
        public int displayCode = -1;
        public int typeCode = 0;

        public ResourceEntry() {}

        public ResourceEntry(String s) {
            if(s == null) { return; }
            List<String> fields = new ArrayList<String>(Arrays.asList( s.split(subdivider) ));
            // At least nine parts are required, otherwise every default stays. A nine-part string
            // still parses, with typeCode left at 0, while toString always writes ten parts.
            if(fields.size() < 9) { return; }
            name = fields.get(0);
            displayName = fields.get(1);
            try {
                max = Integer.parseInt(fields.get(2));
                current = Integer.parseInt(fields.get(3));
                dieSize = Integer.parseInt(fields.get(4));
                reset = Integer.parseInt(fields.get(5));
                restoreShort = Integer.parseInt(fields.get(6));
                restoreLong = Integer.parseInt(fields.get(7));
                // The numeric parts are parsed in order, so one bad value keeps it and every later
                // numeric field at its default.
                displayCode = Integer.parseInt(fields.get(8));
            } catch(Exception e) {}
            if(fields.size() == 10) {
                try {
                    typeCode = Integer.parseInt(fields.get(9));
                } catch(Exception e) {}
            }
        }

        /**
         * An empty displayName falls back to name, which is how resources created by addResource
         * without a short label still show a label.
         */
        public String getDisplayName() {
            if(displayName.isEmpty()) {
                return name;
            } else {
                return displayName;
            }
        }

        public void setCurrentToMax() {
            current = max;
        }

        public String toString() {
            return name + subdivider + displayName + subdivider +
                    Integer.toString(max) + subdivider + Integer.toString(current) + subdivider +
                    Integer.toString(dieSize) + subdivider + Integer.toString(reset) + subdivider +
                    Integer.toString(restoreShort) + subdivider + Integer.toString(restoreLong) + subdivider +
                    Integer.toString(displayCode) + subdivider + Integer.toString(typeCode);
        }
    }

    /**
     * The three delimiters nest: separator splits top-level fields, divider splits list items, and
     * subdivider splits the parts of one item. String.split treats them as regex patterns, and
     * these symbols have no special regex meaning.
     */
    static String divider = "⊠";
    static public String separator = "⊟";
    static String subdivider = "⊡";

    List<ClassEntry> classList = new ArrayList<ClassEntry>();
    List<String> classFeatures = new ArrayList<String>();
    List<ResourceEntry> resourceList = new ArrayList<ResourceEntry>();
    List<String> feats = new ArrayList<String>();
    HashMap<String, List<String>> menuSelections = new HashMap<String, List<String>>();
    List<String> classWeaponsUseUnarmedDamage = new ArrayList<String>();
    List<String> classWeaponsMeleeCanUseDex = new ArrayList<String>();
    String race = "";
    String subRace = "";
    String background = "";
    /**
     * Both bonus grids are 3x3 and are flattened row by row, index i*3+ii, in print and in the
     * constructor.
     */
    int[][] globalAttackBonus = {{0,0,0},{0,0,0},{0,0,0}};
    int[][] globalDamageBonus = {{0,0,0},{0,0,0},{0,0,0}};
    /**
     * There are six ability score limits, and setOrModifyAbilityScoreMax accepts only indices 0 to
     * 5.
     */
    int[] abilityScoreMaximum = {20,20,20,20,20,20};
    int abilityModifierToInitiative = 0;
    int mediumArmorMaxDex = 2;
    int hitPointsLevelUpBonus = 0;
    public int unarmoredStrikeDieNumber = 1;
    public int unarmoredStrikeDieSize = 1;

    /**
     * Every new instance starts with one default resource named "Resource". The String constructor
     * removes it only when the input has all 18 fields.
     */
    public CustomData() {
        ResourceEntry resource = new ResourceEntry();
        resource.name = "Resource";
        resource.displayName = "Resource";
        resource.displayCode = 303;
        resourceList.add(resource);
    }

    public CustomData(String s) {
        this();
        if(s == null) { return; }
        List<String> fields = new ArrayList<String>(Arrays.asList( s.split(separator) ));
        // Input with fewer than 18 fields keeps the defaults from this(), including the default
        // resource.
        if(fields.size() < 18) { return; } //18 fields expected
        List<String> entry1 = new ArrayList<String>(Arrays.asList( fields.get(0).split(divider) ));
        for(int i = 0; i < entry1.size(); i++) {
            if(!entry1.get(i).isEmpty()) {
                classList.add(new ClassEntry(entry1.get(i)));
            }
        }
        // Splitting an empty field gives a single empty string, so an empty classFeatures, feats
        // or weapon list reloads as one "" item. The class and resource loops skip empty items to
        // avoid that.
        classFeatures = new ArrayList<String>(Arrays.asList( fields.get(1).split(divider) ));
        List<String> entry3 = new ArrayList<String>(Arrays.asList( fields.get(2).split(divider) ));
        resourceList.clear();
        for(int i = 0; i < entry3.size(); i++) {
            if(!entry3.get(i).isEmpty()) {
                resourceList.add(new ResourceEntry(entry3.get(i)));
            }
        }
        feats = new ArrayList<String>(Arrays.asList( fields.get(3).split(divider) ));
        List<String> entry5 = new ArrayList<String>(Arrays.asList( fields.get(4).split(divider) ));
        for(int i = 0; i < entry5.size(); i++) {
            // Each menu item is a key followed by its selections. A key with no selections (one
            // part) is dropped here, so a key that print wrote with an empty list does not survive
            // a reload.
            List<String> selections = new ArrayList<String>(Arrays.asList(entry5.get(i).split(subdivider)));
            if(selections.size() > 1) {
                String key = selections.get(0);
                selections.remove(0);
                menuSelections.put(key, selections);
            }
        }
        classWeaponsUseUnarmedDamage = new ArrayList<String>(Arrays.asList( fields.get(5).split(divider) ));
        classWeaponsMeleeCanUseDex = new ArrayList<String>(Arrays.asList( fields.get(6).split(divider) ));
        race = fields.get(7);
        subRace = fields.get(8);
        background = fields.get(9);
        // Numeric fields 10 to 17 share one try block. The first bad number or short list stops
        // parsing, so everything after it keeps its default while earlier assignments stay.
        try {
            List<String> entry10 = new ArrayList<String>(Arrays.asList(fields.get(10).split(divider)));
            List<String> entry11 = new ArrayList<String>(Arrays.asList(fields.get(11).split(divider)));
            for (byte i = 0; i < 3; i++) {
                for (byte ii = 0; ii < 3; ii++) {
                    // print ends each grid string with a trailing divider, which split discards,
                    // leaving exactly nine values per grid.
                    globalAttackBonus[i][ii] = Integer.parseInt(entry10.get(i * 3 + ii));
                    globalDamageBonus[i][ii] = Integer.parseInt(entry11.get(i * 3 + ii));
                }
            }
            List<String> entry12 = new ArrayList<String>(Arrays.asList(fields.get(12).split(divider)));
            for (int i = 0; i < 6; i++) {
                abilityScoreMaximum[i] = Integer.parseInt(entry12.get(i));
            }
            abilityModifierToInitiative = Integer.parseInt(fields.get(13));
            mediumArmorMaxDex = Integer.parseInt(fields.get(14));
            hitPointsLevelUpBonus = Integer.parseInt(fields.get(15));
            unarmoredStrikeDieNumber = Integer.parseInt(fields.get(16));
            unarmoredStrikeDieSize = Integer.parseInt(fields.get(17));
        } catch(Exception e) {}
    }

    /**
     * Writes fields in the exact index order the String constructor reads them. Menu selections
     * come out in HashMap key order, which is not fixed, so two prints of equal data can differ in
     * that field.
     */
    public String print() {
        List<String> output = new ArrayList<String>();
        output.add( TextUtils.join(divider, classList) );
        output.add( TextUtils.join(divider, classFeatures) );
        output.add( TextUtils.join(divider, resourceList) );
        output.add( TextUtils.join(divider, feats) );
        List<String> formatMenuSelections = new ArrayList<String>();
        for(String key : menuSelections.keySet()) {
            List<String> keyAndSelections = new ArrayList<String>();
            keyAndSelections.add(key);
            keyAndSelections.addAll(menuSelections.get(key));
            formatMenuSelections.add( TextUtils.join(subdivider, keyAndSelections) );
        }
        output.add( TextUtils.join(divider, formatMenuSelections) );
        output.add( TextUtils.join(divider, classWeaponsUseUnarmedDamage) );
        output.add( TextUtils.join(divider, classWeaponsMeleeCanUseDex) );
        output.add( race );
        output.add( subRace );
        output.add( background );
        String atk = ""; //Global attack bonus
        String dmg = ""; //Global damage bonus
        for(byte i = 0; i < 3; i++) {
            for(byte ii = 0; ii < 3; ii++) {
                atk = atk + Integer.toString(globalAttackBonus[i][ii]) + divider;
                dmg = dmg + Integer.toString(globalDamageBonus[i][ii]) + divider;
            }
        }
        output.add(atk);
        output.add(dmg);

        String max = "";
        for(int i = 0; i < 6; i++) {
            max = max + Integer.toString(abilityScoreMaximum[i]) + divider;
        }
        output.add(max);

        output.add(Integer.toString(abilityModifierToInitiative));
        output.add(Integer.toString(mediumArmorMaxDex));
        output.add(Integer.toString(hitPointsLevelUpBonus));
        output.add(Integer.toString(unarmoredStrikeDieNumber));
        output.add(Integer.toString(unarmoredStrikeDieSize));

        return TextUtils.join(separator, output);
    }


    /**
     * Appends a level-1 entry with no archetype and does not check for an existing entry of the
     * same name. Name lookups elsewhere stop at the first match, except setClassLevel and
     * modifyResource, which change every match.
     */
    public void addClass(CustomClass class_data) {
        ClassEntry entry = new ClassEntry();
        entry.className = class_data.name;
        entry.level = 1;
        entry.spellProgression = class_data.spellProgression;
        classList.add(entry);
    }

    /**
     * Only the first case-insensitive name match gets the archetype. If nothing matches, only a
     * log line is written.
     */
    public void setArchetypeForClass(CustomClass.CustomArchetype archetype_data) {
        for(int i = 0; i < classList.size(); i++) {
            if(classList.get(i).className.equalsIgnoreCase(archetype_data.className)) {
                classList.get(i).archetype = archetype_data.name;
                if(archetype_data.spellProgression >= 0) {
                    //Only override the class progression when the archetype defines one
                    classList.get(i).spellProgression = archetype_data.spellProgression;
                }
                return;
            }
        }
        Log.i("Set Archetype", "Class Not Found: " + archetype_data.className);
    }

    public void setClassLevel(String className, int level) {
        for(int i = 0; i < classList.size(); i++) {
            if(classList.get(i).className.equalsIgnoreCase(className)) {
                classList.get(i).level = level;
            }
        }
    }

    /**
     * Raises the first matching class by one and returns the new level, for example 3 becomes 4
     * and 4 is returned. It returns 0 when no class matches.
     */
    public int incrementClassLevel(String className) {
        for(int i = 0; i < classList.size(); i++) {
            if(classList.get(i).className.equalsIgnoreCase(className)) {
                classList.get(i).level += 1;
                return classList.get(i).level; //Return the new level
            }
        }
        return 0; //No level to return
    }

    /**
     * The row and column must each be 0 to 2; any other index is ignored silently. setNotModify
     * chooses between replacing the value and adding to it.
     */
    public void setOrModifyGlobalAttackBonus(boolean setNotModify, int i, int ii, int value) {
        if( (i < 0) || (i > 2) ) { return; }
        if( (ii < 0) || (ii > 2) ) { return; }
        if(setNotModify) {
            globalAttackBonus[i][ii] = value;
        } else {
            globalAttackBonus[i][ii] += value;
        }
    }

    public void setOrModifyGlobalDamageBonus(boolean setNotModify, int i, int ii, int value) {
        if( (i < 0) || (i > 2) ) { return; }
        if( (ii < 0) || (ii > 2) ) { return; }
        if(setNotModify) {
            globalDamageBonus[i][ii] = value;
        } else {
            globalDamageBonus[i][ii] += value;
        }
    }

    public void setOrModifyMediumArmorMaxDex(boolean setNotModify, int value) {
        if(setNotModify) {
            mediumArmorMaxDex = value;
        } else {
            mediumArmorMaxDex += value;
        }
    }

    public void setOrModifyHitPointLevelUpBonus(boolean setNotModify, int value) {
        if(setNotModify) {
            hitPointsLevelUpBonus = value;
        } else {
            hitPointsLevelUpBonus += value;
        }
    }

    public void setExtraAbilityModifierToInitiative(int value) {
        abilityModifierToInitiative = value;
    }

    /**
     * The duplicate check here is case-sensitive, while hasClassFeature matches
     * case-insensitively. addFeat's check works the same way.
     */
    public void addClassFeature(String name) {
        if(classFeatures.contains(name)) { return; }
        classFeatures.add(name);
    }

    public void addFeat(String name) {
        if(feats.contains(name)) { return; }
        feats.add(name);
    }

    public void setOrModifyAbilityScoreMax(boolean setNotModify, int index, int value) {
        if( (index < 0) || (index > 5) ) { return; }
        if(setNotModify) {
            abilityScoreMaximum[index] = value;
        } else {
            abilityScoreMaximum[index] += value;
        }
    }

    /**
     * Adds value to max of every resource whose name matches case-insensitively; current is left
     * unchanged.
     */
    public void modifyResource(String resourceName, int value) {
        for(int i = 0; i < resourceList.size(); i++) {
            if(resourceList.get(i).name.equalsIgnoreCase(resourceName)) {
                resourceList.get(i).max += value;
            }
        }
    }

    /**
     * The duplicate check is case-insensitive. A few known names get short display labels, and any
     * other name keeps an empty displayName, so getDisplayName shows the full name. New entries
     * start hidden, with displayCode -1.
     */
    public void addResource(String resourceName) {
        if(hasResource(resourceName)) { return; } //Resource already exists
        ResourceEntry entry = new ResourceEntry();
        entry.name = resourceName;
        if(resourceName.equalsIgnoreCase("Channel Divinity")) {
            entry.displayName = "Channel Div";
        } else if(resourceName.equalsIgnoreCase("Action Surge")) {
            entry.displayName = "Act. Surge";
        } else if(resourceName.equalsIgnoreCase("Superiority Dice")) {
            entry.displayName = "Superiority";
        } else if(resourceName.equalsIgnoreCase("Cleansing Touch")) {
            entry.displayName = "Cleansing";
        } else if(resourceName.equalsIgnoreCase("Lay on Hands")) {
            entry.displayName = "Lay Hands";
        } else if(resourceName.equalsIgnoreCase("Sneak Attack")) {
            entry.displayName = "Sneak Atk";
        } else if(resourceName.equalsIgnoreCase("Sorcery Points")) {
            entry.displayName = "Sorcery Pts";
        }
        resourceList.add(entry);
    }

    /**
     * Finds the first unused name by counting up. Because the default "Resource" normally exists,
     * the first result is usually "Resource2", then "Resource3", and so on.
     */
    public void addNewCustomResource() {
        String name = "Resource";
        int i = 1;
        while(hasResource(name)) {
            i++;
            name = "Resource" + Integer.toString(i);
        }
        addResource(name);
    }

    /**
     * Gives the code to the first resource matching the name, after hiding the first resource that
     * already held that code. This keeps the code on a single resource as long as no other
     * resource already shares it. If no name matches, nothing is hidden.
     */
    public void displayResourceWithCode(String resourceName, int displayCode) {
        for(int i = 0; i < resourceList.size(); i++) {
            if(resourceList.get(i).name.equalsIgnoreCase(resourceName)) {
                ResourceEntry remove = getResourceEntryWithDisplayCode(displayCode);
                if(remove != null) {
                    remove.displayCode = -1; //Hide anything with this display code
                }
                resourceList.get(i).displayCode = displayCode;
                // Setting i to the list size ends the loop after the first match.
                i = resourceList.size(); //Finished with loop
            }
        }
    }

    /**
     * Names are stored lower-cased, so "Monk" and "monk" count as one entry. Empty names are
     * ignored.
     */
    public void addClassToUseUnarmedDamage(String className) {
        if(className.isEmpty()) { return; }
        if(classWeaponsUseUnarmedDamage.contains(className.toLowerCase())) { return; }
        classWeaponsUseUnarmedDamage.add(className.toLowerCase());
    }

    public void addClassToMeleeCanUseDex(String className) {
        if(className.isEmpty()) { return; }
        if(classWeaponsMeleeCanUseDex.contains(className.toLowerCase())) { return; }
        classWeaponsMeleeCanUseDex.add(className.toLowerCase());
    }

    /**
     * The first class entry counts as the primary class; with no classes the result is an empty
     * string.
     */
    public String getPrimaryClassName() {
        if(classList.size() > 0) {
            return classList.get(0).className;
        } else {
            return "";
        }
    }

    public boolean isClass(String test) {
        for(int i = 0; i < classList.size(); i++) {
            if(classList.get(i).className.equalsIgnoreCase(test)) {
                return true;
            }
        }
        return false;
    }

    public boolean isArchetype(String test) {
        for(int i = 0; i < classList.size(); i++) {
            if(classList.get(i).archetype.equalsIgnoreCase(test)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first entry with the given class name is checked, so a later duplicate class entry
     * is never consulted.
     */
    public boolean isArchetype(String archetypeName, String className) {
        for(int i = 0; i < classList.size(); i++) {
            if(classList.get(i).className.equalsIgnoreCase(className)) {
                return classList.get(i).archetype.equalsIgnoreCase(archetypeName);
            }
        }
        return false;
    }

    public String getArchetypeNameForClass(String className) {
        for(int i = 0; i < classList.size(); i++) {
            if(classList.get(i).className.equalsIgnoreCase(className)) {
                return classList.get(i).archetype;
            }
        }
        return "";
    }

    /**
     * The result is false both when the class is missing and when its archetype is still empty.
     */
    public boolean hasArchetypeForClass(String className) {
        for(int i = 0; i < classList.size(); i++) {
            if(classList.get(i).className.equalsIgnoreCase(className)) {
                return !(classList.get(i).archetype.isEmpty());
            }
        }
        return false;
    }


    public boolean isRace(String test) {
        return race.equalsIgnoreCase(test);
    }

    public boolean hasNoRace() {
        return race.isEmpty();
    }

    public boolean isSubrace(String test) {
        return subRace.equalsIgnoreCase(test);
    }

    public boolean isBackground(String test) {
        return background.equalsIgnoreCase(test);
    }

    public boolean hasClassFeature(String name) {
        for(int i = 0; i < classFeatures.size(); i++) {
            if(classFeatures.get(i).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first matching entry's level, or 0 when the class is absent. A present class can
     * also report 0, so 0 does not prove absence.
     */
    public int getClassLevel(String className) {
        for(int i = 0; i < classList.size(); i++) {
            if(classList.get(i).className.equalsIgnoreCase(className)) {
                return classList.get(i).level;
            }
        }
        return 0;
    }

    public int getTotalLevel() {
        int sum = 0;
        for(int i = 0; i < classList.size(); i++) {
            sum += classList.get(i).level;
        }
        return sum;
    }

    /**
     * Uses the same formula as ClassEntry.getCasterLevel but does not skip non-positive levels, so
     * a negative level lowers the sum. For example, fighter level 5 with progression 0 plus level
     * 5 with progression 1 gives 5 + 2 = 7.
     */
    public int getStandardProgressionCasterLevel() { //Only progressions 0 to 2 count
        int casterLevel = 0;
        for(int i = 0; i < classList.size(); i++) {
            if( (classList.get(i).spellProgression >= 0) && (classList.get(i).spellProgression < 3) ) {
                casterLevel = casterLevel + (classList.get(i).level / (classList.get(i).spellProgression + 1));
            }
        }
        return casterLevel;
    }

    public int getExtraAbilityModifierToInitiative() {
        return abilityModifierToInitiative;
    }

    /**
     * Returns the internal array itself, so a caller writing to it changes this object and the
     * next print().
     */
    public int[] getAbilityScoreMaximums() {
        return abilityScoreMaximum;
    }

    public boolean hasResource(String resourceName) {
        for(int i = 0; i < resourceList.size(); i++) {
            if(resourceList.get(i).name.equalsIgnoreCase(resourceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live entry, so edits to it persist, or null when no name matches.
     */
    public ResourceEntry getResourceByName(String name) {
        for(int i = 0; i < resourceList.size(); i++) {
            if(resourceList.get(i).name.equalsIgnoreCase(name)) {
                return resourceList.get(i);
            }
        }
        return null;
    }

    public int getCasterLevel() { //Sum of each class entry's caster level
        int casterLevel = 0;
        for(int i = 0; i < classList.size(); i++) {
            casterLevel += classList.get(i).getCasterLevel();
        }
        return casterLevel;
    }

    public List<String> getListOfResourceNames() {
        List<String> names = new ArrayList<String>();
        for(int i = 0; i < resourceList.size(); i++) {
            names.add(resourceList.get(i).name);
        }
        return names;
    }

    /**
     * Returns the backing list itself; adding or removing through it changes what print() writes.
     */
    public List<ResourceEntry> getResourceList() {
        return resourceList;
    }

    /**
     * Only the first holder of the code is returned, and null means the code is unused.
     */
    public ResourceEntry getResourceEntryWithDisplayCode(int displayCode) {
        for(int i = 0; i < resourceList.size(); i++) {
            if(resourceList.get(i).displayCode == displayCode) {
                return resourceList.get(i);
            }
        }
        return null;
    }

}
