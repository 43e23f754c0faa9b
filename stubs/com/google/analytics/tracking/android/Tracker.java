/*
 * Stand-in for Google Analytics v2's Tracker, written for this project (see README.md): each event
 * goes to the app's log under the tag "Tracker" instead of a server.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("Tracker", trackingId + " " + category + "/" + action + "/" + label + "/" + value);
	}
}
