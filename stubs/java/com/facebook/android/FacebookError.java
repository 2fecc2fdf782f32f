// Stand-in for the old Facebook Android SDK (not served by any registry): plain, an error with a message.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
