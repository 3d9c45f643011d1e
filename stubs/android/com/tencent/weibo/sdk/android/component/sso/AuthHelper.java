/*
 * Stand-in for the Tencent Weibo SDK (called members only), acting as on a phone without the Weibo
 * app and without its servers: auth reports the app not installed, posting reports failure; the
 * token store really persists (SharedPreferences).
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {

    private static OnAuthListener sListener;
    private static Context sContext;

    public static void register(Context c, long appId, String appSecret, OnAuthListener listener) {
        sContext = c;
        sListener = listener;
    }

    /** Drops the listener this context registered. */
    public static void unregister(Context c) {
        if (sContext == c) {
            sContext = null;
            sListener = null;
        }
    }

    /**
     * The Tencent Weibo app is not installed here.
     */
    public static void auth(Context c, String ext) {
        if (sListener != null) {
            sListener.onWeiBoNotInstalled();
        }
    }
}
