// Stand-in for the Facebook SDK (sign-in and sharing) (see README).
package com.facebook;

/**
 * Stand-in for the Facebook SDK's settings. The stand-in has no log of its own, so logging kinds
 * change nothing.
 */
public final class Settings {

	private Settings() {
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
	}
}
