package com.zenbefen.android.hzhelp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.constant.Constants;
import com.zenbefen.android.library.basehz.file.FileHelper;
import com.zenbefen.android.library.basehz.file.SharedPreferenceService;
import com.zenbefen.android.library.basehz.util.ScreenUtil;
import com.zenbefen.android.library.basehz.util.SystemPropertyUtil;
import com.zenbefen.android.library.basehz.util.Util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class InitUtil {
    public static void init(Context c) {
        // Set first because it does not depend on the preferences or properties steps.
        Variable.AD_PATH = c.getDir("ad", Context.MODE_PRIVATE).getAbsolutePath()
                + "/";

        // 准备
        SharedPreferenceService sf = SharedPreferenceService.getInstance(c);

        // 系统属性
        SystemPropertyUtil.initSystemProperties(c, sf);

        // 屏幕属性
        ScreenUtil.initScreenProperties(c);

        // 文件模块初始化
        FileHelper.initModule(c);

        // 如果版本是第一次启动则
        initAppUpdate(c, sf);

        // 初始化，统计安装激活数
        initMobile_client(c, sf);
    }

    /**
     * Reports each launch with a running count of calls kept in preferences under "insta".
     */
    public static void initMobile_client(Context c, SharedPreferenceService sf) {
        int insta = sf.get("insta", 0);

        Map<String, String> map = new HashMap<String, String>();

        // If encoding fails, system and program_name are left out of the request and the rest is
        // still sent.
        try {
            map.put("system",
                    Util.enCodeUtf8(Util.getSystem()));
            map.put("program_name",
                    Util.enCodeUtf8(Util.getProgramName(c)));
        } catch (Exception e) {
        }

        map.put("types", Util.getTypes());
        map.put("debug",
                Util.getDebug());
        map.put("program_version",
                Util.getVersionName(c));

        map.put("device_token", Util.getDeviceToken(c));
        map.put("long", Variable.LNG);
        map.put("lat", Variable.LAT);
        map.put("imei", Util.getIMEI(c));
        map.put("iccid", Util.getICCID(c));
        // Example: stored 0 on first launch, so "1" is sent and 1 is saved.
        insta++;
        map.put("insta", String.valueOf(insta));
        map.put("phone_num", Util.getPhoneNum(c));
        map.put("umeng_channel", c.getResources().getString(R.string.umeng_channel));

        try {
            String url = Util.getUrl("mobile_client.php", map);

            FinalHttp fh = new FinalHttp();
            // fh.get is asynchronous; the count below is saved whether or not the request later
            // succeeds.
            fh.get(url, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Util.i("初始化mobili_client success : " + t);
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    Util.e("初始化mobili_client error : " + strMsg);
                }
            });

            // Skipped only if building the URL or starting the request throws, so the next launch
            // resends the same count.
            sf.put("insta", insta);

        } catch (Exception e) {
            Util.e("初始化mobili_client error : " + e);
        }
    }

    /**
     * 进行版本升级的相关设置
     */
    public static void initAppUpdate(Context c, SharedPreferenceService sf) {
        // 是否第一次启动
        String versionName = sf.get("APP_VERSION_NAME", "0.0.0");
        if (!versionName.equals(Variable.APP_VERSION_NAME)) {
            Variable.IS_FIRST_OPEN = true;
            sf.put("APP_VERSION_NAME", Variable.APP_VERSION_NAME);
        } else {
            Variable.IS_FIRST_OPEN = false;
        }
    }

    /**
     * 获取屏幕尺寸
     */
    public static void initScreenProperties(Context c) {
        try {
            // c must be an Activity. For any other Context the cast throws, the error is printed,
            // and DESITY, WIDTH and HEIGHT keep their previous values.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) c).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            Variable.DESITY = dm.density;
            Variable.WIDTH = dm.widthPixels;
            Variable.HEIGHT = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取R.raw中的资源，返回一个List
     */
    private static List<String> getRawString(Context c, int id) {
        List<String> result = new ArrayList<String>();

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            is = c.getResources().openRawResource(id);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                result.add(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            Util.closeStream(br);
            Util.closeStream(isr);
            Util.closeStream(is);
        }

        return result;
    }

    // get config value
    public static void initSystemProperties(Context c, SharedPreferenceService sf) {
        // A null sf is replaced with the shared instance.
        if (null == sf) {
            sf = SharedPreferenceService.getInstance(c);
        }
        InputStream is = c.getResources().openRawResource(R.raw.system);
        Properties properties = new Properties();
        try {
            // Properties.load reads the stream as ISO-8859-1, so non-Latin values in the raw file
            // must be escaped.
            properties.load(is);

            // log
            Variable.IS_DEBUG = false;
            Variable.CRASH_2_FILE = Boolean.parseBoolean(properties
                    .getProperty("crash2file", "false"));

            // A non-numeric dbversion or maintype throws NumberFormatException, which is not
            // caught here; the finally block still closes the stream.
            Variable.DATABASE_VERSION = Integer.parseInt(properties
                    .getProperty("dbversion", "1"));

            // 数据库名称
            Variable.DATABASE_NAME = properties
                    .getProperty("dbname");

            // filePath
            try {
                // This has its own catch, so a storage lookup failure does not stop the remaining
                // fields from being set.
                Variable.FILE_PATH = Environment
                        .getExternalStorageDirectory().toString()
                        + properties.getProperty("filepath");
                Variable.LOG_PATH = Environment
                        .getExternalStorageDirectory().toString()
                        + properties.getProperty("logpath");
            } catch (Exception e) {
                if (null != e) {
                    Util.e("init", "init Variable.FILE_PAH," +
                            "LOG_PAHT error ： " + e.getMessage());
                }
            }

            // 主要模块属性分类
            Variable.MAIN_TYPE = Integer.parseInt(properties
                    .getProperty("maintype", "1"));

            // 获取包名
            Variable.PACKAGE_NAME = c.getPackageName();

            // 版本编号
            Variable.APP_VERSION_CODE = String.valueOf(getVersionCode(c));

            // 版本名称
            Variable.APP_VERSION_NAME = getVersionName(c);

            // host
            Constants.API_HOST = properties.getProperty("apihost");

            Constants.APP_KEY = properties.getProperty("appkey");
            Constants.APP_ID = properties.getProperty("appid");

            // share platform constant value
            Constants.SINA_SUNSUMER_KEY = properties
                    .getProperty("sina_sonsumer_key");
            Constants.SINA_REDIRECT_URL = properties
                    .getProperty("sina_redirect_url");

            Constants.TENCENT_SUNSUMER_KEY = properties
                    .getProperty("tencent_sonsumer_key");
            Constants.TENCENT_REDIRECT_URL = properties
                    .getProperty("tencent_redirect_url");
            Constants.TENCENT_APP_SECRET = properties
                    .getProperty("tencent_app_secret");

            Constants.WEIXIN_APP_ID = properties.getProperty("weixin_app_id");
            Constants.RENREN_API_KEY = properties.getProperty("renren_app_key");
            Constants.RENREN_SECRET_KEY = properties
                    .getProperty("renren_secert_key");
            Constants.RENREN_APP_ID = properties.getProperty("renren_app_id");

            Constants.TENCENT_ZONE_APP_ID = properties.getProperty("qq_zone_app_id");
            Constants.TENCENT_ZONE_APP_KEY = properties.getProperty("qq_zone_app_key");

        } catch (IOException e) {
            Util.e(e.getMessage());
        } finally {
            Util.closeStream(is);
        }
    }

    public static String getVersionName(Context context) {
        try {

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);

            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

            // Callers get "Unknown" instead of an exception when the package lookup fails.
            return "Unknown";

        }

    }

    public static int getVersionCode(Context context) {
        try {

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);

            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {

            // -1 marks a failed lookup; it becomes the string "-1" in APP_VERSION_CODE.
            return -1;

        }

    }

    // 获得简单时间戳
    public static String getRefrshTime(long currentTime) {
        // 0 means the data was never refreshed.
        if (currentTime == 0)
            return "从未";
        long cur_time = System.currentTimeMillis();
        long del = cur_time - currentTime;
        // Integer division truncates at each step. Examples: 59 s gives "刚刚", 90 min gives 1 hour,
        // 47 h gives 1 day.
        long ss = del / 1000;
        long uu = ss / 60;
        if (uu < 60) {
            String result;
            // A currentTime later than now gives a negative difference, which also lands here.
            if (uu < 1) {
                result = "刚刚";
            } else
                result = uu + " 分钟前";
            return result;
        }
        uu = uu / 60;
        if (uu < 24) {
            return uu + " 小时前";
        }

        uu = uu / 24;

        return uu + " 天前";
    }

}
