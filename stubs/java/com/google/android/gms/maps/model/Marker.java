/*
 * Stand-in for Google Maps' Marker (play-services-maps), which cannot be had here without AndroidX:
 * a marker that GoogleMap.addMarker put in the map's list of markers.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> map;
	private LatLng position;
	private final String title;
	private final String snippet;
	private BitmapDescriptor icon;
	private float zIndex;
	private boolean visible = true;

	/** Made by GoogleMap.addMarker; remove() takes the marker out of the map's list. */
	public Marker(List<Marker> map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public void remove() {
		map.remove(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
