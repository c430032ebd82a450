/*
 * Stand-in for Google Maps' Projection (play-services-maps), which cannot be had here without AndroidX.
 * A simple linear projection of the camera position onto the map view: 256 pixels span 360 degrees
 * at zoom 0, twice as many at each zoom level, the camera target at the view's centre.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	static double pixelsPerDegree(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	public Point toScreenLocation(LatLng location) {
		double scale = pixelsPerDegree(camera.zoom);
		return new Point((int) Math.round(width / 2.0 + (location.longitude - camera.target.longitude) * scale),
				(int) Math.round(height / 2.0 - (location.latitude - camera.target.latitude) * scale));
	}

	public LatLng fromScreenLocation(Point point) {
		double scale = pixelsPerDegree(camera.zoom);
		return new LatLng(camera.target.latitude - (point.y - height / 2.0) / scale,
				camera.target.longitude + (point.x - width / 2.0) / scale);
	}
}
