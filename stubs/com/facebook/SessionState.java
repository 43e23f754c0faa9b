/*
 * Stand-in for the Facebook SDK's SessionState, written for this project (see README.md): the
 * states that the stand-in Session goes through.
 */
package com.facebook;

public enum SessionState {
	/**
	 * Lacks the SDK's CREATED_TOKEN_LOADED, OPENING and CLOSED_LOGIN_FAILED states.
	 */
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
