/*
 * Stand-in for the Baidu map SDK (called members only): init succeeds, then reports through
 * onGetPermissionState(300) that the key is refused, as Baidu does for a key it does not know.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int iError);

    void onGetPermissionState(int iError);
}
