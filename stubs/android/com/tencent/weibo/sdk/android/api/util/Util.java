/*
 * Stand-in for the Tencent Weibo SDK (called members only), acting as on a phone without the Weibo
 * app and without its servers: auth reports the app not installed, posting reports failure; the
 * token store really persists (SharedPreferences).
 */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("tencent_weibo", Context.MODE_PRIVATE);
    }

    public static String getSharePersistent(Context c, String key) {
        return prefs(c).getString(key, "");
    }

    public static void saveSharePersistent(Context c, String key, String value) {
        prefs(c).edit().putString(key, value).commit();
    }

    public static void clearSharePersistent(Context c) {
        prefs(c).edit().clear().commit();
    }
}
