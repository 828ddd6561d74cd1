/*
 * Maps the transaction status codes "0" to "3" to enum constants and localized names. A static map
 * filled when the class loads serves of, which returns null for an unknown code. The getName
 * overloads turn that null into a no-status resource string.
 */
package com.evririo.android.ireward24.model;

import android.content.Context;

import com.evririo.android.ireward24.R;

import java.util.HashMap;

public enum TransactionStatus {
    Not_booked("0", R.string.transactions_transaction_status_0),
    Booked("1", R.string.transactions_transaction_status_1),
    Rejected_by_LP("2", R.string.transactions_transaction_status_2),
    Cancelled_by_CLM("3", R.string.transactions_transaction_status_3);
    
    private final int nameRes;
    public final String status;
    /**
     * Filled by the static block once all constants exist; nothing removes entries, so after class
     * load the map is only read.
     */
    private static final HashMap<String, TransactionStatus> transactions = new HashMap<>();

    TransactionStatus(String status, int nameRes) {
        this.status = status;
        this.nameRes = nameRes;
    }

    public static TransactionStatus of(String code) {
        return transactions.get(code);
    }

    public static String getName(TransactionStatus transactionStatus, Context cx) {
        return cx.getString((transactionStatus == null ? R.string.transaction_no_status_name : transactionStatus.nameRes));
    }

    public static String getName(String transactionStatus, Context cx) {
        TransactionStatus status = of(transactionStatus);
        return cx.getString((status == null ? R.string.transaction_no_status_name : status.nameRes));
    }

    static {
        for (TransactionStatus status : TransactionStatus.values()) {
            transactions.put(status.status, status);
        }
    }
}
