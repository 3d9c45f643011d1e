/*
 * Loads the raw resource properties file and copies its entries into the global Variable and
 * Constants fields, such as API_HOST, APP_KEY and APP_ID, which Util.getUrl reads. It also records
 * the package name and version from the PackageManager and builds file and log paths under
 * external storage. It must run before any code that reads those fields, and the stream is closed
 * on every path.
 */
package com.zenbefen.android.library.basehz.util;

import android.content.Context;
import android.os.Environment;

import com.zenbefen.android.library.basehz.R;
import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.constant.Constants;
import com.zenbefen.android.library.basehz.file.SharedPreferenceService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SystemPropertyUtil {

    // get config value
    public static void initSystemProperties(Context c, SharedPreferenceService sf) {
        if (null == sf) {
            sf = SharedPreferenceService.getInstance(c);
        }
        InputStream is = c.getResources().openRawResource(R.raw.system);
        Properties properties = new Properties();
        try {
            // An IOException here skips every assignment below and leaves all of these fields at
            // their previous values.
            properties.load(is);

            // log
            Variable.IS_DEBUG = false;
            // The line just above forces IS_DEBUG to false whatever the file says, so Util.i stays
            // silent; crash-to-file comes from crash2file and defaults to false.
            Variable.CRASH_2_FILE = Boolean.parseBoolean(properties
                    .getProperty("crash2file", "false"));

            // A missing dbversion defaults to 1. A non-numeric value throws NumberFormatException,
            // which the IOException catch does not handle, so it reaches the caller after the
            // finally closes the stream.
            Variable.DATABASE_VERSION = Integer.parseInt(properties
                    .getProperty("dbversion", "1"));

            // 数据库名称
            Variable.DATABASE_NAME = properties
                    .getProperty("dbname");

            // filePath
            try {
                // filepath is appended directly to the storage root, so it needs its own leading
                // separator. For example, "/app" gives root + "/app", and a missing key appends
                // the text "null".
                Variable.FILE_PATH = Environment
                        .getExternalStorageDirectory().toString()
                        + properties.getProperty("filepath");
                Variable.LOG_PATH = Environment
                        .getExternalStorageDirectory().toString()
                        + properties.getProperty("logpath");
            } catch (Exception e) {
                if (null != e) {
                    // A path failure is only logged, and reading continues with the fields below.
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
            Variable.APP_VERSION_CODE = String.valueOf(Util.getVersionCode(c));

            // 版本名称
            Variable.APP_VERSION_NAME = Util.getVersionName(c);

            // host
            Constants.API_HOST = properties.getProperty("apihost");

            // Util.getUrl appends these two values to every request URL it builds.
            Constants.APP_KEY = properties.getProperty("appkey");
            Constants.APP_ID = properties.getProperty("appid");

            // share platform constant value
            Constants.SINA_SUNSUMER_KEY = properties
                    .getProperty("sina_sonsumer_key");
            // These share-platform keys and redirect URLs are read without a default, so an absent
            // key leaves the constant null.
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
            // Only the message is logged, and any field not yet assigned keeps its previous value.
            Util.e(e.getMessage());
        } finally {
            // closeStream swallows errors from close, so closing cannot replace the outcome above.
            Util.closeStream(is);
        }
    }
}
