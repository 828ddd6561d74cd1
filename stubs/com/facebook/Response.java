// Stand-in for the Facebook SDK 3.x Graph Response; the app only receives it.
package com.facebook;

/**
 * Has no members, unlike the SDK's Response, which carries the graph object and any error.
 */
public class Response {
}
