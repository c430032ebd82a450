/*
 * Stand-in for Google Maps' CameraUpdateFactory (play-services-maps), which cannot be had here without
 * AndroidX.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Builds camera moves from the current position and view size; newLatLngBounds fits the bounds
 * with a linear degree scale, where Google Maps fits them in its Mercator projection, so the zooms
 * differ away from the equator.
 */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	private static CameraUpdate zoomBy(final float amount) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(current.target, current.zoom + amount);
			}
		};
	}

	public static CameraUpdate zoomIn() {
		return zoomBy(1);
	}

	public static CameraUpdate zoomOut() {
		return zoomBy(-1);
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return position;
			}
		};
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return newCameraPosition(new CameraPosition(target, zoom));
	}

	/** The bounds' centre at the greatest zoom that shows them whole inside the padding (in pixels). */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				if (width == 0 || height == 0)
					throw new IllegalStateException("Map size is 0: the map view is not laid out yet");
				double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
				double lonSpan = bounds.northeast.longitude - bounds.southwest.longitude;
				double scale = Math.min((width - 2 * padding) / lonSpan, (height - 2 * padding) / latSpan);
				LatLng centre = new LatLng(bounds.southwest.latitude + latSpan / 2, bounds.southwest.longitude + lonSpan / 2);
				return new CameraPosition(centre, (float) (Math.log(scale / Projection.pixelsPerDegree(0)) / Math.log(2)));
			}
		};
	}
}
