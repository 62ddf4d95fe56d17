package com.valdetro.home.activities.Menu.activites.TetamnBracelet.Network;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.List;

public class GetHttp {
    public JSONObject getPost(String url, List<NameValuePair> params, boolean flag) throws Exception {
        return null;
    }
}
