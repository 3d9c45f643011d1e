/*
 * Stand-in for the Domob tracking SDK (called member only): activation tracking does nothing here.
 */
package cn.domob.android.track;

import android.content.Context;

public class DomobTracker {

    /**
     * Empty here. The real tracker reports the activation.
     */
    public static void trackActivation(Context c, String appId) {
    }
}
