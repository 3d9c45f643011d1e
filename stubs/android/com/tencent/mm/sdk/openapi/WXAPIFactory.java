/*
 * Stand-in for the WeChat SDK (called members only), acting as on a phone without WeChat:
 * isWXAppInstalled() is false and nothing is sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context c, String appId) {
        return createWXAPI(c, appId, false);
    }

    /**
     * checkSignature is ignored here, unlike the real SDK.
     */
    public static IWXAPI createWXAPI(Context c, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return false;
            }

            public boolean isWXAppInstalled() {
                return false;
            }

            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
