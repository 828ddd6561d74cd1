/*
 * ORMLite row of the orders table: the order's id, date, name, points and raw status code, which
 * getStatusCode maps to an OrderStatus each time it is called.
 */
package com.evririo.android.ireward24.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "orders")
public class Order {

    @DatabaseField(id = true)
    private Long orderId;

    /**
     * Epoch milliseconds.
     */
    @DatabaseField
    private Long orderDate;

    @DatabaseField
    private String name;

    /**
     * Boxed, so an order without points holds null.
     */
    @DatabaseField
    private Long points;

    /**
     * One of the OrderStatus codes.
     */
    @DatabaseField
    private String status;

    public Order() {
    }

    public Long getOrderId() {
        return orderId;
    }

    public Long getOrderDate() {
        return orderDate;
    }

    public String getName() {
        return name;
    }

    public Long getPoints() {
        return points;
    }

    /**
     * Stores the raw code; getStatusCode reads it on every call, so no mapped value is cached.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Null for a code OrderStatus does not know.
     */
    public OrderStatus getStatusCode() {
        return OrderStatus.of(status);
    }
}
