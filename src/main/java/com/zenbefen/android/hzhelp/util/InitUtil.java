/*
 * Runs the app's startup setup. init fills the ad directory path, loads shared preferences, and
 * initialises the system, screen and file helpers. It then decides whether this version is opening
 * for the first time and sends the install-count report, and these last two steps read and write
 * the same preference store. getRefrshTime formats how long ago a timestamp was.
 */
package com.zenbefen.android.hzhelp.util;

import android.content.Context;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.library.basehz.common.Variable;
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

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class InitUtil {
    public static void init(Context c) {
        // getDir creates the private "ad" directory if needed; the trailing slash lets callers
        // append file names directly.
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

    public static void initMobile_client(Context c, SharedPreferenceService sf) {
        // Count of reports, starting at 0; each call increments it and sends it as "insta".
        int insta = sf.get("insta", 0);

        Map<String, String> map = new HashMap<String, String>();

        // An encoding failure skips the remaining puts in this block, so program_name, or both
        // fields, may be absent from the request.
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
        // Coordinates are taken from the shared Variable fields as they stand at this point in
        // startup.
        map.put("long", Variable.LNG);
        map.put("lat", Variable.LAT);
        map.put("imei", Util.getIMEI(c));
        map.put("iccid", Util.getICCID(c));
        insta++;
        map.put("insta", String.valueOf(insta));
        map.put("phone_num", Util.getPhoneNum(c));
        map.put("umeng_channel", c.getResources().getString(R.string.umeng_channel));

        try {
            String url = Util.getUrl("mobile_client.php", map);

            FinalHttp fh = new FinalHttp();
            // The request runs asynchronously, and its result is only logged.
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

            // The counter is saved right after the request is queued, whatever the server replies.
            // If building the URL throws, it is not saved, and the next call sends the same
            // number.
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
        // A stored name different from the running one, including the default "0.0.0" on a fresh
        // install, marks a first open and records the current name, so later launches of the same
        // version read false.
        if (!versionName.equals(Variable.APP_VERSION_NAME)) {
            Variable.IS_FIRST_OPEN = true;
            sf.put("APP_VERSION_NAME", Variable.APP_VERSION_NAME);
        } else {
            Variable.IS_FIRST_OPEN = false;
        }
    }

    /**
     * 读取R.raw中的资源，返回一个List
     */
    private static List<String> getRawString(Context c, int id) {
        // Returns each line of the raw resource; on a read error, the lines read so far are
        // returned.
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
            // Runs in finally, so the streams are closed on every path, reader first.
            Util.closeStream(br);
            Util.closeStream(isr);
            Util.closeStream(is);
        }

        return result;
    }

    // 获得简单时间戳
    public static String getRefrshTime(long currentTime) {
        // Zero means never refreshed. Otherwise the elapsed milliseconds are truncated to minutes,
        // then hours, then days: 150000 ms gives 2 minutes, 7200000 ms gives 2 hours, and 90000000
        // ms gives 25 hours, hence 1 day. Under a minute, or a timestamp in the future, gives 刚刚.
        if (currentTime == 0)
            return "从未";
        long cur_time = System.currentTimeMillis();
        long del = cur_time - currentTime;
        long seconds = del / 1000;
        long space_time = seconds / 60;
        if (space_time < 60) {
            String result;
            if (space_time < 1) {
                result = "刚刚";
            } else
                result = space_time + " 分钟前";
            return result;
        }
        space_time = space_time / 60;
        if (space_time < 24) {
            return space_time + " 小时前";
        }

        space_time = space_time / 24;

        return space_time + " 天前";
    }

}
