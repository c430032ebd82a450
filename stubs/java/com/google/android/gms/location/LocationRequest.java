/*
 * Stand-in for Google Play services' LocationRequest (play-services-location), which needs the Google
 * Play services app: what FusedLocationProviderApi asks of Android's LocationManager.
 */
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	long interval = 60 * 60 * 1000L;
	int numUpdates = Integer.MAX_VALUE;
	long expirationDuration = Long.MAX_VALUE;

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	/** LocationManager hands fixes on at the interval, never faster, so this changes nothing here. */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setNumUpdates(int numUpdates) {
		this.numUpdates = numUpdates;
		return this;
	}

	/** Fixes are handed on as they come, never held back for a batch, so this changes nothing here. */
	public LocationRequest setMaxWaitTime(long millis) {
		return this;
	}

	public LocationRequest setExpirationDuration(long millis) {
		this.expirationDuration = millis;
		return this;
	}
}
