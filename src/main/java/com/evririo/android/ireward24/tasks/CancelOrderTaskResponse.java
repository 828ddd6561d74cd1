/*
 * Response that carries the id of the cancelled order alongside the inherited error fields.
 */
package com.evririo.android.ireward24.tasks;

import com.evririo.android.ireward24.net.Response;

public class CancelOrderTaskResponse extends Response {
	private Long orderId;

	public void setOrrderId(Long orrderId) {
		this.orderId = orrderId;
	}

	public Long getOrrderId() {
		return orderId;
	}
}
