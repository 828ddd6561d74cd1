/*
 * Response that carries the user's orders; the list is null until setOrders is called.
 */
package com.evririo.android.ireward24.tasks;

import com.evririo.android.ireward24.model.Order;
import com.evririo.android.ireward24.net.Response;

import java.util.List;

/**
 * The user's orders.
 */
public class GetOrdersResponse extends Response {

    private List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }
}
