/*
 * Persists a location category row through ORMLite, keyed by a caller-supplied id, with a name, an
 * optional icon URL and a checked flag. The flag is stored as the text "true" or "false" and is
 * converted to and from a boolean by setChecked and isChecked.
 */
package com.evririo.android.ireward24.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LocationCategories.TABLE_NAME)
public class LocationCategories {

    @DatabaseField(id = true)
    private Long locCategoryId;

    @DatabaseField(canBeNull = false)
    private String name;

    @DatabaseField
    private String iconUrl;

    /**
     * Starts as "true" both in Java and as the column default, so a new category reads as checked
     * until setChecked(false) is called.
     */
    @DatabaseField(defaultValue = "true")
    private String checked = "true";

    public static final String TABLE_NAME = "location_categories";

    public LocationCategories() {
    }

    public LocationCategories(Long locCategoryId, String name, String iconUrl) {
        this.locCategoryId = locCategoryId;
        this.name = name;
        this.iconUrl = iconUrl;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked ? "true" : "false";
    }

    /**
     * The match ignores case, so "TRUE" also counts; any other text reads as false.
     */
    public Boolean isChecked() {
        return checked.equalsIgnoreCase("true");
    }

    public Long getLocCategoryId() {
        return locCategoryId;
    }

    public void setLocCategoryId(Long locCategoryId) {
        this.locCategoryId = locCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
