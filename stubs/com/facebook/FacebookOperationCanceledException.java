/*
 * Stand-in for the Facebook SDK's exception of the same name, written for this project (see
 * README.md): the sign-in or permission dialog was cancelled.
 */
package com.facebook;

/**
 * Extends RuntimeException directly, unlike the SDK, where it extends FacebookException.
 */
public class FacebookOperationCanceledException extends RuntimeException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
