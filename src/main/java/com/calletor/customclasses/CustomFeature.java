/*
 * Represents one granted feature as a name and text pair that is written to and read from a
 * single-key JSON object and applied to the character through a CustomManager.
 * parseJSONObjectIntoCustomFeature is the entry point from JSON: it hands "ifthenelse" objects to
 * CustomCondition and otherwise builds a plain feature. performFeatureChange then adds that
 * feature to the character's custom data.
 */
package com.calletor.customclasses;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change to the character: a plain feature is {name: text}, where "classfeature" grants a class
 * feature and "resource" a resource. CustomCondition and its if-then-else build on it.
 */
public class CustomFeature
{
    public String name = "";
    public String text = "";
    public int value;

    public CustomFeature(){}

    public CustomFeature(String nameVal, String textVal)
    {
        name = nameVal;
        text = textVal;
    }

    /**
     * Writes the feature as {name: text}; name "resource" with text "Ki" gives {"resource":"Ki"}.
     */
    public JSONObject getCustomFeatureAsJSON()
    {
        JSONObject returnObject = new JSONObject();

        try
        {
            // A failed put is caught below, so the caller gets an empty object instead of an
            // exception.
            returnObject.put(name, text);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return returnObject;
    }

    public Object getCustomFeatureAsObject()
    {
        return getCustomFeatureAsJSON();
    }

    /**
     * Adds the class feature or resource named by text to the character's custom data. Any other
     * name changes nothing and gives false.
     */
    public boolean performFeatureChange(CustomManager manager)
    {
        // Names match without regard to case, so "ClassFeature" also grants a class feature.
        if(name.equalsIgnoreCase("classfeature"))
        {
            manager.getCharacter().customData.addClassFeature(text);
            return true;
        }
        else if(name.equalsIgnoreCase("resource"))
        {
            manager.getCharacter().customData.addResource(text);
            return true;
        }

        return false;
    }

    /**
     * Parses {"ifthenelse":{...}} or a string-valued "classfeature" or "resource". Returns null for
     * a null object or when no key matches.
     */
    public static CustomFeature parseJSONObjectIntoCustomFeature(JSONObject object)
    {
        String[] featureKeys = {"classfeature", "resource"};

        if(object == null)
        {
            return null;
        }

        // Checked before the plain keys, so an object holding "ifthenelse" is always read as a
        // conditional, and a null from that parser is returned as is.
        JSONObject ifThenElse = object.optJSONObject("ifthenelse");
        if(ifThenElse != null)
        {
            return CustomCondition.CustomIfThenElse.parseJSONObjectIntoCustomIfThenElse(ifThenElse);
        }

        // Keys are tried in order, so an object with both keys becomes a class feature; a value
        // that is not a string, such as {"resource":3}, is skipped.
        for(int i = 0; i < featureKeys.length; i++)
        {
            Object tempObj = object.opt(featureKeys[i]);
            if(tempObj instanceof String)
            {
                return new CustomFeature(featureKeys[i], (String) tempObj);
            }
        }
        Log.i("Parse Custom Feature", "NULL: "+object.toString());
        return null;
    }
}
