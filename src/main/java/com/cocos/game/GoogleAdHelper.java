/*
 * Reads the device's Google advertising ID and limit-ad-tracking flag on a background thread, logs
 * both, and stores the ID in DeviceInfo.gAdId. The value appears there only later and is left
 * unchanged when the lookup fails.
 */
package com.cocos.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GoogleAdHelper {

    @SuppressLint("StaticFieldLeak")
    public static void getAdvertisingId(final Context context) {
        // A separate thread is needed because getAdvertisingIdInfo blocks and must not run on the
        // main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String adId = adInfo.getId();
                    boolean isLATEnabled = adInfo.isLimitAdTrackingEnabled();
                    Log.i("GoogleAdIdHelper","Advertising ID: "+adId);
                    Log.i("GoogleAdIdHelper","Limit Ad Tracking: "+isLATEnabled);

                    //强行赋值
                    DeviceInfo.gAdId = adId;

                } catch (Exception e) {
                    // Any failure, including missing Play services, is logged here and nothing is
                    // stored.
                    Log.e("GoogleAdIdHelper","Exception");
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
