/*
 * Exercises CustomData through a fresh CustomManager's character. It covers the print string and
 * its parsing, class, archetype and level bookkeeping with the caster level and spell slot it
 * feeds, the resource list, range-checked set-or-modify methods, and lists that refuse duplicates.
 * Each test starts from empty data, so defaults such as an ability maximum of 20 show through.
 */
package com.calletor.customclasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDataTest {
    PlayerCharacter character;
    CustomData data;

    @Before
    public void setUp() {
        character = new CustomManager().getCharacter();
        data = character.customData;
    }

    static CustomClass customClass(String name, int spellProgression) {
        CustomClass customClass = new CustomClass();
        customClass.name = name;
        customClass.spellProgression = spellProgression;
        return customClass;
    }

    static CustomClass.CustomArchetype archetype(String name, String className, int spellProgression) {
        CustomClass.CustomArchetype archetype = new CustomClass.CustomArchetype();
        archetype.name = name;
        archetype.className = className;
        archetype.spellProgression = spellProgression;
        return archetype;
    }

    @Test
    public void printedDataReadsBackToTheSameString() {
        data.addClass(customClass("Fighter", -1));
        data.addClass(customClass("Wizard", 0));
        data.setArchetypeForClass(archetype("Eldritch Knight", "Fighter", 2));
        data.setClassLevel("Fighter", 7);
        data.addClassFeature("Second Wind");
        data.addFeat("Alert");
        data.addResource("Action Surge");
        data.displayResourceWithCode("Action Surge", 301);
        data.menuSelections.put("Fighting Style", Arrays.asList("Archery", "Defense"));
        data.addClassToUseUnarmedDamage("Monk");
        data.addClassToMeleeCanUseDex("Rogue");
        data.race = "Elf";
        data.background = "Sage";
        data.setOrModifyGlobalAttackBonus(true, 1, 2, 3);
        data.setOrModifyGlobalDamageBonus(true, 2, 0, -1);
        data.setOrModifyAbilityScoreMax(true, 4, 22);
        data.setExtraAbilityModifierToInitiative(2);
        data.setOrModifyMediumArmorMaxDex(true, 3);
        data.setOrModifyHitPointLevelUpBonus(true, 1);
        data.unarmoredStrikeDieNumber = 2;
        data.unarmoredStrikeDieSize = 6;

        // print and the String constructor must be inverses: parsing the printed text and printing
        // again gives the same string.
        String printed = data.print();
        CustomData readBack = new CustomData(printed);
        assertEquals(printed, readBack.print());
        // Wizard at its starting level 1 gives 1, and Fighter 7 as a third caster gives 7 / 3 = 2,
        // so the caster level read back is 3.
        assertEquals(3, readBack.getCasterLevel());
        assertEquals("Eldritch Knight", readBack.getArchetypeNameForClass("Fighter"));
        assertEquals(301, readBack.getResourceByName("action surge").displayCode);

        // Malformed text and null both print the same as new empty data.
        assertEquals(new CustomData().print(), new CustomData("Fighter⊟Rage").print());
        assertEquals(new CustomData().print(), new CustomData((String) null).print());

        String[] fields = printed.split(CustomData.separator);
        // With a non-numeric value in field 14, initiative and the ability maximum keep their
        // values, while medium armor max dex and the hit point bonus read back as the defaults 2
        // and 0 instead of 3 and 1.
        fields[14] = "x";
        CustomData badNumber = new CustomData(String.join(CustomData.separator, fields));
        assertEquals(2, badNumber.getExtraAbilityModifierToInitiative());
        assertEquals(22, badNumber.getAbilityScoreMaximums()[4]);
        assertEquals(2, badNumber.mediumArmorMaxDex);
        assertEquals(0, badNumber.hitPointsLevelUpBonus);
    }

    @Test
    public void tracksClassesArchetypesAndLevels() {
        data.addClass(customClass("Paladin", 1));
        data.addClass(customClass("Fighter", -1));
        data.addClass(customClass("Rogue", -1));
        // The first class added is the primary one, and each added class starts at level 1.
        assertEquals("Paladin", data.getPrimaryClassName());
        assertEquals(1, data.getClassLevel("fighter"));

        data.setArchetypeForClass(archetype("Oath of Devotion", "Paladin", -1));
        data.setArchetypeForClass(archetype("Arcane Trickster", "Rogue", 2));
        // An archetype for Bard, a class never added, creates no class: incrementClassLevel on
        // Bard gives 0 below.
        data.setArchetypeForClass(archetype("Nobody", "Bard", 0));
        assertTrue(data.isArchetype("oath of devotion", "Paladin"));
        assertFalse(data.hasArchetypeForClass("Fighter"));

        data.setClassLevel("Paladin", 5);
        assertEquals(2, data.incrementClassLevel("Rogue"));
        assertEquals(0, data.incrementClassLevel("Bard"));
        data.setClassLevel("Rogue", 7);
        // Levels give 5 + 1 + 7 = 13. Caster level is Paladin 5 / 2 = 2 as a half caster plus
        // Rogue 7 / 3 = 2 as an Arcane Trickster, so 4, and the slot is (4 + 1) / 2 = 2.
        assertEquals(13, data.getTotalLevel());
        assertEquals(4, data.getCasterLevel());
        assertEquals(4, data.getStandardProgressionCasterLevel());
        assertEquals(2, character.getHighestSpellSlot());

        // Pairs of caster level and expected highest slot, covering zero, the odd and even steps,
        // and the cap at 9 from 17 on.
        int[][] slots = {{0, 0}, {1, 1}, {2, 1}, {3, 2}, {16, 8}, {17, 9}, {20, 9}};
        CustomData wizard = new CustomData();
        character.customData = wizard;
        wizard.addClass(customClass("Wizard", 0));
        for (int[] slot : slots) {
            wizard.setClassLevel("Wizard", slot[0]);
            assertEquals("caster level " + slot[0], slot[1], character.getHighestSpellSlot());
        }
        // A negative level gives caster level 0 but leaves -3 in the standard progression, which
        // getHighestSpellSlot turns into 0.
        wizard.setClassLevel("Wizard", -3);
        assertEquals(0, wizard.getCasterLevel());
        assertEquals(-3, wizard.getStandardProgressionCasterLevel());
        assertEquals(0, character.getHighestSpellSlot());
    }

    @Test
    public void addsModifiesAndDisplaysResources() {
        data.addResource("Channel Divinity");
        // Names are matched without regard to case, so the second add is ignored; the list already
        // starts with a default entry named "Resource".
        data.addResource("channel divinity");
        data.addResource("Ki");
        assertEquals(Arrays.asList("Resource", "Channel Divinity", "Ki"), data.getListOfResourceNames());
        // Long display names are shortened, here to the first 11 characters; short names stay
        // whole.
        assertEquals("Channel Div", data.getResourceByName("Channel Divinity").getDisplayName());
        assertEquals("Ki", data.getResourceByName("Ki").getDisplayName());

        // New custom resources are numbered from 2 because "Resource" already exists, so Resource1
        // is never made.
        data.addNewCustomResource();
        data.addNewCustomResource();
        assertTrue(data.hasResource("Resource2") && data.hasResource("Resource3"));
        assertFalse(data.hasResource("Resource1"));

        data.getResourceByName("Ki").current = 1;
        // modifyResource changes max, not current: the net +3 leaves max 3 and current 1.
        data.modifyResource("ki", 4);
        data.modifyResource("ki", -1);
        assertEquals(3, data.getResourceByName("Ki").max);
        assertEquals(1, data.getResourceByName("Ki").current);

        data.displayResourceWithCode("Ki", 303);
        assertEquals(-1, data.getResourceByName("Resource").displayCode);
        assertEquals("Ki", data.getResourceEntryWithDisplayCode(303).name);
        // Giving a code to a missing resource changes nothing: Ki keeps 303 and no Sorcery Points
        // entry is made.
        data.displayResourceWithCode("Sorcery Points", 303);
        assertEquals("Ki", data.getResourceEntryWithDisplayCode(303).name);
        assertNull(data.getResourceByName("Sorcery Points"));
    }

    @Test
    public void setsOrModifiesBonusesAndLimitsInRange() {
        // true sets and false adds: the second call adds 3 to the 2 set at [0][1], giving 5. Calls
        // with index 3 or -1 are ignored, and [2][2] ends as 0 + 4.
        data.setOrModifyGlobalAttackBonus(true, 0, 1, 2);
        data.setOrModifyGlobalAttackBonus(false, 0, 1, 3);
        data.setOrModifyGlobalAttackBonus(true, 3, 0, 9);
        data.setOrModifyGlobalAttackBonus(true, 0, -1, 9);
        data.setOrModifyGlobalDamageBonus(false, 2, 2, 4);
        data.setOrModifyGlobalDamageBonus(true, -1, 2, 9);
        assertArrayEquals(new int[] {0, 5, 0}, data.globalAttackBonus[0]);
        assertArrayEquals(new int[] {0, 0, 4}, data.globalDamageBonus[2]);

        // Medium armor max dex is raised from its default 2 to 3, and the hit point bonus is set
        // to 1 and then raised to 2.
        data.setOrModifyMediumArmorMaxDex(false, 1);
        data.setOrModifyHitPointLevelUpBonus(true, 1);
        data.setOrModifyHitPointLevelUpBonus(false, 1);
        data.setExtraAbilityModifierToInitiative(3);
        assertEquals(3, data.mediumArmorMaxDex);
        assertEquals(2, data.hitPointsLevelUpBonus);
        assertEquals(3, data.getExtraAbilityModifierToInitiative());

        // Ability maximums start at 20; index 0 is raised by 4 to 24, and indexes 6 and -1 are
        // ignored.
        data.setOrModifyAbilityScoreMax(false, 0, 4);
        data.setOrModifyAbilityScoreMax(true, 6, 30);
        data.setOrModifyAbilityScoreMax(true, -1, 30);
        assertArrayEquals(new int[] {24, 20, 20, 20, 20, 20}, data.getAbilityScoreMaximums());
    }

    @Test
    public void classFeaturesFeatsAndWeaponClassListsKeepNoDuplicates() {
        data.addClassFeature("Rage");
        // Class features skip only exact duplicates, so "rage" is kept beside "Rage", while
        // hasClassFeature still matches "RAGE".
        data.addClassFeature("Rage");
        data.addClassFeature("rage");
        assertEquals(Arrays.asList("Rage", "rage"), data.classFeatures);
        assertTrue(character.hasClassFeature("RAGE"));

        data.addFeat("Alert");
        data.addFeat("Alert");
        assertEquals(Arrays.asList("Alert"), data.feats);

        data.addClassToUseUnarmedDamage("Monk");
        data.addClassToUseUnarmedDamage("monk");
        // The weapon class lists store names in lower case, drop names that differ only in case,
        // and skip an empty name.
        data.addClassToUseUnarmedDamage("");
        data.addClassToMeleeCanUseDex("Rogue");
        data.addClassToMeleeCanUseDex("ROGUE");
        assertEquals(Arrays.asList("monk"), data.classWeaponsUseUnarmedDamage);
        assertEquals(Arrays.asList("rogue"), data.classWeaponsMeleeCanUseDex);
    }
}
