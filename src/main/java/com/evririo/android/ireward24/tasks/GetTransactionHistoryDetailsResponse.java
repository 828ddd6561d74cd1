/*
 * Response carrying one Transaction, which stays null until setTransaction is called.
 */
package com.evririo.android.ireward24.tasks;

import com.evririo.android.ireward24.model.Transaction;
import com.evririo.android.ireward24.net.Response;

/**
 * Details of one transaction.
 */
public class GetTransactionHistoryDetailsResponse extends Response {

    private Transaction transaction;

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }
}
