/*
 * Persists a points transaction through ORMLite, keyed by transactionId. Dates are kept as Long
 * values, and type and status as the string codes that TransactionType and TransactionStatus
 * resolve to display names. Two getters substitute defaults for missing values: points read as 0
 * and the location name as an empty string, while the stored fields stay null.
 */
package com.evririo.android.ireward24.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "transaction")
public class Transaction implements Serializable {

    /**
     * Fixed serialization id; changing it stops previously serialized instances from being read.
     */
    private static final long serialVersionUID = -930487248L;

    /**
     * Primary key supplied by the caller; ORMLite does not generate it, because the field is
     * marked id and not generatedId.
     */
    @DatabaseField(id = true)
    private Long transactionId;

    /**
     * Dates are raw Long values, and this class fixes no unit for them.
     */
    @DatabaseField
    private Long transactionDate;

    /**
     * Holds a TransactionType code such as "I" or "R"; an unknown code is still stored but
     * resolves to the no-type name.
     */
    @DatabaseField
    private String transactionType;

    @DatabaseField
    private Long transactionLocationId;

    @DatabaseField
    private Long transactionPoints;

    @DatabaseField
    private Long processDate;

    /**
     * Holds a TransactionStatus code from "0" to "3"; statusDesc keeps a separate free-text
     * description.
     */
    @DatabaseField
    private String status;

    @DatabaseField
    private String statusDesc;

    @DatabaseField
    private String transactionLocationName;

    public Transaction() {
    }

    public Transaction(Long transactionId,
            Long transactionDate,
            String transactionType,
            Long transactionLocationId,
            Long transactionPoints,
            Long processDate,
            String status,
            String statusDesc,
            String transactionLocationName) {
        this.transactionId = transactionId;
        this.transactionDate = transactionDate;
        this.transactionType = transactionType;
        this.transactionLocationId = transactionLocationId;
        this.transactionPoints = transactionPoints;
        this.processDate = processDate;
        this.status = status;
        this.statusDesc = statusDesc;
        this.transactionLocationName = transactionLocationName;
    }

    public Long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Long transactionId) {
        this.transactionId = transactionId;
    }

    public Long getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Long transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public Long getTransactionLocationId() {
        return transactionLocationId;
    }

    public void setTransactionLocationId(Long transactionLocationId) {
        this.transactionLocationId = transactionLocationId;
    }

    /**
     * Returns 0 when no points are stored, so a row without points adds 0 to a sum instead of
     * needing a null check.
     */
    public Long getTransactionPoints() {
        return transactionPoints == null ? 0L : transactionPoints;
    }

    public void setTransactionPoints(Long transactionPoints) {
        this.transactionPoints = transactionPoints;
    }

    public Long getProcessDate() {
        return processDate;
    }

    public void setProcessDate(Long processDate) {
        this.processDate = processDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getTransactionLocationName() {
        return transactionLocationName == null ? "" : transactionLocationName;
    }

    public void setTransactionLocationName(String transactionLocationName) {
        this.transactionLocationName = transactionLocationName;
    }
}
