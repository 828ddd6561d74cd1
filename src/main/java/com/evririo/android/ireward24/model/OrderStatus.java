/*
 * Maps the single-letter order status codes to enum constants and to localized display names from
 * string resources. A static map, filled once when the class loads, backs the of lookup. Both
 * getName overloads fall back to a no-status name when the status or code is null or unknown.
 */
package com.evririo.android.ireward24.model;

import android.content.Context;

import com.evririo.android.ireward24.R;

import java.util.HashMap;

public enum OrderStatus {
    Ordered("O", R.string.order_status_name_O),
    Realized("R", R.string.order_status_name_R),
    Cancelled("C", R.string.order_status_name_C),
    During("I", R.string.order_status_name_I),
    Refunded("F", R.string.order_status_name_F);

    private final int nameRes;
    public final String code;

    /**
     * Sized to the number of constants and filled by the static block below, which runs after
     * every constant has been built.
     */
    private static final HashMap<String, OrderStatus> values = new HashMap<>(OrderStatus.values().length);

    OrderStatus(String code, int nameRes) {
        this.code = code;
        this.nameRes = nameRes;
    }

    public static OrderStatus of(String code) {
        return values.get(code);
    }

    public static String getName(OrderStatus orderStatus, Context cx) {
        return cx.getString((orderStatus == null ? R.string.order_no_status_name : orderStatus.nameRes));
    }

    public static String getName(String code, Context cx) {
        OrderStatus status = of(code);
        return cx.getString((status == null ? R.string.order_no_status_name : of(code).nameRes));
    }

    static {
        for (OrderStatus orderStatus : OrderStatus.values()) {
            values.put(orderStatus.code, orderStatus);
        }
    }
}
