/*
 * Stand-in for the Baidu map SDK (called members only): init succeeds, then reports through
 * onGetPermissionState(300) that the key is refused, as Baidu does for a key it does not know.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context c) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        listener.onGetPermissionState(300);
        return true;
    }

    public void destroy() {
    }
}
