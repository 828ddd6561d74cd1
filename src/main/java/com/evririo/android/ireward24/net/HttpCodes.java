/*
 * Integer codes stored in Net's errorCode: real HTTP statuses 200, 403, 404 and 500, plus small
 * local codes for failures outside HTTP.
 */
package com.evririo.android.ireward24.net;

public abstract class HttpCodes {

	public static final int PROTOCOL_ERROR = 11;
	public static final int HTTP_403 = 403;
	public static final int HTTP_404 = 404;
	public static final int HTTP_500 = 500;
	public static final int INTERNAL_ERROR_CODE = 500;
	public static final int CONNECTION_TIMEOUT_ERROR = 12;
	public static final int VALIDATION_ERROR = 13;
	public static final int NOT_ENAUGHT_POINTS = 16;
	public static final int SUCCESS = 200;

}
