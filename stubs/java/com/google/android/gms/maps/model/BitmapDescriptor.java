/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps), which cannot be had here without
 * AndroidX: a marker's image, either a bitmap or the default marker in a hue.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final Bitmap bitmap;
	final float hue;

	BitmapDescriptor(Bitmap bitmap, float hue) {
		this.bitmap = bitmap;
		this.hue = hue;
	}
}
