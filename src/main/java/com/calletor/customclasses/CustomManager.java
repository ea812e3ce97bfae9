/*
 * Bundles the character and a name-to-text map of shared variables so that features and conditions
 * get both from one argument.
 */
package com.calletor.customclasses;

import java.util.HashMap;

/**
 * Holds the character that conditions are checked against, and the shared variables (such as
 * "class" while a class's shared features are applied) that the caller sets.
 */
public class CustomManager
{
    public PlayerCharacter character = new PlayerCharacter();
    /**
     * Keys are matched exactly, with case; callers put and remove entries directly on the map.
     */
    public HashMap<String, String> sharedVariables = new HashMap<String, String>();

    public PlayerCharacter getCharacter()
    {
        return character;
    }

    /**
     * Gives "" when nothing is kept under the name.
     */
    public String getSharedVariable(String name)
    {
        String sharedVariable = sharedVariables.get(name);
        return sharedVariable != null ? sharedVariable : "";
    }
}
