/*
 * ORMLite row of the locations table: one place's category id, address, coordinates, image URL and
 * contact details. It is Serializable, so a location can be put whole into a Bundle. Only
 * distanceTo has no DatabaseField. The table never stores it, it stays null until setDistanceTo is
 * called, and it is the only field with a setter.
 */
package com.evririo.android.ireward24.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "locations")
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the table.
     */
    @DatabaseField(id = true)
    private Long locationId;

    /**
     * Id of the category the location belongs to.
     */
    @DatabaseField
    private Long locCategoryId;

    @DatabaseField
    private String street;

    @DatabaseField
    private String postcode;

    @DatabaseField
    private String city;

    /**
     * Boxed, so a location with no coordinates holds null here rather than 0.
     */
    @DatabaseField
    private Double latitude;

    @DatabaseField
    private Double longitude;

    @DatabaseField
    private String imageUrl;

    @DatabaseField
    private String phone;

    @DatabaseField
    private String email;

    @DatabaseField
    private String website;

    /**
     * Distance in metres from the user's position, set by the location screens; not stored.
     */
    private Float distanceTo;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Location() {
    }

    public Long getLocationId() {
        return locationId;
    }

    public Long getLocCategoryId() {
        return locCategoryId;
    }

    public String getStreet() {
        return street;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public Float getDistanceTo() {
        return distanceTo;
    }

    /**
     * Changes only this object, and a null clears the value; the table has no column for it.
     */
    public void setDistanceTo(Float distanceTo) {
        this.distanceTo = distanceTo;
    }
}
