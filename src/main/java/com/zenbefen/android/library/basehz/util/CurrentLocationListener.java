/*
 * Callback base for location results whose methods all do nothing by default, so subclasses
 * override only the events they need.
 */
package com.zenbefen.android.library.basehz.util;

import java.util.List;

public abstract class CurrentLocationListener {

    public void onReceiveLocationSuccess(String latitude, String longitude) {

    }

    public void onReceiveLocationFail() {

    }

    /**
     * @param detail 位置详细信息
     */
    public void onGetAccurateLocation(List<String> detail, String address) {

    }
}
