/*
 * ORMLite row of the products table: name, price as text, web link, description, image URL and
 * category id, with getters for the shown fields.
 */
package com.evririo.android.ireward24.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "products")
public class Product {

    /**
     * Primary key of the table.
     */
    @DatabaseField(id = true)
    private Long productId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String price;

    @DatabaseField
    private String webLink;

    @DatabaseField
    private String description;

    @DatabaseField
    private String imageUrl;

    @DatabaseField
    private Long categoryId;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Product() {
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getWebLink() {
        return webLink;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
