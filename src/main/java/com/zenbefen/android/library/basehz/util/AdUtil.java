/*
 * Reads an ad configuration from a JSON string and caches it for later display. It reads the
 * nested "ad" then "before" object, stores the click link in shared preferences, and acts on the
 * "force" flag. When force is "1", it either clears the stored image and deletes the cached file,
 * or stores the force and time values and downloads the image. The image is written to AD_PATH as
 * ad.png. The two file helpers at the end carry out the existence check and the delete.
 */
package com.zenbefen.android.library.basehz.util;

import android.text.TextUtils;
import android.util.Log;

import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.file.SharedPreferenceService;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class AdUtil {

    public static void parseAd(String data) {

        // Null or empty input does nothing; any JSON error in the nested lookups is caught below
        // and only printed.
        if (!TextUtils.isEmpty(data)) {

            try {

                JSONObject dObj = new JSONObject(data);

                JSONObject adObj = null;

                if (dObj.has("ad")) {

                    adObj = dObj.getJSONObject("ad");
                }

                if (adObj != null) {

                    JSONObject beObj = null;

                    if (adObj.has("before")) {

                        beObj = adObj.getJSONObject("before");
                    }

                    if (beObj != null) {

                        JSONObject imgObj = null;

                        // An "image" value that is not an object is swallowed here, leaving adimg
                        // empty, which then counts as having no image.
                        try {

                            if (beObj.has("image")) {

                                imgObj = beObj.getJSONObject("image");
                            }
                        } catch (Exception e) {}

                        String adimg = "";

                        if (imgObj != null) {

                            // The four fields are joined with no separators, e.g. "h/" + "d/" +
                            // "p/" + "a.png" gives "h/d/p/a.png", so each part must carry its own
                            // slashes.
                            adimg = JsonUtil.parseJsonBykey(imgObj, "host") + JsonUtil.parseJsonBykey(imgObj, "dir") + JsonUtil.parseJsonBykey(imgObj, "filepath") + JsonUtil.parseJsonBykey(imgObj, "filename");
                        }

                        String adforce = JsonUtil.parseJsonBykey(beObj, "force");
                        String adtime = JsonUtil.parseJsonBykey(beObj, "time");
                        String link = JsonUtil.parseJsonBykey(beObj, "link");

                        // Besides empty text, the literal string "null" is also treated as no
                        // link.
                        if (!TextUtils.isEmpty(link) && !link.equals("null")) {
                        } else {
                            link = "";
                        }
                        final SharedPreferenceService sf = SharedPreferenceService.getInstance(Variable.mApplicationContext);
                        // AD_LINK is written on every parse that reaches a "before" object,
                        // whatever the force value is.
                        sf.put("AD_LINK", link);

                        // Only force "1" touches the image keys; any other value leaves AD_IMG,
                        // AD_FORCE and AD_TIME as they were.
                        if (TextUtils.equals(adforce, "1")) {

                            if (TextUtils.isEmpty(adimg)) {

                                // With force on but no image, the stored URL is cleared and the
                                // cached ad.png is removed.
                                sf.put("AD_IMG", "");
                                deleteFile(Variable.AD_PATH, "ad.png");
                            } else {

                                sf.put("AD_FORCE", adforce);
                                sf.put("AD_TIME", adtime);

                                final String f_adimg = adimg;
                                FinalHttp fh = new FinalHttp();
                                // The download runs asynchronously, so parseAd returns before the
                                // file exists; AD_IMG is set only on success, so a failed download
                                // keeps the previous value.
                                fh.download(f_adimg, Variable.AD_PATH + "ad" + ".png",
                                        new AjaxCallBack<File>() {

                                            @Override
                                            public void onLoading(long count, long current) {

                                            }

                                            @Override
                                            public void onSuccess(File t) {

                                                Log.i("final", "下载广告图成功");

                                                sf.put("AD_IMG", f_adimg);
                                            }

                                            @Override
                                            public void onFailure(Throwable t, String strMsg, String url) {

                                                super.onFailure(t, strMsg, url);
                                                Log.e("final", "下载广告图失败");
                                            }
                                        });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Path and name are joined by plain concatenation, so path must end with a separator; the
     * result is true only for an existing non-directory.
     */
    public static boolean fileExist(String path, String name) {

        File file = new File(path + name);
        return (file.exists() && !file.isDirectory());
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String path, String fileName) {

        // Returns false only when the file is missing; a delete that fails or throws still yields
        // true.
        try {

            if (!fileExist(path, fileName))
                return false;
            File delete = new File(path, fileName);
            delete.delete();
        } catch (Exception e) {
            Util.e("delete file error : " + e);
        }
        return true;
    }

}
