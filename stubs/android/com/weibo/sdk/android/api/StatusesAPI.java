/*
 * Stand-in for the Sina Weibo SDK (called members only), acting as on a phone without the Weibo
 * app and without its servers: sign-in reports an error, posting reports failure.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class StatusesAPI {

    public StatusesAPI(Oauth2AccessToken token) {
    }

    /**
     * Sina's server can't be reached: reports an IOException on a worker thread, as the SDK does.
     */
    public void update(String content, String lat, String lon, final RequestListener listener) {
        new Thread(new Runnable() {
            public void run() {
                listener.onIOException(new IOException("api.weibo.com is not reachable"));
            }
        }).start();
    }
}
