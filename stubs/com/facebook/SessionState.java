// Stand-in for the Facebook SDK (sign-in and sharing) (see README).
package com.facebook;

/**
 * Stand-in for the Facebook SDK's session states that the stand-in Session goes through.
 */
public enum SessionState {
	/**
	 * Fewer states than the Facebook SDK has.
	 */
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENED
}
