/*
 * Stand-in for Google Play services' FusedLocationProviderApi (play-services-location), which needs the
 * Google Play services app. It hands on to Android's LocationManager: the GPS provider for
 * PRIORITY_HIGH_ACCURACY, the network provider otherwise.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

	FusedLocationProviderApi() {
	}

	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Never checks that the client is connected, unlike the library, which throws
	 * IllegalStateException for a GoogleApiClient that is not connected yet. It also returns
	 * nothing where the library returns a PendingResult.
	 */
	public void requestLocationUpdates(final GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(client, listener);
		String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		android.location.LocationListener forward = new android.location.LocationListener() {
			private int delivered;

			@Override
			public void onLocationChanged(Location location) {
				if (++delivered >= request.numUpdates)
					removeLocationUpdates(client, listener);
				listener.onLocationChanged(location);
			}
		};
		registered.put(listener, forward);
		locationManager(client).requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
		if (request.expirationDuration != Long.MAX_VALUE) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (registered.get(listener) == forward)
						removeLocationUpdates(client, listener);
				}
			}, request.expirationDuration);
		}
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forward = registered.remove(listener);
		if (forward != null)
			locationManager(client).removeUpdates(forward);
	}

	/** The newer of the GPS and network providers' last fixes, or null when neither has one. */
	public Location getLastLocation(GoogleApiClient client) {
		Location gps = locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location network = locationManager(client).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (gps == null || (network != null && network.getTime() > gps.getTime()))
			return network;
		return gps;
	}
}
