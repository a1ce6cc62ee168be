package com.global;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.PaptapApi;

public class LocationService extends Service
{
    /**
     * Created once in onCreate and used again in onDestroy to remove the listeners.
     */
    private LocationManager locationManager = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.e("BOOMBOOMTESTGPS", "onStartCommand");
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onCreate()
    {
        Log.e("BOOMBOOMTESTGPS", "onCreate");
        // started with startForegroundService from API 26 on, so it shows its notification in time
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("location_channel", "location_channel", NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new NotificationCompat.Builder(this, "location_channel").setSmallIcon(R.drawable.push_icon)
                    .setContentTitle(getString(R.string.app_name)).build());
        }
        initializeLocationManager();
        try {
            // Updates arrive at most every 60000 ms (one minute) and after moving at least 10 m;
            // listeners[1] is the network listener.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 60000, 10,
                    listeners[1]);
        } catch (SecurityException ex) {
            Log.i("BOOMBOOMTESTGPS", "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d("BOOMBOOMTESTGPS", "network provider does not exist, " + ex.getMessage());
        }
        try {
            // listeners[0] is the GPS listener; the array order must match the providers requested
            // here.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 60000, 10,
                    listeners[0]);
        } catch (SecurityException ex) {
            Log.i("BOOMBOOMTESTGPS", "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d("BOOMBOOMTESTGPS", "gps provider does not exist " + ex.getMessage());
        }
    }
	@Override
	public void onDestroy() {
		Log.e("BOOMBOOMTESTGPS", "onDestroy");
		super.onDestroy();
		if (locationManager != null) {
            for (int i = 0; i < listeners.length; i++) {
                try {
					// If neither location permission is held, removal stops for all remaining
					// listeners.
					if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)&&
							(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
						Log.i("BOOMBOOMTESTGPS", "fail to remove location listners, ignore");
						break;
					}
                    locationManager.removeUpdates(listeners[i]);

                } catch (Exception ex) {
                    Log.i("BOOMBOOMTESTGPS", "fail to remove location listners, ignore", ex);
                }
            }
        }
	}

    /**
     * Keeps one Location per provider and sends each fix to the server.
     */
    private class LocationListenerImpl implements LocationListener
    {
        Location lastLocation;
        public LocationListenerImpl(String providerName)
        {
            Log.e("BOOMBOOMTESTGPS", "LocationListener " + providerName);
            lastLocation = new Location(providerName);
        }

        @Override
        public void onLocationChanged(Location location) {

            Log.e("BOOMBOOMTESTGPS", "onLocationChanged: " + location);
            // The listener copies the fix into its own Location, and the upload thread reads that
            // copy; a newer fix may replace the values before the thread runs.
            lastLocation.set(location);
            // Without a network connection the fix is dropped, not queued.
            if (AppUtils.isNetworkConnected(getApplicationContext())) {
                new Thread(new Runnable() {
                    @Override
                    @SuppressLint("FloatMath")
                    public void run() {
                        Log.e("BOOMBOOMTESTGPS", "onLocationChangedAPI: " + lastLocation);
                        try {
                            PaptapApi.setCustLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), getApplicationContext());
                        } catch (Exception e) {
                            Log.e("BOOMBOOMTESTGPS", "onLocationChangedError: " + e.getMessage());
                        }

                    }
                }).start();
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            Log.e("BOOMBOOMTESTGPS", "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            Log.e("BOOMBOOMTESTGPS", "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Log.e("BOOMBOOMTESTGPS", "onStatusChanged: " + provider);
        }
    }

    /**
     * Index 0 is GPS and index 1 is network; the indexes are used in onCreate and onDestroy.
     */
    LocationListenerImpl[] listeners = new LocationListenerImpl[] {
            new LocationListenerImpl(LocationManager.GPS_PROVIDER),
           new LocationListenerImpl(LocationManager.NETWORK_PROVIDER)
    };

    private void initializeLocationManager()
    {
		Log.e("BOOMBOOMTESTGPS", "initializeLocationManager");
		if (locationManager == null) {
			locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		}
    }

	@Override
	public IBinder onBind(Intent intent)
	{
		// The service is started only, never bound.
		return null;
	}
}
