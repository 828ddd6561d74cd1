/*
 * ORMLite row of the reward_categories table: a category's id, name and image URL, Serializable so
 * a category can be put into a Bundle.
 */
package com.evririo.android.ireward24.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "reward_categories")
public class RewardCategories implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the table.
     */
    @DatabaseField(id = true)
    private Long categoryId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String imageUrl;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public RewardCategories() {
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
