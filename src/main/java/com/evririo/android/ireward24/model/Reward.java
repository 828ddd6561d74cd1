/*
 * ORMLite row of the rewards table: name, points as text, description, image URL, category id, and
 * a catalog code and price plan code. It is Serializable, so a reward can be put whole into a
 * Bundle. Only getters are shown.
 */
package com.evririo.android.ireward24.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "rewards")
public class Reward implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the table.
     */
    @DatabaseField(id = true)
    private Long rewardId;

    @DatabaseField
    private String awardName;

    /**
     * Points as sent by the server, a whole number in text.
     */
    @DatabaseField
    private String points;

    @DatabaseField
    private String description;

    @DatabaseField
    private String imageUrl;

    @DatabaseField
    private Long categoryId;

    @DatabaseField
    private String catalogCode;

    @DatabaseField
    private String pricePlanCode;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Reward() {
    }

    public String getAwardName() {
        return awardName;
    }

    /**
     * Text, so a caller needing a number must parse it; for example Integer.parseInt("150") gives
     * 150.
     */
    public String getPoints() {
        return points;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getCatalogCode() {
        return catalogCode;
    }

    public String getPricePlanCode() {
        return pricePlanCode;
    }
}
