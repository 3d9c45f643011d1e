/*
 * Process-wide public static fields that the library and the app read and write directly; nothing
 * here guards or orders the writes, so each value is only as current as the last write to it.
 */
package com.zenbefen.android.library.basehz.common;

import android.content.Context;

import java.util.Map;

/**
 * 全局变量：由 InitUtil、SystemPropertyUtil、ScreenUtil 与各登录页面写入。
 */
public class Variable {

    /**
     * Null until set; code that reads it earlier gets null.
     */
    public static Context mApplicationContext = null;

    // 屏幕属性，WIDTH 为 0 表示尚未初始化
    public static int WIDTH = 0;
    public static int HEIGHT = 0;
    /**
     * The 1.0 default leaves sizes unchanged when scaled by it before the real density is stored.
     */
    public static float DESITY = 1.0f;

    // 文件模块
    public static Map<String, String> mModuleMap = null;

    // 数据库
    public static String DATABASE_NAME = "basehz.db";
    /**
     * The name and version are read wherever the database is opened; changing them changes which
     * database is used.
     */
    public static int DATABASE_VERSION = 1;

    public static boolean IS_DEBUG = false;
    public static boolean CRASH_2_FILE = false;

    public static String AD_PATH = "";
    public static String FILE_PATH = "";
    /**
     * These paths start empty and must be filled before FileHelper.initModule or CrashHandler use
     * them.
     */
    public static String LOG_PATH = "";

    public static int MAIN_TYPE = 1;
    public static String PACKAGE_NAME = "";
    public static String APP_VERSION_CODE = "";
    public static String APP_VERSION_NAME = "";

    /**
     * Coordinates are kept as strings, "0" until a location is stored.
     */
    public static String LAT = "0";
    public static String LNG = "0";

    public static boolean IS_FIRST_OPEN = false;
    public static boolean IS_REVEIVE_NOTIFY = true;

    // 登录用户，TOKEN 为空表示未登录
    public static String SETTING_USER_ID = "";
    public static String SETTING_USER_NAME = "";
    public static String SETTING_USER_TOKEN = "";

    public static boolean RECOMMENDAPPS_OPEN = false;
    // 0、1、2 对应 13、16、19sp
    public static int CONTENT_TEXT_SIZE_LEVEL = 1;
}
