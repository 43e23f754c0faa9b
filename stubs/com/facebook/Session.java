/*
 * Stand-in for the Facebook SDK's Session, written for this project (see README.md); the sign-in
 * service itself is not rebuilt. A sign-in or a publish-permission request starts an activity for
 * result: the sign-in dialog is the host's part. Its answer, handed on to onActivityResult, opens
 * the session (OPENED) or adds the permissions asked for (OPENED_TOKEN_UPDATED); a cancelled answer
 * brings FacebookOperationCanceledException, any other FacebookAuthorizationException. The status
 * callbacks hear of each change on the main thread, once the activity is back.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private final Activity activity;
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}
	}

	/** The request code and action of the sign-in dialog; its extra lists the permissions asked for. */
	public static final int REQUEST_CODE = 0xface;
	public static final String ACTION_SIGN_IN = "com.facebook.SIGN_IN";
	public static final String EXTRA_PERMISSIONS = "permissions";

	private static Session activeSession;

	final Context context;
	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private ArrayList<String> asked;

	public Session(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Takes an Activity, unlike the SDK's openForRead, which takes an OpenRequest; the state also
	 * stays CREATED until the answer comes, where the SDK moves to OPENING.
	 */
	public void openForRead(Activity activity) {
		ask(activity, new ArrayList<String>());
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		ask(request.activity, request.permissions);
	}

	private void ask(Activity activity, List<String> wanted) {
		asked = new ArrayList<String>(wanted);
		Intent intent = new Intent(ACTION_SIGN_IN);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, asked);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Only the permission list is cleared; this stub keeps no token or token cache as the SDK
	 * does.
	 */
	public void closeAndClearTokenInformation() {
		permissions.clear();
		change(SessionState.CLOSED, null);
	}

	/**
	 * Takes the answer of the sign-in dialog; returns false for any other answer.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || asked == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			permissions.addAll(asked);
			change(isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A refused or cancelled sign-in keeps the state as it was, where the SDK moves a
			// failed opening to CLOSED_LOGIN_FAILED.
			change(state, new FacebookOperationCanceledException("Sign-in cancelled"));
		} else {
			change(state, new FacebookAuthorizationException("Sign-in refused"));
		}
		asked = null;
		return true;
	}

	private void change(final SessionState newState, final Exception exception) {
		state = newState;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}
}
