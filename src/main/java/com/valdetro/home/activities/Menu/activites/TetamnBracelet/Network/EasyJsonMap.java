/*
 * Wraps a JSONObject; getValue returns the key's value as a string and throws JSONException when
 * the key is absent.
 */
package com.valdetro.home.activities.Menu.activites.TetamnBracelet.Network;

import org.json.JSONObject;

/** A JSON object read as string values. */
public class EasyJsonMap {

    private final JSONObject json;

    public EasyJsonMap(JSONObject json) {
        this.json = json;
    }

    public String getValue(String key) throws Exception {
        return json.getString(key);
    }
}
