// Stand-in for Google Play services, which answers AdvertisingIdClient on a phone: a Robolectric
// shadow, registered in robolectric.properties, that answers one random ID a run and limit ad
// tracking off.
package com.cocos.stubs;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
    private static final String AD_ID = UUID.randomUUID().toString();

    /**
     * Play services throws when called on the main thread; this never throws.
     */
    @Implementation
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info(AD_ID, false);
    }
}
