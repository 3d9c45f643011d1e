/*
 * Stand-in for the WeChat SDK (called members only), acting as on a phone without WeChat:
 * isWXAppInstalled() is false and nothing is sent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
