// Stand-in for the Facebook SDK 3.x exception of a refused login (only tested for by the app).
package com.facebook;

/**
 * Extends RuntimeException directly; the SDK's extends FacebookException.
 */
public class FacebookAuthorizationException extends RuntimeException {
}
