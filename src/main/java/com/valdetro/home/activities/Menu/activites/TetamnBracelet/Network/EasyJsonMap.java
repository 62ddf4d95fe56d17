package com.valdetro.home.activities.Menu.activites.TetamnBracelet.Network;

import org.json.JSONObject;

public class EasyJsonMap {
    public EasyJsonMap(JSONObject json) {
    }

    public String getValue(String key) throws Exception {
        return null;
    }
}
