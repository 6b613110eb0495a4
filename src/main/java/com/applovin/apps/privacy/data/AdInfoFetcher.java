/*
 * Looks up the Google Play advertising ID and limit-ad-tracking flag off the main thread and
 * reports them through a callback. fetch starts an AsyncTask with the context, and doInBackground
 * queries AdvertisingIdClient. onPostExecute, which AsyncTask runs on the main thread, then hands
 * the callback an AdInfo or null.
 */
package com.applovin.apps.privacy.data;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdInfoFetcher {
  public static void fetch(Context context, AdInfoCallback callback) {
    new AdInfoTask(callback).execute(context);
  }

  public interface AdInfoCallback {
    void onAdInfo(AdInfo adInfo);
  }

  private static final class AdInfoTask extends AsyncTask<Context, Void, AdInfo> {
    private final AdInfoCallback callback;

    private AdInfoTask(AdInfoCallback callback) {
      this.callback = callback;
    }

    @Override
    protected AdInfo doInBackground(Context... params) {
      AdInfo adInfo = null;
      // Any Throwable from the lookup is swallowed and a null info is skipped, so in both cases
      // the callback receives null rather than an exception; callers must handle null.
      try {
        final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
        if (info != null) {
          adInfo = new AdInfo(info.isLimitAdTrackingEnabled(), info.getId());
        }
      } catch (Throwable t) {
        // no-op
      }
      return adInfo;
    }

    @Override
    protected void onPostExecute(AdInfo adInfo) {
      super.onPostExecute(adInfo);
      callback.onAdInfo(adInfo);
    }
  }

  public static class AdInfo {
    private final boolean adTrackingLimited;
    private final String advertisingId;

    private AdInfo(boolean adTrackingLimited, String advertisingId) {
      this.adTrackingLimited = adTrackingLimited;
      this.advertisingId = advertisingId;
    }

    public boolean isAdTrackingLimited() {
      return adTrackingLimited;
    }

    public String getAdvertisingId() {
      return advertisingId;
    }
  }
}
