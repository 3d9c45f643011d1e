/*
 * Stand-in for the Sina Weibo SDK (called members only), acting as on a phone without the Weibo
 * app and without its servers: sign-in reports an error, posting reports failure.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onWeiboException(WeiboException e);

    void onCancel();
}
