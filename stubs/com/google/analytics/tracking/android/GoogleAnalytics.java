/*
 * Stand-in for Google Analytics v2's GoogleAnalytics, written for this project (see README.md):
 * nothing is sent off the machine; its trackers write each event to the app's log.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	public static GoogleAnalytics getInstance(Context context) {
		// Returns a new object each call, unlike the library's singleton.
		return new GoogleAnalytics();
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
