/*
 * Maps the single-letter transaction type codes to enum constants and to localized names from
 * string resources. The of lookup reads a static map built once when the class loads. Both getName
 * overloads resolve through it and fall back to a no-type resource when the input is null or
 * unknown.
 */
package com.evririo.android.ireward24.model;

import android.content.Context;

import com.evririo.android.ireward24.R;

import java.util.HashMap;

public enum TransactionType {
    Issuance("I", R.string.transactions_transaction_type_I),
    Redemption("R", R.string.transactions_transaction_type_R),
    Refund_issuance("F", R.string.transactions_transaction_type_F),
    Reverse_redemption("D", R.string.transactions_transaction_type_D),
    Manual_correction("M", R.string.transactions_transaction_type_M),
    Points_transfer("T", R.string.transactions_transaction_type_T),
    Reverse_issuance("U", R.string.transactions_transaction_type_U),
    Expiration_of_points("E", R.string.transactions_transaction_type_E);

    private final int nameRes;
    public final String type;
    private static final HashMap<String, TransactionType> transactions = new HashMap<>();

    TransactionType(String type, int nameRes) {
        this.type = type;
        this.nameRes = nameRes;
    }

    /**
     * Keys are exact strings, so null, unknown or lowercase codes return null: "r" finds nothing,
     * while "R" gives Redemption.
     */
    public static TransactionType of(String code) {
        return transactions.get(code);
    }

    public static String getName(TransactionType transactionType, Context cx) {
        return cx.getString((transactionType == null ? R.string.transactions_transaction_type_no_type : transactionType.nameRes));

    }

    public static String getName(String transactionType, Context cx) {
        TransactionType type = of(transactionType);
        return cx.getString((type == null ? R.string.transactions_transaction_type_no_type : type.nameRes));
    }

    static {
        for (TransactionType type : TransactionType.values()) {
            transactions.put(type.type, type);
        }
    }
}
