/*
 * Stand-in for the Sina Weibo SDK (called members only), acting as on a phone without the Weibo
 * app and without its servers: sign-in reports an error, posting reports failure.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
