/*
 * Stand-in for the Sina Weibo SDK (called members only), acting as on a phone without the Weibo
 * app and without its servers: sign-in reports an error, posting reports failure.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;

public class SsoHandler {

    public SsoHandler(Activity activity, Weibo weibo) {
    }

    /**
     * Neither the Weibo app nor Sina's authorisation server can be reached: reports an error.
     */
    public void authorize(WeiboAuthListener listener) {
        listener.onError(new WeiboDialogError("Weibo is not reachable"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
