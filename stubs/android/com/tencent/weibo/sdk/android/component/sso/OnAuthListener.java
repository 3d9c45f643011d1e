/*
 * Stand-in for the Tencent Weibo SDK (called members only), acting as on a phone without the Weibo
 * app and without its servers: auth reports the app not installed, posting reports failure; the
 * token store really persists (SharedPreferences).
 */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
    void onWeiboVersionMisMatch();

    void onWeiBoNotInstalled();

    void onAuthPassed(String name, WeiboToken token);

    void onAuthFail(int result, String err);
}
