/*
 * Static helpers shared by the library: building request URLs from the Constants that
 * SystemPropertyUtil sets, connectivity and device identifiers, logging with and without a debug
 * gate, version lookups, bitmap decoding, and a cache in a FinalDb table. For the cache, save
 * deletes the url's row and then inserts a fresh bean through reflection, and find returns the
 * first match. The identifier getters turn null results or errors into empty strings.
 */
package com.zenbefen.android.library.basehz.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.constant.Constants;

import java.io.Closeable;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class Util {

    /**
     * Default tag used by the one-argument i and e.
     */
    private static final String TAG = "basehz";

    /**
     * 接口地址：API_HOST + path + appkey/appid + 参数。path 可不带 "?"、以 "?" 结尾或已带参数，
     * appkey 紧跟调用者自己的参数；参数值由调用者自行编码。
     */
    public static String getUrl(String path, Map<String, String> params) {
        // path is appended right after API_HOST, so it must supply any separator. For example,
        // "list" gives host + "list?appkey=...", and "list?x=1" gives host +
        // "list?x=1&appkey=...".
        StringBuilder sb = new StringBuilder(Constants.API_HOST).append(path);
        if (path.indexOf('?') < 0) {
            sb.append('?');
        } else if (!path.endsWith("?")) {
            sb.append('&');
        }
        sb.append("appkey=").append(Constants.APP_KEY).append("&appid=").append(Constants.APP_ID);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys and values are added unencoded, in the map's iteration order, and a null
                // value appears as the text "null".
                sb.append('&').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sb.toString();
    }

    public static boolean isConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as not
        // connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String enCodeUtf8(String s) throws UnsupportedEncodingException {
        // null becomes an empty string; URLEncoder uses form encoding, so a space becomes +.
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }

    /**
     * 服务器图片的 w×h 缩略图地址；服务器按原图返回，因此地址不变。
     */
    public static String getImageUrlByWidthHeight(String url, int w, int h) {
        return url == null ? "" : url;
    }

    /**
     * 取出 url 对应的缓存行（DBListBean / DBDetailBean），没有时返回 null。
     */
    public static Object find(FinalDb fdb, Class<?> clazz, String url) {
        if (fdb == null || TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // clazz must map to a FinalDb table with a url column, and any query error is logged
            // and treated as a cache miss.
            List<?> list = fdb.findAllByWhere(clazz, "url=?", url);
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            e("find cache error : " + e);
            return null;
        }
    }

    /**
     * 每个 url 只保留一行缓存，保存时间为毫秒字符串。
     */
    public static void save(FinalDb fdb, Class<?> clazz, String data, String url) {
        if (fdb == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // Deleting first keeps rows written here unique per url, so find's first match is the
            // latest save.
            fdb.deleteByWhere(clazz, "url=?", url);
            // clazz needs a public no-argument constructor and public setUrl, setData and
            // setSave_time methods that take a String. If any is absent, the error is logged after
            // the old row has already been deleted.
            Object bean = clazz.newInstance();
            clazz.getMethod("setUrl", String.class).invoke(bean, url);
            clazz.getMethod("setData", String.class).invoke(bean, data);
            clazz.getMethod("setSave_time", String.class).invoke(bean, String.valueOf(System.currentTimeMillis()));
            fdb.save(bean);
        } catch (Exception e) {
            e("save cache error : " + e);
        }
    }

    public static boolean isEmpty(String s) {
        // The literal text "null" also counts as empty.
        return TextUtils.isEmpty(s) || "null".equals(s);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        // Info logs depend on IS_DEBUG, which SystemPropertyUtil sets to false; the error logs
        // below print unconditionally.
        if (Variable.IS_DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before logging.
        Log.e(tag, String.valueOf(msg));
    }

    public static void closeStream(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    public static String convertTime(long millis) {
        // A new formatter is built on each call, using the device's default locale and time zone,
        // because SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    public static String getVersionName(Context context) {
        try {

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);

            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

            // SystemPropertyUtil stores this text as Variable.APP_VERSION_NAME when the lookup
            // fails.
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

            // SystemPropertyUtil stores this as the string "-1" in Variable.APP_VERSION_CODE.
            return -1;

        }

    }

    public static String getDebug() {
        return Variable.IS_DEBUG ? "1" : "0";
    }

    public static String getSystem() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getProgramName(Context c) {
        return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();
    }

    public static String getTypes() {
        return Build.MODEL;
    }

    public static String getDeviceToken(Context c) {
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getIMEI(Context c) {
        try {
            // A missing phone-state permission throws SecurityException and a null
            // TelephonyManager throws NullPointerException, and both cases give an empty string.
            return emptyIfNull(telephony(c).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getICCID(Context c) {
        try {
            return emptyIfNull(telephony(c).getSimSerialNumber());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneNum(Context c) {
        try {
            // A leading plus is removed, so "+12345" becomes "12345".
            return emptyIfNull(telephony(c).getLine1Number()).replace("+", "");
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context c) {
        return (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    public static Bitmap getBackgroundResouceBitMap(Context context, int resId) {
        // 获取资源图片
        return getBackgroundResouceBitMap(context.getResources().openRawResource(resId));
    }

    public static Bitmap getBackgroundResouceBitMap(InputStream is) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and drops alpha, so a 1000×1000 image takes 2,000,000
        // bytes instead of 4,000,000.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        return BitmapFactory.decodeStream(is, null, opt);
    }
}
