/*
 * Stand-in for Google Play services' LocationServices (play-services-location), which needs the Google
 * Play services app. Its fused provider hands on to Android's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
	public static final Api API = new Api();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}
}
