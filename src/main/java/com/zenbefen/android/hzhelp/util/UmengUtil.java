/*
 * Reads the online config parameter android_apps and sets the global recommend-apps switch from
 * its "open" field.
 */
package com.zenbefen.android.hzhelp.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.hzhelp.common.Variable;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UmengUtil {

    public static void initUmeng(Context c) {
        String apps = MobclickAgent.getConfigParams(c, "android_apps");
        // Reset before parsing, so a missing, empty or malformed parameter, or any "open" value
        // other than "1", leaves the switch off. Parse errors are swallowed.
        Variable.RECOMMENDAPPS_OPEN = false;
        if (!TextUtils.isEmpty(apps)) {
            try {
                JSONObject obj = new JSONObject(apps);
                if (obj.has("open") && obj.getString("open").equals("1")) {
                    Variable.RECOMMENDAPPS_OPEN = true;
                }
            } catch (Exception e) {
            }
        }
    }
}
