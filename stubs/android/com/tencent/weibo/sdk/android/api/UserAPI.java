/*
 * Stand-in for the Tencent Weibo SDK (called members only), acting as on a phone without the Weibo
 * app and without its servers: auth reports the app not installed, posting reports failure; the
 * token store really persists (SharedPreferences).
 */
package com.tencent.weibo.sdk.android.api;

public class UserAPI {
}
