/*
 * Reads one field of a JSONObject as a string, and returns an empty string when the object is
 * null, the key is absent, or getString fails.
 */
package com.zenbefen.android.library.basehz.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String parseJsonBykey(JSONObject obj, String key) {
        String s = "";
        if (obj != null && obj.has(key)) {
            try {
                s = obj.getString(key);
            } catch (JSONException e) {
            }
        }
        return s;
    }
}
