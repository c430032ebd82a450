/*
 * Stand-in for Google Maps' UiSettings (play-services-maps), which cannot be had here without AndroidX.
 * The map draws no controls; the settings are only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControlsEnabled = true;
	private boolean mapToolbarEnabled = true;
	private boolean compassEnabled = true;
	private boolean myLocationButtonEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
