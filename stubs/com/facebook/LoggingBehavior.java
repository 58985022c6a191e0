// Stand-in for the Facebook SDK (sign-in and sharing) (see README).
package com.facebook;

/**
 * Stand-in for the Facebook SDK's logging kinds.
 */
public enum LoggingBehavior {
	/**
	 * Only kind here; the SDK has more.
	 */
	INCLUDE_ACCESS_TOKENS
}
