/*
 * Stand-in for Google Analytics v3's Tracker, which no registry serves: a sent hit is logged
 * under the tag "GAV3" with its tracking id, and goes nowhere else.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.i("GAV3", "Sending hit to " + trackingId + ": " + params);
	}
}
