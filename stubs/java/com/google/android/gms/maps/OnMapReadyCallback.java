/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps), which cannot be had here without
 * AndroidX.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
