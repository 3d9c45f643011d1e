/*
 * Stand-in for the Sina Weibo SDK (called members only), acting as on a phone without the Weibo
 * app and without its servers: sign-in reports an error, posting reports failure.
 */
package com.weibo.sdk.android;

public class Weibo {

    public final String appKey;
    public final String redirectUrl;

    private Weibo(String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public static Weibo getInstance(String appKey, String redirectUrl) {
        return new Weibo(appKey, redirectUrl);
    }
}
