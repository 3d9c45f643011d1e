/*
 * Stand-in for the Umeng SDK (called members only). Analytics, update and feedback do nothing here;
 * the online configuration, a remote service, is read from online_config.properties beside this
 * class, as the operator would set it in the console.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context c) {
    }
}
