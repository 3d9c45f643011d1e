/*
 * Toast helper that narrows any duration to long or short and prepares a Looper first, so it can
 * be called from a thread that has none.
 */
package com.zenbefen.android.library.basehz.component;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class CustomToast {

    /**
     * duration 为 LENGTH_LONG 时长显示，其余按短显示；可在工作线程调用。
     */
    public static Toast makeText(Context c, CharSequence text, int duration) {
        if (Looper.myLooper() == null) {
            // Toast.makeText needs a Looper on the calling thread; prepare is called only when
            // none exists, because calling it twice on one thread throws.
            Looper.prepare();
        }
        return Toast.makeText(c, text,
                duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context c, int resId, int duration) {
        // The resource id is turned into text and passed to the CharSequence overload, so the same
        // duration rule applies.
        return makeText(c, c.getResources().getText(resId), duration);
    }
}
