package com.applovin.apps.privacy.stubs;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services advertising-ID service: a Robolectric shadow of
 * AdvertisingIdClient, registered in robolectric.properties. It answers the ID and the
 * limit-ad-tracking switch from the settings device.advertising.id and device.limit.ad.tracking
 * (system properties); with no ID set it fails as the real client does without Play services.
 */
@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
  @Implementation
  public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
    final String id = System.getProperty("device.advertising.id");
    if (id == null) {
      throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
    }
    return new AdvertisingIdClient.Info(id, Boolean.getBoolean("device.limit.ad.tracking"));
  }
}
