/*
 * Holds app-wide constants: fixed key strings, an empty API host, app credentials and per-service
 * keys and redirect URLs, plus a swipe threshold in pixels.
 */
package com.zenbefen.android.library.basehz.constant;

public class Constants {

    public static final String SETTING_TOKEN_DB = "setting_token_db";

    //region URL
    public static final String CITY_URL = "city_url";
    //endregion

    public static String API_HOST = "";
    /**
     * These are non-final and start as empty strings. Code that reads them before something
     * assigns real values gets "" rather than null.
     */
    public static String APP_KEY = "";
    public static String APP_ID = "";
    public static String SINA_SUNSUMER_KEY = "";
    public static String SINA_REDIRECT_URL = "";
    public static String TENCENT_SUNSUMER_KEY = "";
    public static String TENCENT_REDIRECT_URL = "";
    public static String TENCENT_APP_SECRET = "";
    public static String WEIXIN_APP_ID = "";
    public static String RENREN_API_KEY = "";
    public static String RENREN_SECRET_KEY = "";
    public static String RENREN_APP_ID = "";
    public static String TENCENT_ZONE_APP_ID = "";
    public static String TENCENT_ZONE_APP_KEY = "";

    /**
     * 横向滑动超过这么多像素才算一次左右滑动。
     */
    public static final int LEFT_RIGHT_DISTANCE = 200;
}
