/*
 * Stand-in for the Facebook SDK's UiLifecycleHelper, written for this project (see README.md): it
 * keeps an active Session for the activity, hands the activity's results on to it, and lets the
 * activity's status callback hear of it while the activity is resumed.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		// Only makes a new Session when none is active; the SDK's helper first tries to restore
		// one from the saved bundle.
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
	}

	public void onResume() {
		Session.getActiveSession().addCallback(callback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
	}

	/** The active session lives as long as the app's process, so there is nothing to save. */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
		Session.getActiveSession().removeCallback(callback);
	}

	public void onDestroy() {
	}
}
