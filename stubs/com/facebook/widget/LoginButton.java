/*
 * Stand-in for the Facebook SDK's LoginButton, written for this project (see README.md): a Button
 * that layouts inflate. While signed out a click signs in through the active Session, and once the
 * session opens, or when the button is set up with a session open already, the
 * UserInfoChangedCallback gets a user; while signed in a click signs out and the callback gets null.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {
	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback userInfoChangedCallback;

	private final Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {
			if (state == SessionState.OPENED) {
				session.removeCallback(this);
				userFetched();
			}
		}
	};

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session.isOpened()) {
					// Signs out at once, without the confirmation dialog that the SDK's button
					// shows.
					session.closeAndClearTokenInformation();
					userInfoChangedCallback.onUserInfoFetched(null);
				} else {
					session.addCallback(sessionCallback);
					session.openForRead((Activity) getContext());
				}
			}
		});
	}

	/**
	 * Where the session is open already (the activity was recreated), the callback gets the user
	 * once the current message is done, as it would once the user's info is fetched.
	 */
	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
		if (Session.getActiveSession().isOpened()) {
			post(new Runnable() {
				public void run() {
					userFetched();
				}
			});
		}
	}

	private void userFetched() {
		// Hands on an empty GraphUser at once, where the SDK's button first fetches the user's
		// info from the server.
		userInfoChangedCallback.onUserInfoFetched(new GraphUser() {
		});
	}
}
