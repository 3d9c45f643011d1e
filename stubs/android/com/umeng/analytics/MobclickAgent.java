/*
 * Stand-in for the Umeng SDK (called members only). Analytics, update and feedback do nothing here;
 * the online configuration, a remote service, is read from online_config.properties beside this
 * class, as the operator would set it in the console.
 */
package com.umeng.analytics;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class MobclickAgent {

    private static Properties sConfig;

    public static void onResume(Context c) {
    }

    public static void onPause(Context c) {
    }

    public static void onEvent(Context c, String eventId) {
    }

    public static void onKillProcess(Context c) {
    }

    public static void onError(Context c) {
    }

    public static void updateOnlineConfig(Context c) {
    }

    /**
     * The value set for key in online_config.properties, "" when unset.
     */
    public static synchronized String getConfigParams(Context c, String key) {
        if (sConfig == null) {
            sConfig = new Properties();
            try {
                InputStream in = MobclickAgent.class.getResourceAsStream("online_config.properties");
                sConfig.load(new InputStreamReader(in, "UTF-8"));
                in.close();
            } catch (Exception e) {
            }
        }
        return sConfig.getProperty(key, "");
    }
}
