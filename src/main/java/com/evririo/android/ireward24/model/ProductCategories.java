/*
 * ORMLite row of the product_categories table: a category's id, name and icon URL.
 */
package com.evririo.android.ireward24.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "product_categories")
public class ProductCategories {

    /**
     * Primary key of the table.
     */
    @DatabaseField(id = true)
    private Long categoryId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String iconUrl;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public ProductCategories() {
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
