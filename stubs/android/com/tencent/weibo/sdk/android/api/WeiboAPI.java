/*
 * Stand-in for the Tencent Weibo SDK (called members only), acting as on a phone without the Weibo
 * app and without its servers: auth reports the app not installed, posting reports failure; the
 * token store really persists (SharedPreferences).
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

    public WeiboAPI(AccountModel account) {
    }

    /**
     * Expired when AUTHORIZETIME + EXPIRES_IN (seconds) is past, or either is missing.
     */
    public boolean isAuthorizeExpired(Context c) {
        try {
            long time = Long.parseLong(Util.getSharePersistent(c, "AUTHORIZETIME"));
            long expires = Long.parseLong(Util.getSharePersistent(c, "EXPIRES_IN"));
            return System.currentTimeMillis() / 1000 > time + expires;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Tencent's server can't be reached: the callback gets a failed result on the main thread.
     */
    public void addWeibo(Context c, String content, String format, double longitude, double latitude,
                         int syncflag, int compatibleflag, final HttpCallback callback,
                         Class<?> targetClass, int resultType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(new ModelResult(false, false, "open.t.qq.com is not reachable"));
            }
        });
    }
}
