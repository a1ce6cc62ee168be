/*
 * Looks up the device's advertising identifier on a background thread and reports it, or null, to
 * a callback on the main thread. fetchAdvertisingId creates a new AdvertisingIdTask for each call
 * and executes it. doInBackground runs fetchId, and onPostExecute passes the result through
 * deliverResult to the callback.
 */
package com.valravik.android.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlatformDependentUtils {

    public static interface AdvertisingIdCallback {
        void onAdvertisingIdReady(String advertisingId);
    }

    private static class AdvertisingIdTask extends
            AsyncTask<String, Void, String> {
        private Context context;
        private AdvertisingIdCallback callback;

        public AdvertisingIdTask(Context context,
                AdvertisingIdCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        protected String fetchId(String... urls) {
            String advertisingId = null;
            try {
                // Class.forName throws when the Play services classes are absent at runtime. That
                // lands in the catch below and yields null before the availability call is
                // reached.
                Class.forName("com.google.android.gms.common.GoogleApiAvailability");
                // 0 is the success result of the availability check
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                        context) == 0) {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // When the user has limited ad tracking, the id is withheld and null is
                    // returned, the same result as an unavailable service.
                    if (adInfo.isLimitAdTrackingEnabled()) {
                        return null;
                    }
                    advertisingId = adInfo.getId();
                }
            }
            catch (Exception e) {
                // Every failure, including one from the blocking getAdvertisingIdInfo call,
                // collapses to a debug line and a null id.
                PyzeLog.debug("Advertising ID cannot be accessed");
            }
            return advertisingId;
        }

        @Override
        protected String doInBackground(String... urls) {
            return fetchId(urls);
        }

        protected void deliverResult(String s) {
            super.onPostExecute(s);
            callback.onAdvertisingIdReady(s);
        }

        @Override
        protected void onPostExecute(String s) {
            deliverResult(s);
        }
    }; // end of AdvertisingIdTask

    public static void fetchAdvertisingId(Context context,
            AdvertisingIdCallback callback) {
        // fetchId ignores its arguments, so an empty array is passed.
        new PlatformDependentUtils.AdvertisingIdTask(context, callback)
                .execute(new String[0]);
    }

}
