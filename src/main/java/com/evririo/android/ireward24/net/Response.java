/*
 * Base result of the tasks: an error code and a description, where code 0 means success.
 */
package com.evririo.android.ireward24.net;

/**
 * Outcome of a task: error code 0 means success, any other value is the code callers show (see
 * HttpCodes and ToastErrorResponse).
 */
public class Response {

	/**
	 * Starts at 0, so a response never marked as failed counts as success.
	 */
	private int errorCode = 0;
	private String errorDesc;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Stored beside the code; it does not change isSuccess.
	 */
	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public boolean isSuccess() {
		return errorCode == 0;
	}
}
