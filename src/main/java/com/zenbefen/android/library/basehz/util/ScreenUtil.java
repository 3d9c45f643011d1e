/*
 * Copies the display density and the pixel width and height of an Activity's default display into
 * the shared Variable fields. A context that is not an Activity makes the cast fail; the exception
 * is only printed, and the earlier values stay.
 */
package com.zenbefen.android.library.basehz.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.zenbefen.android.library.basehz.common.Variable;

public class ScreenUtil {

    /**
     * 获取屏幕尺寸
     */
    public static void initScreenProperties(Context c) {
        try {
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
}
