/*
 * Checks CustomCondition and CustomConditionValue against one fixed character built in setUp. It
 * covers parsing of each JSON form, the answer of each condition kind, integer values and
 * arithmetic, and that writing a condition to JSON and parsing it back keeps both the answer and
 * the text. It also runs an if-then-else feature twice, so that the change made by the then branch
 * sends the second run down the else branch.
 */
package com.calletor.customclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomConditionTest {
    /**
     * Rebuilt before each test, so features granted in one test do not carry into another.
     */
    CustomManager manager;

    /**
     * A level 5 Wizard / level 3 Eldritch Knight Fighter high elf sage: caster level 5 + 1, highest
     * spell slot 3rd.
     */
    @Before
    public void setUp() {
        manager = new CustomManager();
        PlayerCharacter character = manager.getCharacter();
        CustomData data = character.customData;
        CustomClass wizard = new CustomClass();
        wizard.name = "Wizard";
        wizard.spellProgression = 0;
        CustomClass fighter = new CustomClass();
        fighter.name = "Fighter";
        data.addClass(wizard);
        data.addClass(fighter);
        // Levels are set after addClass, which starts each class at level 1; the total level is 5
        // + 3 = 8.
        data.setClassLevel("Wizard", 5);
        data.setClassLevel("Fighter", 3);
        CustomClass.CustomArchetype knight = new CustomClass.CustomArchetype();
        knight.name = "Eldritch Knight";
        knight.className = "Fighter";
        knight.spellProgression = 2;
        data.setArchetypeForClass(knight);
        data.race = "Elf";
        data.subRace = "High Elf";
        data.background = "Sage";
        data.addClassFeature("Second Wind");
        data.addResource("Action Surge");
        // getSkillCodeFromName gives the array index, so each line sets one flag for one skill.
        character.skillInfo.proficient[characterSkills.getSkillCodeFromName("Arcana")] = true;
        character.skillInfo.doubleProficient[characterSkills.getSkillCodeFromName("History")] = true;
        character.skillInfo.halfProficient[characterSkills.getSkillCodeFromName("Stealth")] = true;
        character.skillInfo.halfProficientRoundUp[characterSkills.getSkillCodeFromName("Sleight of Hand")] = true;
        character.armorProficiencies.add("Medium Armor");
        character.weaponProficiencies.add("Longsword");
        character.maxHealth = 42;
        character.proficiencyBonus = 3;
    }

    /**
     * Passes parser nulls through, so met on an unreadable condition fails with a
     * NullPointerException instead of reading as false.
     */
    static CustomCondition parse(String json) throws JSONException {
        return CustomCondition.parseJSONObjectIntoCustomCondition(new JSONObject(json));
    }

    boolean met(String json) throws JSONException {
        return parse(json).areConditionsMet(manager);
    }

    int value(Object json) {
        return CustomCondition.CustomConditionValue.parseObjectIntoCustomConditionValue(json).getIntValue(manager);
    }

    @Test
    public void readsEveryConditionForm() throws JSONException {
        assertTrue(parse("{\"and\":[{\"true\":\"\"}]}") instanceof CustomCondition.CustomAndCondition);
        // A lone object in place of an array is also accepted, here under "or".
        assertTrue(parse("{\"or\":{\"true\":\"\"}}") instanceof CustomCondition.CustomOrCondition);
        assertTrue(parse("{\"not\":{\"race\":\"Elf\"}}") instanceof CustomCondition.CustomNotCondition);
        // A comparison names its operands first and second; either may be a number or a quantity
        // name such as "level".
        assertTrue(parse("{\"lessthan\":{\"first\":1,\"second\":\"level\"}}") instanceof CustomCondition.CustomComparisonCondition);
        assertTrue(parse("{\"archetype\":{\"name\":\"Eldritch Knight\",\"class\":\"Fighter\"}}") instanceof CustomCondition.CustomAdvancedCondition);
        assertEquals("Elf", parse("{\"race\":\"Elf\"}").text);

        assertNull(CustomCondition.parseJSONObjectIntoCustomCondition(null));
        // Each of these must give null: an unknown key, a race that is not text, an archetype
        // object without a class, and a comparison missing its second operand.
        assertNull(parse("{\"unknown\":\"x\"}"));
        assertNull(parse("{\"race\":5}"));
        assertNull(parse("{\"archetype\":{\"name\":\"Eldritch Knight\"}}"));
        assertNull(parse("{\"equal\":{\"first\":1}}"));
        // Entries that do not parse, the unknown key and the bare number 3, are dropped from the
        // list rather than failing the whole "and".
        assertEquals(0, ((CustomCondition.CustomAndCondition) parse("{\"and\":[{\"unknown\":\"x\"}, 3]}")).conditions.size());
    }

    @Test
    public void checksEveryConditionAgainstTheCharacter() throws JSONException {
        // Name matches ignore case ("wizard", "arcana", "medium armor", "action surge").
        // "spellslot" 3 holds because the highest slot is 3, and an empty "and" holds. "not" over
        // a list holds here although Elf matches, because Rogue does not. Comparisons trace as
        // level 8 > 7, caster level 6 >= 6, 42 hit points < 43 and Fighter level 3 <= 3.
        String[] holds = {"{\"true\":\"\"}", "{\"class\":\"wizard\"}", "{\"race\":\"Elf\"}", "{\"subrace\":\"High Elf\"}",
                "{\"background\":\"Sage\"}", "{\"skillproficiency\":\"arcana\"}", "{\"skilldoubleproficiency\":\"History\"}",
                "{\"skillhalfproficiency\":\"Stealth\"}", "{\"skillhalfproficiencyroundup\":\"Sleight of Hand\"}",
                "{\"armorproficiency\":\"medium armor\"}", "{\"weaponproficiency\":\"Longsword\"}",
                "{\"archetype\":\"Eldritch Knight\"}", "{\"archetype\":{\"name\":\"Eldritch Knight\",\"class\":\"Fighter\"}}",
                "{\"classfeature\":\"Second Wind\"}", "{\"classfeature\":{\"name\":\"Second Wind\",\"class\":\"Fighter\"}}",
                "{\"resource\":\"action surge\"}", "{\"spellslot\":\"3\"}", "{\"and\":[{\"class\":\"Fighter\"},{\"race\":\"Elf\"}]}",
                "{\"or\":[{\"class\":\"Rogue\"},{\"race\":\"Elf\"}]}", "{\"not\":{\"race\":\"Dwarf\"}}",
                "{\"not\":[{\"race\":\"Elf\"},{\"class\":\"Rogue\"}]}", "{\"and\":[]}",
                "{\"equal\":{\"first\":\"proficiencybonus\",\"second\":3}}", "{\"greaterthan\":{\"first\":\"level\",\"second\":7}}",
                "{\"greaterthanorequal\":{\"first\":\"casterlevel\",\"second\":6}}", "{\"lessthan\":{\"first\":\"hitpoints\",\"second\":43}}",
                "{\"lessthanorequal\":{\"first\":{\"classlevel\":\"Fighter\"},\"second\":3}}"};
        // The unknown skill "Flying" and the non-numeric slot "third" read as not met rather than
        // as errors; an empty "or" fails; 8 > 8 and slot 3 < 3 fail on the boundary.
        String[] fails = {"{\"false\":\"\"}", "{\"class\":\"Rogue\"}", "{\"race\":\"Dwarf\"}", "{\"subrace\":\"Wood Elf\"}",
                "{\"background\":\"Soldier\"}", "{\"skillproficiency\":\"History\"}", "{\"skillproficiency\":\"Flying\"}",
                "{\"skilldoubleproficiency\":\"Arcana\"}", "{\"skillhalfproficiency\":\"Arcana\"}",
                "{\"skillhalfproficiencyroundup\":\"Arcana\"}", "{\"armorproficiency\":\"Heavy Armor\"}",
                "{\"weaponproficiency\":\"Longbow\"}", "{\"archetype\":\"Champion\"}",
                "{\"archetype\":{\"name\":\"Eldritch Knight\",\"class\":\"Wizard\"}}", "{\"classfeature\":\"Rage\"}",
                "{\"resource\":\"Ki\"}", "{\"spellslot\":\"third\"}", "{\"sharedclassfeatureclass\":\"\"}",
                "{\"and\":[{\"class\":\"Fighter\"},{\"race\":\"Dwarf\"}]}", "{\"or\":[]}", "{\"not\":{\"race\":\"Elf\"}}",
                "{\"equal\":{\"first\":\"proficiencybonus\",\"second\":2}}", "{\"greaterthan\":{\"first\":\"level\",\"second\":8}}",
                "{\"lessthan\":{\"first\":\"highestspellslot\",\"second\":3}}"};
        for (String json : holds) {
            assertTrue(json, met(json));
        }
        for (String json : fails) {
            assertFalse(json, met(json));
        }

        // One met branch is enough for "or", even when the other asks for a feature the character
        // lacks.
        assertTrue(met("{\"or\":[{\"classfeature\":\"Rage\"},{\"race\":\"Elf\"}]}"));

        // The shared "class" variable is compared without regard to case, so "fighter" matches the
        // stored "Fighter".
        manager.sharedVariables.put("class", "Fighter");
        assertTrue(met("{\"sharedclassfeatureclass\":\"fighter\"}"));
        assertFalse(met("{\"sharedclassfeatureclass\":\"Wizard\"}"));
    }

    @Test
    public void computesValuesFromTheCharacter() throws JSONException {
        // String digits and plain integers are both read as numbers; an unknown name gives 0.
        assertEquals(7, value("7"));
        assertEquals(-2, value(-2));
        assertEquals(3, value("proficiencybonus"));
        assertEquals(42, value("hitpoints"));
        // Level is the sum of class levels, 5 + 3 = 8, and caster level is 5 + 3 / 3 = 6.
        assertEquals(8, value("level"));
        assertEquals(6, value("casterlevel"));
        assertEquals(3, value("highestspellslot"));
        assertEquals(5, value(new JSONObject("{\"classlevel\":\"Wizard\"}")));
        assertEquals(0, value("unknownquantity"));

        // Lists fold left to right: 1 + 3 + 3 + 6 = 13 and 10 - 3 - 2 = 5.
        assertEquals(13, value(new JSONObject("{\"add\":[1,\"proficiencybonus\",{\"classlevel\":\"Fighter\"},\"6\"]}")));
        assertEquals(5, value(new JSONObject("{\"subtract\":[10,3,2]}")));
        assertEquals(24, value(new JSONObject("{\"multiply\":[\"level\",\"proficiencybonus\"]}")));
        // The expected results match Java integer arithmetic: -7 / 2 truncates toward zero to -3,
        // and -7 % 3 keeps the sign of -7, giving -1.
        assertEquals(-3, value(new JSONObject("{\"divide\":[-7,2]}")));
        assertEquals(8, value(new JSONObject("{\"power\":[2,\"proficiencybonus\"]}")));
        assertEquals(-1, value(new JSONObject("{\"modulo\":[-7,3]}")));
        // The first/second form nests values, 42 + (1 * 3) = 45; with only first, that value
        // alone, 2, is returned.
        assertEquals(45, value(new JSONObject("{\"add\":{\"first\":\"hitpoints\",\"second\":{\"multiply\":[1,3]}}}")));
        assertEquals(2, value(new JSONObject("{\"add\":{\"first\":2}}")));
        // An empty operand list and a fractional number both give null rather than 0.
        assertNull(CustomCondition.CustomConditionValue.parseObjectIntoCustomConditionValue(new JSONObject("{\"add\":[]}")));
        assertNull(CustomCondition.CustomConditionValue.parseObjectIntoCustomConditionValue(2.5));
    }

    @Test
    public void writtenConditionsReadBackWithTheSameAnswers() throws JSONException {
        // Each sample nests forms, so the round trips cover and, or, not over a list and over an
        // object, both archetype forms, and a comparison over arithmetic.
        String[] conditions = {"{\"not\":{\"or\":[{\"class\":\"Rogue\"},{\"race\":\"Elf\"}]}}",
                "{\"not\":[{\"false\":\"\"}]}", "{\"and\":[{\"true\":\"\"},{\"or\":[{\"false\":\"\"},{\"true\":\"\"}]}]}",
                "{\"archetype\":\"Eldritch Knight\"}", "{\"classfeature\":\"Second Wind\"}",
                "{\"not\":{\"archetype\":{\"name\":\"Champion\",\"class\":\"Fighter\"}}}",
                "{\"not\":{\"not\":[{\"skillproficiency\":\"Arcana\"},{\"weaponproficiency\":\"Longsword\"}]}}",
                "{\"or\":[{\"greaterthanorequal\":{\"first\":{\"add\":[\"level\",{\"classlevel\":\"Wizard\"}]},\"second\":13}},{\"false\":\"\"}]}"};
        for (String json : conditions) {
            CustomCondition condition = parse(json);
            JSONObject written = condition.getCustomFeatureAsJSON();
            CustomCondition readBack = CustomCondition.parseJSONObjectIntoCustomCondition(written);
            assertEquals(written.toString(), condition.areConditionsMet(manager), readBack.areConditionsMet(manager));
            // The written text must also come back unchanged from a second write, so serialization
            // is stable across a round trip.
            assertEquals(written.toString(), readBack.getCustomFeatureAsJSON().toString());
        }
        // A constant condition's object form is the bare string "true", not a JSON object.
        assertEquals("true", parse("{\"true\":\"\"}").getCustomFeatureAsObject());
    }

    @Test
    public void ifThenElseGrantsThenOrElseFeatures() throws JSONException {
        // Every entry of the if list must hold: Wizard, and Arcane Recovery not yet granted.
        CustomFeature ifThenElse = CustomFeature.parseJSONObjectIntoCustomFeature(new JSONObject(
                "{\"ifthenelse\":{\"if\":[{\"class\":\"Wizard\"},{\"not\":{\"classfeature\":\"Arcane Recovery\"}}],"
                        + "\"then\":{\"classfeature\":\"Arcane Recovery\"},\"else\":{\"resource\":\"Spell Points\"}}}"));
        // First run: both if entries hold, so then grants Arcane Recovery and the else resource is
        // not added.
        assertTrue(ifThenElse.performFeatureChange(manager));
        assertTrue(met("{\"classfeature\":\"Arcane Recovery\"}"));
        assertFalse(met("{\"resource\":\"Spell Points\"}"));

        // Second run: the granted feature now fails the not, so the else branch adds Spell Points.
        ifThenElse.performFeatureChange(manager);
        assertTrue(met("{\"resource\":\"Spell Points\"}"));

        JSONObject written = ifThenElse.getCustomFeatureAsJSON();
        assertEquals(written.toString(), CustomFeature.parseJSONObjectIntoCustomFeature(written).getCustomFeatureAsJSON().toString());
        // A lone then entry written as a list, with no else branch, must also survive the round
        // trip.
        JSONObject onlyTrue = CustomFeature.parseJSONObjectIntoCustomFeature(new JSONObject(
                "{\"ifthenelse\":{\"if\":{\"true\":\"\"},\"then\":[{\"resource\":\"Ki\"}]}}")).getCustomFeatureAsJSON();
        assertEquals(onlyTrue.toString(), CustomFeature.parseJSONObjectIntoCustomFeature(onlyTrue).getCustomFeatureAsJSON().toString());

        // Names other than classfeature and resource report false; a numeric resource and an
        // ifthenelse without then both parse to null.
        assertFalse(new CustomFeature("feat", "Alert").performFeatureChange(manager));
        assertNull(CustomFeature.parseJSONObjectIntoCustomFeature(new JSONObject("{\"resource\":3}")));
        assertNull(CustomFeature.parseJSONObjectIntoCustomFeature(new JSONObject("{\"ifthenelse\":{\"if\":{\"true\":\"\"}}}")));
    }
}
