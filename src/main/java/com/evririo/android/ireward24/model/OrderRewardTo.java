/*
 * Carries one reward order: quantity, price plan and catalog codes, award name and points per
 * gift. It is Serializable so it can be passed as a single object, and getCost derives the total
 * points from quantity and per-gift points.
 */
package com.evririo.android.ireward24.model;

import java.io.Serializable;

public class OrderRewardTo implements Serializable {

    /**
     * Fixed serialization id; changing it makes instances serialized under the old id fail to
     * deserialize.
     */
    private static final long serialVersionUID = -596454291L;

    /**
     * Quantity to order
     */
    private Integer quantity;

    private String pricePlanCode;

    private String catalogCode;

    /**
     * Name to use in order
     */
    private String awardName;

    /**
     * Points for one award
     */
    private Integer pointsPerGift;

    public OrderRewardTo() {
        super();
    }

    public OrderRewardTo(Integer quantity, String pricePlanCode, String catalogCode, String awardName,
                       Integer pointsPerGift) {
        this.quantity = quantity;
        this.pricePlanCode = pricePlanCode;
        this.catalogCode = catalogCode;
        this.awardName = awardName;
        this.pointsPerGift = pointsPerGift;
    }

    /**
     * Multiplies quantity by points per gift, and a null quantity counts as one gift: quantity 3
     * at 150 points gives 450, while a null quantity gives 150.
     */
    public int getCost() {
        return this.quantity != null ? this.quantity * this.pointsPerGift : this.pointsPerGift;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getPricePlanCode() {
        return pricePlanCode;
    }

    public void setPricePlanCode(String pricePlanCode) {
        this.pricePlanCode = pricePlanCode;
    }

    public String getCatalogCode() {
        return catalogCode;
    }

    public void setCatalogCode(String catalogCode) {
        this.catalogCode = catalogCode;
    }

    public String getAwardName() {
        return awardName;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public Integer getPointsPerGift() {
        return pointsPerGift;
    }

    public void setPointsPerGift(Integer pointsPerGift) {
        this.pointsPerGift = pointsPerGift;
    }

    /**
     * This method returns a string representation of this object.
     *
     * @return a string representation of this object.
     */
    @Override
    public String toString() {
        // Builds a field-by-field text for logging; string fields are single-quoted, and null
        // values print as null.
        StringBuilder sb = new StringBuilder();
        sb.append("OrderAwardTo{");
        sb.append("quantity=").append(quantity);
        sb.append(", pricePlanCode='").append(pricePlanCode).append('\'');
        sb.append(", catalogCode='").append(catalogCode).append('\'');
        sb.append(", awardName='").append(awardName).append('\'');
        sb.append(", pointsPerGift=").append(pointsPerGift);
        sb.append('}');
        return sb.toString();
    }
}
