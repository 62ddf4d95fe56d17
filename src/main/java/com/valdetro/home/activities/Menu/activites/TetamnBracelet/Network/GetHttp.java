/*
 * URL-encodes the name/value pairs as a form body, POSTs it over HttpURLConnection, reads the
 * whole reply and parses it as one JSON object.
 */
package com.valdetro.home.activities.Menu.activites.TetamnBracelet.Network;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** Posts a form and reads the JSON reply. */
public class GetHttp {

    public JSONObject getPost(String url, List<NameValuePair> params, boolean flag) throws Exception {
        StringBuilder form = new StringBuilder();
        for (NameValuePair param : params) {
            // The separator goes only between pairs: pairs a=1 and b=2 give "a=1&b=2", and an
            // empty list sends an empty body.
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // For an error status getInputStream throws IOException, so such replies reach the caller
        // as exceptions.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) reply.write(buffer, 0, n);
        }
        // A reply that is not a JSON object throws JSONException.
        return new JSONObject(reply.toString("UTF-8"));
    }
}
