/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps), which cannot be had here
 * without AndroidX.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image, 0);
	}

	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor(null, 0);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(null, hue);
	}
}
