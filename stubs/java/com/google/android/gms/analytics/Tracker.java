/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics), whose implementation is not served
 * here: it keeps each hit it is given, with the tracking id and the current screen name added, instead
 * of sending it.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
	private final String trackingId;
	private String screenName;
	private final List<Map<String, String>> sentHits = new ArrayList<>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(params);
		hit.put("&tid", trackingId);
		if (screenName != null)
			hit.put("&cd", screenName);
		sentHits.add(hit);
	}

	/** The hits sent so far, oldest first, for tests. */
	public List<Map<String, String>> getSentHits() {
		return sentHits;
	}
}
