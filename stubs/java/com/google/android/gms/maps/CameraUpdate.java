/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps), which cannot be had here without
 * AndroidX: a move of the camera, made by CameraUpdateFactory and applied by GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	CameraUpdate() {
	}

	/** The camera position after the move, from the current one and the map view's size. */
	abstract CameraPosition apply(CameraPosition current, int width, int height);
}
