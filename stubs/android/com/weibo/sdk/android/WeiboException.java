/*
 * Stand-in for the Sina Weibo SDK (called members only), acting as on a phone without the Weibo
 * app and without its servers: sign-in reports an error, posting reports failure.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    public WeiboException(String message) {
        super(message);
    }
}
