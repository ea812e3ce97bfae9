/*
 * Parses JSON condition trees into objects, checks them against the character that a CustomManager
 * exposes, and writes them back to JSON. parseJSONObjectIntoCustomCondition is the entry point. It
 * dispatches on a JSONObject's keys to build plain key/text checks, AND, OR and NOT combinators,
 * numeric comparisons and advanced archetype or class-feature checks. Comparisons take
 * CustomConditionValue operands, which can nest as arithmetic CustomConditionValueOperation trees.
 * Evaluation walks the tree through areConditionsMet, and comparisons pull numbers from
 * getIntValue. CustomIfThenElse reuses the AND list for its if-conditions and applies its then- or
 * else-features through performFeatureChange.
 */
package com.calletor.customclasses;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain condition: name holds the condition key, such as "race", and text holds its argument,
 * such as the race to match. The name, text and value fields are inherited from CustomFeature, and
 * the nested classes below override evaluation and serialization for compound shapes.
 */
public class CustomCondition extends CustomFeature
{
    /**
     * Ability keys shared by the saveproficiency branch and by CustomConditionValue.getIntValue,
     * which also accepts each one with a "score" or "modifier" suffix. Each instance holds its own
     * copy of the array.
     */
    String[] abilityStrings = {"strength", "dexterity", "constitution", "intelligence", "wisdom", "charisma"};
    
    public CustomCondition(){}
    
    /**
     * Used by the boolean-key branch of the parser. The value field is zeroed because plain
     * conditions never read it.
     */
    public CustomCondition(String nameVal, String textVal)
    {
        name = nameVal;
        text = textVal;
        value = 0;
    }
    
    /**
     * Dispatches on name case-insensitively and passes text to the matching character query. For
     * example, name "class" and text "wizard" return isClass("wizard"). result starts at true, so
     * a name that matches no branch evaluates as met. "true" and "false" return at once without
     * touching the manager.
     */
    public boolean areConditionsMet(CustomManager manager)
    {
        boolean result = true;
        
        if(name.equalsIgnoreCase("true"))
        {
            return true;
        }
        else if(name.equalsIgnoreCase("false"))
        {
            return false;
        }
        else if(name.equalsIgnoreCase("class"))
        {
            result = manager.getCharacter().isClass(text);
        }
        else if(name.equalsIgnoreCase("race"))
        {
            result = manager.getCharacter().isRace(text);
        }
        else if(name.equalsIgnoreCase("subrace"))
        {
            result = manager.getCharacter().isSubrace(text);
        }
        else if(name.equalsIgnoreCase("background"))
        {
            result = manager.getCharacter().isBackground(text);
        }
        else if(name.equalsIgnoreCase("saveproficiency"))
        {
            result = false;
            
            for(int i = 0; i < abilityStrings.length; i++)
            {
                if(text.equalsIgnoreCase(abilityStrings[i]))
                {
                    //TODO - Save Proficiency
                    break;
                }
            }
        }
        else if(name.equalsIgnoreCase("skillproficiency"))
        {
            // getSkillCodeFromName returns a negative code for a name it does not know, and that
            // case is treated as not met instead of being passed to skillInfo. The three skill
            // branches below follow the same pattern.
            int skillCode = characterSkills.getSkillCodeFromName(text);
            
            if(skillCode >= 0)
            {
                result = manager.getCharacter().skillInfo.getSkill(skillCode);
            }
            else
            {
                result = false;
            }
        }
        else if(name.equalsIgnoreCase("skilldoubleproficiency"))
        {
            int skillCode = characterSkills.getSkillCodeFromName(text);
            
            if(skillCode >= 0)
            {
                result = manager.getCharacter().skillInfo.getDouble(skillCode);
            }
            else
            {
                result = false;
            }
        }
        else if(name.equalsIgnoreCase("skillhalfproficiency"))
        {
            int skillCode = characterSkills.getSkillCodeFromName(text);
            
            if(skillCode >= 0)
            {
                result = manager.getCharacter().skillInfo.getHalf(skillCode);
            }
            else
            {
                result = false;
            }
        }
        else if(name.equalsIgnoreCase("skillhalfproficiencyroundup"))
        {
            int skillCode = characterSkills.getSkillCodeFromName(text);
            
            if(skillCode >= 0)
            {
                result = manager.getCharacter().skillInfo.getRoundUp(skillCode);
            }
            else
            {
                result = false;
            }
        }
        else if(name.equalsIgnoreCase("armorproficiency"))
        {
        	result = manager.getCharacter().hasArmorProficiency(text);
        }
        else if(name.equalsIgnoreCase("weaponproficiency"))
        {
            // This is the only character query in this method that also takes the manager.
            result = manager.getCharacter().hasWeaponProficiency(text, manager);
        }
        else if(name.equalsIgnoreCase("toolproficiency"))
        {
        	//TODO - Tool Proficiency
        }
        else if(name.equalsIgnoreCase("language"))
        {
            //TODO - Language
        }
        else if(name.equalsIgnoreCase("spellslot"))
        {
        	try 
        	{
        		Integer.parseInt(text);
        	} 
        	catch(Exception e) 
        	{
        		return false;
        	}
            
            //TODO - Spell Slot
        }
        else if(name.equalsIgnoreCase("archetype"))
        {
            result = manager.getCharacter().isArchetype(text);
        }
        else if(name.equalsIgnoreCase("classfeature"))
        {
            result = manager.getCharacter().hasClassFeature(text);
        }
        else if(name.equalsIgnoreCase("sharedclassfeatureclass"))
        {
            // Compares against the class that the manager currently stores under the shared key
            // "class". An empty shared value counts as no class set, so the condition fails even
            // when text is also empty.
            String sharedVariable = manager.getSharedVariable("class");
            if(sharedVariable.isEmpty())
            {
                result = false;
            }
            else
            {
                result = sharedVariable.equalsIgnoreCase(text);
            }
        }
        else if(name.equalsIgnoreCase("resource"))
        {
            // The resource check goes through the character's customData and not through a method
            // on the character itself.
            result = manager.getCharacter().customData.hasResource(text);
        }
        
        return result;
    }
    
    /**
     * Writes the single-key form {name: text}, for example {"race":"elf"}, which the boolean-key
     * loop of parseJSONObjectIntoCustomCondition reads back. A JSONException is only printed,
     * leaving an empty object.
     */
    public JSONObject getCustomFeatureAsJSON()
    {
        JSONObject returnObject = new JSONObject();
        
        try
        {
            returnObject.put(name, text);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return returnObject;
    }
    
    /**
     * true and false are written as the bare key string. Every other condition is written as an
     * object. Condition lists write each entry with getCustomFeatureAsJSON instead, since the
     * readers drop bare strings there.
     */
    public Object getCustomFeatureAsObject()
    {
        if(name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false"))
        {
            return name;
        }
        else
        {
            return getCustomFeatureAsJSON();
        }
    }

    /**
     * Returns the first shape that matches, checked in this order: "and", "or", "not", a
     * comparison key, a boolean key, then an advanced key. So an object holding both "and" and
     * "race" is read only as an AND. A null input, which optJSONObject yields for non-object array
     * entries, returns null.
     */
    public static CustomCondition parseJSONObjectIntoCustomCondition(JSONObject object)
    {
        String[] conditionValueKeys = {"equal", "greaterthan", "greaterthanorequal", "lessthan", "lessthanorequal"};
        String[] booleanConditionKeys = {"true", "false", "class", "race", "subrace", "background",
                "saveproficiency", "skillproficiency", "skilldoubleproficiency", "skillhalfproficiency",
                "skillhalfproficiencyroundup", "armorproficiency", "weaponproficiency", "toolproficiency",
                "language", "spellslot", "sharedclassfeatureclass", "resource"};
        String[] advancedBooleanConditionKeys = {"archetype", "classfeature"};

        if(object == null)
        {
            return null;
        }

        // "and" may hold an array of condition objects or a single object.
        // parseObjectIntoCustomAndCondition never returns null, so an "and" whose entries all fail
        // to parse still yields an empty AND, which evaluates as met.
        Object tempObj = object.opt("and");
        if(tempObj != null)
        {
            return CustomCondition.CustomAndCondition.parseObjectIntoCustomAndCondition(tempObj);
        }

        tempObj = object.opt("or");
        if(tempObj != null)
        {
            // The parsed AND is copied into an OR through the copy constructor, which keeps the
            // same child list contents. An "or" with no valid entries therefore yields an empty
            // OR, which evaluates as not met.
            return new CustomCondition.CustomOrCondition(CustomCondition.CustomAndCondition.parseObjectIntoCustomAndCondition(tempObj));
        }

        // A "not" holding a string or a number matches neither branch and falls through to the key
        // loops below, which return null unless the object also holds another recognised key.
        tempObj = object.opt("not");

        if(tempObj instanceof JSONObject)
        {
            CustomCondition temp = CustomCondition.parseJSONObjectIntoCustomCondition((JSONObject) tempObj);
            // A child that fails to parse makes the whole NOT null, so a broken child is never
            // silently inverted into a passing condition.
            return temp != null ? new CustomCondition.CustomNotCondition(temp) : null;
        }
        else if(tempObj instanceof JSONArray)
        {
            // The array form negates the AND of its entries, so {"not":[A,B]} is met unless both A
            // and B hold.
            CustomCondition.CustomAndCondition temp = CustomCondition.CustomAndCondition.parseObjectIntoCustomAndCondition(tempObj);
            return temp != null ? new CustomCondition.CustomNotCondition(temp) : null;
        }

        // Comparison keys need an object value holding "first" and "second". The result of the
        // comparison parser is returned even when it is null, so later key groups are not tried
        // once a comparison key is found.
        for(int i = 0; i < conditionValueKeys.length; i++)
        {
            JSONObject comparison = object.optJSONObject(conditionValueKeys[i]);
            if(comparison != null)
            {
                return CustomCondition.CustomComparisonCondition.parseJSONObjectIntoCustomComparisonCondition(conditionValueKeys[i], comparison);
            }
        }

        // Boolean keys only accept a string value. {"class":3} is skipped here because opt returns
        // a number, and the loop moves on to the next key.
        for(int i = 0; i < booleanConditionKeys.length; i++)
        {
            tempObj = object.opt(booleanConditionKeys[i]);
            if(!(tempObj instanceof String))
            {
                continue;
            }

            return new CustomCondition(booleanConditionKeys[i], (String) tempObj);
        }

        // The object form needs both "name" and "class" to be non-empty. If either is missing, the
        // parser returns null at once instead of trying the next key. The string form stores an
        // empty advanced value, which selects the single-argument lookups.
        for(int i = 0; i < advancedBooleanConditionKeys.length; i++)
        {
            tempObj = object.opt(advancedBooleanConditionKeys[i]);
            if(tempObj instanceof JSONObject)
            {
                String name = ((JSONObject) tempObj).optString("name");
                String className = ((JSONObject) tempObj).optString("class");

                if(name.isEmpty() || className.isEmpty())
                {
                    return null;
                }

                return new CustomCondition.CustomAdvancedCondition(advancedBooleanConditionKeys[i], name, className);
            }
            else if(tempObj instanceof String)
            {
                return new CustomCondition.CustomAdvancedCondition(advancedBooleanConditionKeys[i], (String) tempObj, "");
            }
        }
        // Reached when no recognised key has a value of the accepted type; the object is logged
        // and null is returned.
        Log.i("Parse Custom Condition", "NULL: "+object.toString());
        return null;
    }

    /**
     * Shares AND's child list, copy constructors and array serialization, and only changes
     * evaluation and the output key.
     */
    public static class CustomOrCondition extends CustomCondition.CustomAndCondition
    {
        public CustomOrCondition(){}
        public CustomOrCondition(CustomCondition.CustomAndCondition reference){super(reference);}
        /**
         * Because an OR is an AND, this delegates to the AND copy constructor, which copies the
         * name, text, value and child list.
         */
        public CustomOrCondition(CustomCondition.CustomOrCondition reference){super(reference);}

        /**
         * Stops at the first child that holds. An empty list returns false.
         */
        public boolean areConditionsMet(CustomManager manager)
        {
            for(int i = 0; i < conditions.size(); i++)
            {
                if(conditions.get(i).areConditionsMet(manager))
                {
                    return true;
                }
            }

            return false;
        }

        public JSONObject getCustomFeatureAsJSON()
        {
            return getNamedJSONObject("or");
        }
    }

    /**
     * Holds a child list that must all hold. It is also the base for OR and for CustomIfThenElse,
     * whose if-conditions live in conditions.
     */
    public static class CustomAndCondition extends CustomCondition
    {
        public List<CustomCondition> conditions;
        
        public CustomAndCondition()
        {
            conditions = new ArrayList<CustomCondition>();
        }
        
        /**
         * The child list is copied into a new ArrayList, so adding to the copy leaves reference's
         * list unchanged, though both lists point at the same child objects.
         */
        public CustomAndCondition(CustomCondition.CustomAndCondition reference)
        {
            name = reference.name;
            text = reference.text;
            value = reference.value;
            conditions = new ArrayList<CustomCondition>(reference.conditions);
        }
        
        /**
         * Stops at the first child that fails. An empty list returns true.
         */
        public boolean areConditionsMet(CustomManager manager)
        {
            for(int i = 0; i < conditions.size(); i++)
            {
                if(!conditions.get(i).areConditionsMet(manager))
                {
                    return false;
                }
            }
            
            return true;
        }

        /**
         * Children are written with getCustomFeatureAsJSON and not getCustomFeatureAsObject, so
         * true and false become {"true":text} objects, which the array parser can read back.
         */
        public JSONArray getConditionsAsJSONArray()
        {
            JSONArray outputArray = new JSONArray();
            for(int i = 0; i < conditions.size(); i++)
            {
                outputArray.put(conditions.get(i).getCustomFeatureAsJSON());
            }
            return outputArray;
        }

        /**
         * Builds {withName: [children]}. AND passes "and" and OR passes "or", so both write the
         * array form that parseObjectIntoCustomAndCondition reads.
         */
        public JSONObject getNamedJSONObject(String withName)
        {
            JSONObject returnValue = new JSONObject();
            try
            {
                returnValue.put(withName, getConditionsAsJSONArray());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return returnValue;
        }

        public JSONObject getCustomFeatureAsJSON()
        {
            return getNamedJSONObject("and");
        }

        /**
         * Ignoring null keeps nulls out of conditions, so the evaluation and serialization loops
         * can call every entry without checking.
         */
        public void addCondition(CustomCondition add)
        {
            if(add == null)
            {
                return;
            }
            conditions.add(add);
        }

        /**
         * Never returns null. An array keeps each entry that parses, and a single object adds one
         * child. Any other type, including null, gives an empty AND. For example,
         * [{"race":"elf"},"x",{"class":"wizard"}] keeps two children, because optJSONObject turns
         * "x" into null and the parser rejects it.
         */
        public static CustomCondition.CustomAndCondition parseObjectIntoCustomAndCondition(Object object)
        {
            CustomCondition.CustomAndCondition andCond = new CustomCondition.CustomAndCondition();
            CustomCondition temp;

            if(object instanceof JSONArray)
            {
                JSONArray array = (JSONArray)object;
                for(int i = 0; i < array.length(); i++)
                {
                    temp = CustomCondition.parseJSONObjectIntoCustomCondition(array.optJSONObject(i));
                    if(temp != null)
                    {
                        andCond.addCondition(temp);
                    }
                }
            }
            else if(object instanceof JSONObject)
            {
                temp = CustomCondition.parseJSONObjectIntoCustomCondition((JSONObject)object);
                if(temp != null)
                {
                    andCond.addCondition(temp);
                }
            }
            return andCond;
        }
    }

    /**
     * Inverts the result of one child condition.
     */
    public static class CustomNotCondition extends CustomCondition
    {
        public CustomCondition condition;

        public CustomNotCondition()
        {
            condition = new CustomCondition();
        }

        public CustomNotCondition(CustomCondition reference)
        {
            // Stores the given condition itself without copying it, so later changes to that
            // object also change this NOT.
            condition = reference;
        }

        public boolean areConditionsMet(CustomManager manager)
        {
            return !condition.areConditionsMet(manager);
        }

        /**
         * Round trip example: NOT of an AND of race elf and class wizard writes
         * {"not":[{"race":"elf"},{"class":"wizard"}]}, which the parser's array branch reads back
         * as NOT of an AND with the same two children.
         */
        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject returnValue = new JSONObject();
            try
            {
                JSONArray array = new JSONArray();
                // An AND, and a CustomIfThenElse, which holds its if-conditions as an AND, write
                // only their child list. An OR, like any other condition, is written whole as the
                // single entry. The output is always an array, which the parser reads back as the
                // AND of its entries.
                if(condition instanceof CustomCondition.CustomAndCondition && !(condition instanceof CustomCondition.CustomOrCondition))
                {
                    array = ((CustomCondition.CustomAndCondition) condition).getConditionsAsJSONArray();
                }
                else
                {
                    array.put(condition.getCustomFeatureAsJSON());
                }
                returnValue.put("not", array);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return returnValue;
        }
    }
   
    /**
     * A comparison whose name is one of the five comparison keys of the parser. first and second
     * are turned into ints on each evaluation.
     */
    public static class CustomComparisonCondition extends CustomCondition
    {
        public CustomConditionValue first;
        public CustomConditionValue second;
        
        public CustomComparisonCondition()
        {
            first = new CustomConditionValue();
            second = new CustomConditionValue();
        }
        
        /**
         * Both operands are fetched again on every call. For example, greaterthan with first
         * "level" at 5 and second literal 3 gives 5 > 3, which is true. A name outside the five
         * keys returns false.
         */
        public boolean areConditionsMet(CustomManager manager)
        {
            if(name.equalsIgnoreCase("equal"))
            {
                return first.getIntValue(manager) == second.getIntValue(manager);
            }
            else if(name.equalsIgnoreCase("greaterthan"))
            {
                return first.getIntValue(manager) > second.getIntValue(manager);
            }
            else if(name.equalsIgnoreCase("greaterthanorequal"))
            {
                return first.getIntValue(manager) >= second.getIntValue(manager);
            }
            else if(name.equalsIgnoreCase("lessthan"))
            {
                return first.getIntValue(manager) < second.getIntValue(manager);
            }
            else if(name.equalsIgnoreCase("lessthanorequal"))
            {
                return first.getIntValue(manager) <= second.getIntValue(manager);
            }
            
            return false;
        }

        /**
         * Writes {name: {"first": ..., "second": ...}} using each operand's
         * getCustomFeatureAsObject. A literal becomes a string such as "3", and a named value such
         * as "level" becomes a bare string, and the value parser's String branch reads both back.
         */
        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject returnObject = new JSONObject();

            try
            {
                JSONObject childObject = new JSONObject();

                childObject.put("first", first.getCustomFeatureAsObject());
                childObject.put("second", second.getCustomFeatureAsObject());

                returnObject.put(name, childObject);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return returnObject;
        }

        /**
         * Both "first" and "second" must be present and must parse. If either fails, the result is
         * null, and the outer parser then returns null for the whole object.
         */
        public static CustomCondition.CustomComparisonCondition parseJSONObjectIntoCustomComparisonCondition(String key, JSONObject object)
        {
            Object first = object.opt("first");
            Object second = object.opt("second");

            if(first != null && second != null)
            {
                CustomCondition.CustomComparisonCondition conditionValue = new CustomCondition.CustomComparisonCondition();
                conditionValue.name = key;
                conditionValue.first = CustomConditionValue.parseObjectIntoCustomConditionValue(first);
                conditionValue.second = CustomConditionValue.parseObjectIntoCustomConditionValue(second);
                if(conditionValue.first == null || conditionValue.second == null)
                {
                    Log.i("Parse Compare Cond", "NULL: "+object.toString());
                    return null;
                }

                return conditionValue;
            }

            Log.i("Parse Compare Cond", "NULL: "+object.toString());
            return null;
        }
    }

    /**
     * The if-conditions are kept in the inherited conditions list, so areConditionsMet is the AND
     * of them. thenFeatures and elseFeatures hold the features applied for each outcome.
     */
    public static class CustomIfThenElse extends CustomCondition.CustomAndCondition
    {
        public List<CustomFeature> thenFeatures = new ArrayList<>();
        public List<CustomFeature> elseFeatures = new ArrayList<>();

        /**
         * Empty sections are left out, and the result is wrapped under "ifthenelse".
         * parseJSONObjectIntoCustomIfThenElse reads "if", "then" and "else" straight from the
         * object it receives, so it takes the inner object and not this wrapper.
         */
        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject returnObject = new JSONObject();

            try
            {
                JSONObject childObject = new JSONObject();

                JSONArray array = new JSONArray();
                for(int i = 0; i < conditions.size(); i++)
                {
                    array.put(conditions.get(i).getCustomFeatureAsJSON());
                }
                if(array.length() > 0)
                {
                    childObject.put("if", array);
                }

                array = new JSONArray();
                for(int i = 0; i < thenFeatures.size(); i++)
                {
                    array.put(thenFeatures.get(i).getCustomFeatureAsJSON());
                }
                if(array.length() > 0)
                {
                    childObject.put("then", array);
                }

                array = new JSONArray();
                for(int i = 0; i < elseFeatures.size(); i++)
                {
                    array.put(elseFeatures.get(i).getCustomFeatureAsJSON());
                }
                if(array.length() > 0)
                {
                    childObject.put("else", array);
                }

                returnObject.put("ifthenelse", childObject);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return returnObject;
        }
        
        /**
         * Goes through addCondition, so a null condition is dropped.
         */
        public void addIfCondition(CustomCondition condition)
        {
            addCondition(condition);
        }
        
        public void addThenFeature(CustomFeature feature)
        {
            if(feature == null)
            {
                return;
            }
            thenFeatures.add(feature);
        }
        
        public void addElseFeature(CustomFeature feature)
        {
            if(feature == null)
            {
                return;
            }
            elseFeatures.add(feature);
        }

        /**
         * Each of "if", "then" and "else" may be a single object or an array, and entries that
         * fail to parse are dropped. The result is only returned with at least one if-condition
         * and at least one then- or else-feature. For example, {"if":{"race":"elf"},"else":[...]}
         * is accepted, and an "if" alone returns null.
         */
        public static CustomCondition.CustomIfThenElse parseJSONObjectIntoCustomIfThenElse(JSONObject object)
        {
            CustomCondition.CustomIfThenElse ifThenElse = new CustomCondition.CustomIfThenElse();

            Object ifObj = object.opt("if");
            if(ifObj instanceof JSONObject)
            {
                CustomCondition temp = CustomCondition.parseJSONObjectIntoCustomCondition((JSONObject)ifObj);
                if(temp != null)
                {
                    ifThenElse.addIfCondition(temp);
                }
            }
            else if(ifObj instanceof JSONArray)
            {
                for(int i = 0; i < ((JSONArray)ifObj).length(); i++)
                {
                    CustomCondition temp = CustomCondition.parseJSONObjectIntoCustomCondition(((JSONArray)ifObj).optJSONObject(i));
                    if(temp != null)
                    {
                        ifThenElse.addIfCondition(temp);
                    }
                }
            }

            Object tempObj = object.opt("then");
            if(tempObj instanceof JSONObject)
            {
                CustomFeature temp = CustomFeature.parseJSONObjectIntoCustomFeature((JSONObject)tempObj);
                if(temp != null)
                {
                    ifThenElse.addThenFeature(temp);
                }
            }
            else if(tempObj instanceof JSONArray)
            {
                for(int i = 0; i < ((JSONArray)tempObj).length(); i++)
                {
                    CustomFeature temp = CustomFeature.parseJSONObjectIntoCustomFeature(((JSONArray)tempObj).optJSONObject(i));
                    if(temp != null)
                    {
                        ifThenElse.addThenFeature(temp);
                    }
                }
            }

            tempObj = object.opt("else");
            if(tempObj instanceof JSONObject)
            {
                CustomFeature temp = CustomFeature.parseJSONObjectIntoCustomFeature((JSONObject)tempObj);
                if(temp != null)
                {
                    ifThenElse.addElseFeature(temp);
                }
            }
            else if(tempObj instanceof JSONArray)
            {
                for(int i = 0; i < ((JSONArray)tempObj).length(); i++)
                {
                    CustomFeature temp = CustomFeature.parseJSONObjectIntoCustomFeature(((JSONArray)tempObj).optJSONObject(i));
                    if(temp != null)
                    {
                        ifThenElse.addElseFeature(temp);
                    }
                }
            }

            if(ifThenElse.conditions.size() > 0 && (ifThenElse.thenFeatures.size() > 0 || ifThenElse.elseFeatures.size() > 0))
            {
                return ifThenElse;
            }

            Log.i("IFTHENELSE", "FAIL");
            return null;
        }

        /**
         * Applies the then-features when all if-conditions hold, else the else-features.
         */
        public boolean performFeatureChange(CustomManager manager)
        {
            // Feature results are ignored, and the method reports true whenever it runs. The
            // chosen list is applied in order.
            List<CustomFeature> features = areConditionsMet(manager) ? thenFeatures : elseFeatures;
            for(int i = 0; i < features.size(); i++)
            {
                features.get(i).performFeatureChange(manager);
            }
            return true;
        }
    }
    
    /**
     * A numeric operand for comparisons. name selects the source: "value" means the literal stored
     * in value, and other names are looked up through the manager in getIntValue, with text as an
     * extra argument for "classlevel".
     */
    public static class CustomConditionValue extends CustomCondition
    {
        public CustomConditionValue(){}
        public CustomConditionValue(String nameVal, String textVal) {super(nameVal, textVal);}
        /**
         * Parses the string as an integer. "5" gives name "value" and value 5, while
         * "proficiencybonus" fails to parse and becomes the name itself. text is left unset in
         * either case.
         */
        public CustomConditionValue(String value)
        {
            try
            {
                this.value = Integer.parseInt(value);
                name = "value";
            }
            catch (Exception e)
            {
                name = value;
            }
        }

        /**
         * A literal is written as {"value":"5"} with its number as a string, and any other name as
         * {name: text}.
         */
        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject returnObject = new JSONObject();

            try
            {
                if(name.equals("value"))
                {
                    returnObject.put(name, Integer.toString(value));
                }
                else
                {
                    returnObject.put(name, text);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return returnObject;
        }

        /**
         * Returns the compact form used inside comparisons and operations: a literal becomes its
         * digits as a string, "classlevel" becomes {"classlevel": text}, and any other name
         * becomes the bare name string. The value parser's String and classlevel branches read
         * these back.
         */
        public Object getCustomFeatureAsObject()
        {
            if(name.equalsIgnoreCase("value"))
            {
                return Integer.toString(value);
            }
            else if(name.equalsIgnoreCase("classlevel"))
            {
                return getCustomFeatureAsJSON();
            }
            return name;
        }
        
        /**
         * A literal returns value directly, and the other names map to character or customData
         * queries. For example, name "classlevel" with text "wizard" returns
         * getClassLevel("wizard"). A name with no branch falls through to 0.
         */
        public int getIntValue(CustomManager manager)
        {
            if(name.equalsIgnoreCase("value"))
            {
                return value;
            }
            
            for(int i = 0; i < abilityStrings.length; i++)
            {
                if(name.equalsIgnoreCase(abilityStrings[i]) || name.equalsIgnoreCase(abilityStrings[i]+"score"))
                {
                    //TODO - Get Ability Score
                }
                else if(name.equalsIgnoreCase(abilityStrings[i]+"modifier"))
                {
                    return 0;
                }
            }
            
            if(name.equalsIgnoreCase("hitpoints"))
            {
                return manager.getCharacter().maxHealth;
            }
            else if(name.equalsIgnoreCase("largesthitdie"))
            {
                return 0;
            }
            else if(name.equalsIgnoreCase("hitdienumber"))
            {
                return 0;
            }
            else if (name.equalsIgnoreCase("proficiencybonus"))
            {
                return manager.getCharacter().proficiencyBonus;
            }
            else if(name.equalsIgnoreCase("level"))
            {
                return manager.getCharacter().customData.getTotalLevel();
            }
            else if(name.equalsIgnoreCase("casterlevel"))
            {
                return manager.getCharacter().customData.getCasterLevel();
            }
            else if(name.equalsIgnoreCase("highestspellslot"))
            {
                return manager.getCharacter().getHighestSpellSlot();
            }
            else if(name.equalsIgnoreCase("classlevel"))
            {
                return manager.getCharacter().getClassLevel(text);
            }
            else if(name.equalsIgnoreCase("customspellslots"))
            {
                return 0;
            }
            
            return 0;
        }

        /**
         * An Integer is routed through its decimal string, and a String goes to the string
         * constructor. A JSONObject is tried in order against the operation keys, then
         * "classlevel", then "customspellslots". Any other input is logged and returns null.
         */
        public static CustomCondition.CustomConditionValue parseObjectIntoCustomConditionValue(Object object)
        {
            String[] conditionValueOperations = {"add", "subtract", "multiply", "divide", "power", "modulo"};
            Object tempObj;

            if(object instanceof Integer)
            {
                return new CustomCondition.CustomConditionValue(Integer.toString((Integer)object));
            }
            else if(object instanceof String)
            {
                return new CustomCondition.CustomConditionValue((String) object);
            }
            else if(object instanceof JSONObject)
            {
                for(int i = 0; i < conditionValueOperations.length; i++)
                {
                    tempObj = ((JSONObject) object).opt(conditionValueOperations[i]);

                    // The object form needs "first". Without it, the loop moves on to the next
                    // operation key instead of failing. "second" is optional.
                    if(tempObj instanceof JSONObject)
                    {
                        Object valueObject = ((JSONObject)tempObj).opt("first");
                        if(valueObject == null)
                        {
                            continue;
                        }

                        CustomCondition.CustomConditionValueOperation value = new CustomCondition.CustomConditionValueOperation();
                        value.name = conditionValueOperations[i];
                        // A nested operand that fails to parse comes back null and
                        // addConditionValue drops it, so the operation can end up with fewer
                        // operands than were written.
                        value.addConditionValue(CustomCondition.CustomConditionValue.parseObjectIntoCustomConditionValue(valueObject));
                        valueObject = ((JSONObject)tempObj).opt("second");
                        if(valueObject != null)
                        {
                            value.addConditionValue(CustomCondition.CustomConditionValue.parseObjectIntoCustomConditionValue(valueObject));
                        }

                        return value;
                    }
                    else if(tempObj instanceof JSONArray)
                    {
                        CustomCondition.CustomConditionValueOperation value = new CustomCondition.CustomConditionValueOperation();
                        value.name = conditionValueOperations[i];

                        for(int j = 0; j < ((JSONArray)tempObj).length(); j++)
                        {
                            Object input = ((JSONArray)tempObj).opt(j);
                            if(input == null)
                            {
                                continue;
                            }

                            value.addConditionValue(CustomCondition.CustomConditionValue.parseObjectIntoCustomConditionValue(input));
                        }
                        if(value.values.size() > 0)
                        {
                            return value;
                        }

                        return null;
                    }
                }

                // optString yields an empty string when the key is absent, so a non-empty result
                // means classlevel was given.
                tempObj = ((JSONObject) object).optString("classlevel");
                if(!((String)tempObj).isEmpty())
                {
                    return new CustomCondition.CustomConditionValue("classlevel", (String)tempObj);
                }

                // customspellslots takes an integer or a numeric string. A string that does not
                // parse stores 0.
                tempObj = ((JSONObject) object).opt("customspellslots");
                if(tempObj instanceof Integer)
                {
                    CustomCondition.CustomConditionValue value = new CustomConditionValue();
                    value.name = "customspellslots";
                    value.value = (Integer)tempObj;
                    return value;
                }
                else if(tempObj instanceof String)
                {
                    CustomCondition.CustomConditionValue value = new CustomConditionValue();
                    value.name = "customspellslots";
                    int newValue = 0;
                    try
                    {
                        newValue = Integer.parseInt((String)tempObj);
                    }
                    catch (Exception e) {}
                    value.value = newValue;

                    return value;
                }
            }
            Log.i("Parse Condition Value", "NULL");
            if(object != null)
            {
                Log.i("Parse Condition Value", object.toString());
            }
            return null;
        }
    }

    /**
     * An arithmetic operand: name is one of the operation keys of the parser, and values are
     * folded left to right by getIntValue.
     */
    public static class CustomConditionValueOperation extends CustomConditionValue
    {
        public List<CustomCondition.CustomConditionValue> values = new ArrayList<>();

        /**
         * Always writes the array form {name: [operands]}, with each operand in its compact object
         * form, which the array branch of the value parser reads back.
         */
        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject returnObject = new JSONObject();

            try
            {
                JSONArray array = new JSONArray();
                for(int i = 0; i < values.size(); i++)
                {
                    array.put(values.get(i).getCustomFeatureAsObject());
                }
                returnObject.put(name, array);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return returnObject;
        }

        public Object getCustomFeatureAsObject()
        {
            // Overridden so that an operation nested in a comparison or another operation is
            // written as its full object, and not as the bare name that the parent class would
            // return.
            return getCustomFeatureAsJSON();
        }

        /**
         * Starts from the first operand and applies the operation with each later one in turn. For
         * example, subtract over [10,3,2] gives 10-3-2 = 5, and power over [2,3] gives 8. Division
         * and modulo use Java int rules, so 7/2 is 3, and a zero divisor throws
         * ArithmeticException. No operands gives 0.
         */
        public int getIntValue(CustomManager manager)
        {
            int returnValue = 0;

            if(values.size() >= 1)
            {
                returnValue = values.get(0).getIntValue(manager);
            }

            if(name.equalsIgnoreCase("add"))
            {
                for(int i = 1; i < values.size(); i++)
                {
                    returnValue += values.get(i).getIntValue(manager);
                }
            }
            else if(name.equalsIgnoreCase("subtract"))
            {
                for(int i = 1; i < values.size(); i++)
                {
                    returnValue -= values.get(i).getIntValue(manager);
                }
            }
            else if(name.equalsIgnoreCase("multiply"))
            {
                for(int i = 1; i < values.size(); i++)
                {
                    returnValue *= values.get(i).getIntValue(manager);
                }
            }
            else if(name.equalsIgnoreCase("divide"))
            {
                for(int i = 1; i < values.size(); i++)
                {
                    returnValue /= values.get(i).getIntValue(manager);
                }
            }
            else if(name.equalsIgnoreCase("power"))
            {
                for(int i = 1; i < values.size(); i++)
                {
                    // Math.pow works in double, and the result is cast back to int.
                    returnValue = (int)Math.pow(returnValue, values.get(i).getIntValue(manager));
                }
            }
            else if(name.equalsIgnoreCase("modulo"))
            {
                for(int i = 1; i < values.size(); i++)
                {
                    returnValue %= values.get(i).getIntValue(manager);
                }
            }
            else
            {
                // An unrecognised operation name yields 0 even when operands are present.
                returnValue = 0;
            }

            return returnValue;
        }

        /**
         * Null operands are dropped, so the folding loops never receive a null entry.
         */
        public void addConditionValue(CustomCondition.CustomConditionValue value)
        {
            if(value != null)
            {
                values.add(value);
            }
        }
    }

    /**
     * An archetype or class-feature check that may also be tied to a class: advanced holds that
     * class name, or an empty string when no class is given.
     */
    public static class CustomAdvancedCondition extends CustomCondition
    {
        public String advanced;

        public CustomAdvancedCondition()
        {
            advanced = "";
        }

        public CustomAdvancedCondition(String nameVal, String textVal, String advancedVal)
        {
            super(nameVal, textVal);
            advanced = advancedVal;
        }

        /**
         * An empty advanced string uses the single-argument lookup. Otherwise archetype is also
         * matched against the class held in advanced, and classfeature also needs that class.
         */
        public boolean areConditionsMet(CustomManager manager)
        {
            // result starts at true, so a name other than archetype or classfeature evaluates as
            // met.
            boolean result = true;

            if(name.equalsIgnoreCase("archetype"))
            {
                if(advanced.isEmpty())
                {
                    result = manager.getCharacter().isArchetype(text);
                }
                else
                {
                    result = manager.getCharacter().isArchetype(text, advanced);
                }
            }
            else if(name.equalsIgnoreCase("classfeature"))
            {
                if(advanced.isEmpty())
                {
                    result = manager.getCharacter().hasClassFeature(text);
                }
                else
                {
                    result = manager.getCharacter().hasClassFeature(text) && manager.getCharacter().isClass(advanced);
                }
            }

            return result;
        }

        /**
         * Written in object form, {"archetype":{"name":text,"class":advanced}}, or in the string
         * form {"archetype":text} when advanced is empty, as the parser reads each.
         */
        public JSONObject getCustomFeatureAsJSON()
        {
            if(advanced.isEmpty())
            {
                return super.getCustomFeatureAsJSON();
            }

            JSONObject returnObject = new JSONObject();

            try
            {
                JSONObject tempObject = new JSONObject();

                tempObject.put("name", text);
                tempObject.put("class", advanced);
                returnObject.put(name, tempObject);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return returnObject;
        }
    }
}
