/*
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics), whose implementation is not
 * served here: it makes the trackers, which keep their hits instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
