/*
 * Stand-in for the Facebook SDK's exception of the same name, written for this project (see
 * README.md): the sign-in or permission dialog refused.
 */
package com.facebook;

/**
 * Extends RuntimeException directly, unlike the SDK, where it extends FacebookException.
 */
public class FacebookAuthorizationException extends RuntimeException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
