package com.syvivia.common.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class JsonHelper {
    /**
     * The body text of a retrofit Response serialised by Gson: its body's "bytes" array decoded
     * as UTF-8.
     */
    public static String GetJsonBody(JSONObject response) throws JSONException {
        JSONArray bytes = response.getJSONObject("body").getJSONArray("bytes");
        byte[] body = new byte[bytes.length()];
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) bytes.getInt(i);
        return new String(body, StandardCharsets.UTF_8);
    }
}
