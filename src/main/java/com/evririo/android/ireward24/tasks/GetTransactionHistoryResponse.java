/*
 * Response with the user's transactions and a count. The count is set separately from the list, so
 * it need not equal transactions.size(). The list is kept by reference.
 */
package com.evririo.android.ireward24.tasks;

import com.evririo.android.ireward24.model.Transaction;
import com.evririo.android.ireward24.net.Response;

import java.util.List;

/**
 * The user's transactions and their count.
 */
public class GetTransactionHistoryResponse extends Response {

    private List<Transaction> transactions;
    private long count;

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
