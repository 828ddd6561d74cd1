// Stand-in for the Facebook SDK 3.x SessionState: the states the Session stand-in passes.
package com.facebook;

public enum SessionState {
	/**
	 * The SDK enum's CREATED_TOKEN_LOADED, OPENING, OPENED_TOKEN_UPDATED and CLOSED are absent
	 * here.
	 */
	CREATED, OPENED, CLOSED_LOGIN_FAILED
}
