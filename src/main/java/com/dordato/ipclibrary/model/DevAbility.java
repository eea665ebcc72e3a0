package com.dordato.ipclibrary.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * What the camera can do: live audio, talk, and the resolutions its definition can be set to, in the
 * camera's order (IvyCamera.changeDefinition takes an index into it).
 */
public class DevAbility {
    public boolean audio;
    public boolean talk;
    public EDefinitionItem.EResolutionMode[] resolutions;

    /** Throws when the reply lacks the resolutions or names one this library doesn't know. */
    static DevAbility parse(JSONObject json) throws JSONException {
        DevAbility ability = new DevAbility();
        ability.audio = json.optBoolean("audio");
        ability.talk = json.optBoolean("talk");
        JSONArray names = json.getJSONArray("resolutions");
        ability.resolutions = new EDefinitionItem.EResolutionMode[names.length()];
        for (int i = 0; i < names.length(); i++) {
            ability.resolutions[i] = EDefinitionItem.EResolutionMode.valueOf(names.getString(i));
        }
        return ability;
    }

    @Override
    public String toString() {
        return "DevAbility{audio=" + audio + ", talk=" + talk + ", resolutions=" + Arrays.toString(resolutions) + "}";
    }
}
