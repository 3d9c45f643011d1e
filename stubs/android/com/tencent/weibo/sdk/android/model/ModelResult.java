/*
 * Stand-in for the Tencent Weibo SDK (called members only), acting as on a phone without the Weibo
 * app and without its servers: auth reports the app not installed, posting reports failure; the
 * token store really persists (SharedPreferences).
 */
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

    private final boolean success;
    private final boolean expires;
    private final String errorMessage;

    public ModelResult(boolean success, boolean expires, String errorMessage) {
        this.success = success;
        this.expires = expires;
        this.errorMessage = errorMessage;
    }

    public boolean isExpires() {
        return expires;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getError_message() {
        return errorMessage;
    }
}
