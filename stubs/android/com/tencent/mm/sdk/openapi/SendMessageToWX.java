/*
 * Stand-in for the WeChat SDK (called members only), acting as on a phone without WeChat:
 * isWXAppInstalled() is false and nothing is sent.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;
    }
}
