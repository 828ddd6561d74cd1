/*
 * ORMLite row of the coupons table, also Serializable so a whole coupon can be put into a Bundle.
 * Only getters are shown; the fields are filled by the ORM or by deserialization.
 */
package com.evririo.android.ireward24.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "coupons")
public class Coupon implements Serializable {

    /**
     * Fixed version for Java serialization of stored coupons.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key; ORMLite uses it for lookups and updates by id.
     */
    @DatabaseField(id = true)
    private Long couponId;

    @DatabaseField
    private String code;

    /**
     * ean13, code128 or qr.
     */
    @DatabaseField
    private String codeType;

    @DatabaseField
    private String description;

    /**
     * Expiry date in epoch milliseconds, or null for none.
     */
    @DatabaseField
    private Long date;

    /**
     * Null counts as visible; only false hides the coupon.
     */
    @DatabaseField
    private Boolean visible;

    /**
     * Primitive, so a row with no value reads as false.
     */
    @DatabaseField
    private boolean publicAccess;

    /**
     * ORMLite builds each row through this no-argument constructor.
     */
    public Coupon() {
    }

    public String getCode() {
        return code;
    }

    public String getCodeType() {
        return codeType;
    }

    public String getDescription() {
        return description;
    }

    public Long getDate() {
        return date;
    }

    public Boolean isVisible() {
        return visible;
    }

    public boolean isPublicAccess() {
        return publicAccess;
    }
}
