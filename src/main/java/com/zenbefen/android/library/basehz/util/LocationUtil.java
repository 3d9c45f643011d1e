/*
 * Gets a device position for a callback and stores latitude and longitude as strings in the shared
 * Variable fields before it reports success. It first takes a cached fix from the enabled
 * providers, and only when none has one does it request a single network-provider update. Failure
 * is reported when the network provider is off, when that provider is disabled while waiting, or
 * when any exception is thrown.
 */
package com.zenbefen.android.library.basehz.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zenbefen.android.library.basehz.common.Variable;

/**
 * 通过系统定位服务取得当前位置，结果同时存入 Variable.LAT / LNG。
 */
public class LocationUtil {

    public static void getLocation(Context ctx, boolean flag, final CurrentLocationListener l) {
        try {
            final LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists enabled providers only, and the first one in list order
            // with a cached fix is used as is.
            for (String provider : lm.getProviders(true)) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null) {
                    onLocation(last, l);
                    return;
                }
            }
            if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                l.onReceiveLocationFail();
                return;
            }
            // Because of the main looper, the update and its callback arrive on the UI thread even
            // when getLocation is called from another thread.
            lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onLocation(location, l);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    l.onReceiveLocationFail();
                }
            }, Looper.getMainLooper());
        } catch (Exception e) {
            // This also covers the SecurityException thrown when location permission is missing.
            l.onReceiveLocationFail();
        }
    }

    private static void onLocation(Location location, CurrentLocationListener l) {
        // The values are stored before the listener runs, so other code reading Variable.LAT and
        // LNG sees the same strings that the listener receives.
        Variable.LAT = String.valueOf(location.getLatitude());
        Variable.LNG = String.valueOf(location.getLongitude());
        l.onReceiveLocationSuccess(Variable.LAT, Variable.LNG);
    }
}
