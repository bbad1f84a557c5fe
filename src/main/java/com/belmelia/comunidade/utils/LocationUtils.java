/*
 * Starts continuous location updates, requests one-shot fixes and stops updates through
 * LocationManager. Each request is posted to a Handler and runs later on the calling thread's
 * looper. A static flag records whether updates were last started or stopped, and it changes only
 * after the matching call returns without throwing.
 */
package com.belmelia.comunidade.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

public class LocationUtils {

	/**
	 * Set true after a successful start or single request and false only after removeUpdates;
	 * isLocationActive reads it.
	 */
	private static boolean locationActive;

	public static void startLocationUpdates(final Context context, final LocationListener listener){
		// new Handler() binds to the calling thread's looper, so the caller needs a looper thread.
		// The request has not run yet when the method returns.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if (locationManager != null) {
					try {
						// GPS with a 1000 ms minimum interval and 0 m minimum distance. There is
						// no permission check here; an exception is printed and the flag stays
						// unchanged.
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								1000,
								0, listener);
						locationActive = true;
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}

	public static void startLocationSingleUpdate(final Context context, final LocationListener listener){
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					if (locationManager != null) {
						// Both fine and coarse permission must be granted, or nothing is requested
						// and the flag is unchanged. Asking two providers means the listener can
						// receive two fixes.
						if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
								PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
								Manifest.permission.ACCESS_COARSE_LOCATION) ==
								PackageManager.PERMISSION_GRANTED) {
							locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, null);
							locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null);
							locationActive = true;
						}
					}

				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	public static void stopLocationUpdates(final Context context, final LocationListener listener){
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					if (locationManager != null) {
						// Returns early only when both permissions are denied, and the flag then
						// stays as it was.
						if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
								PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
								Manifest.permission.ACCESS_COARSE_LOCATION) !=
								PackageManager.PERMISSION_GRANTED) return;
						locationManager.removeUpdates(listener);
						locationActive = false;
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	public static boolean isLocationActive(){
		return locationActive;
	}

	/**
	 * Runs synchronously and reports whether the GPS provider is enabled, not whether updates are
	 * running.
	 */
	public static boolean isGPSProviderActive(Context context){
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager==null) return false;
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

}
