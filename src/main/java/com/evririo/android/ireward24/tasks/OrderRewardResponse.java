/*
 * Holds the result of an order-reward call: the server status text and the created order id. A
 * missing id reads as -1.
 */
package com.evririo.android.ireward24.tasks;

import com.evririo.android.ireward24.net.Response;

/**
 * Lets store info about success or failure order reward api operation.
 */
public class OrderRewardResponse extends Response {

    private String status;
    private Integer orderId;

    public OrderRewardResponse() {
    }

    public OrderRewardResponse(String status, Integer orderId) {
        this.status = status;
        this.orderId = orderId;
    }

    public String getStatus() {
        return status;
    }

    public int getOrderId() {
        // -1 marks an order id that was never set, since successful ids are never negative.
        return orderId == null ? -1 : orderId;
    }

    public void setOrderId(Integer id) {
        this.orderId = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
