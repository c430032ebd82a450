/*
 * Stand-in for Google Maps' MapView (play-services-maps), which cannot be had here without AndroidX.
 * An empty FrameLayout holding a GoogleMap that draws nothing, so the lifecycle calls the hosting
 * fragment passes on have nothing to start, stop or save.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final GoogleMap map = new GoogleMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Calls back through the main looper, as the real map does once it is ready. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
