// Stand-in for the Facebook SDK (sign-in and sharing) (see README).
package com.facebook;

/**
 * Stand-in for the Facebook SDK's token cache type, named by Session.restoreSession. The stand-in
 * Session caches no token.
 */
public abstract class TokenCachingStrategy {
}
