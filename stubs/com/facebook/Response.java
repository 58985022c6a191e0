// Stand-in for the Facebook SDK (sign-in and sharing) (see README).
package com.facebook;

/**
 * Stand-in for the Facebook SDK's answer to a Request. There is no Facebook server here, so it
 * carries nothing.
 */
public class Response {
}
