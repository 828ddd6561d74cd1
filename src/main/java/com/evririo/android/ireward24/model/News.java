/*
 * ORMLite row of the news table: title, lead, HTML content, image and thumbnail URLs, publication
 * date, and the access and visibility flags. It is Serializable, so an item can be put whole into
 * a Bundle. Visibility is the only value with a setter.
 */
package com.evririo.android.ireward24.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "news")
public class News implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the table.
     */
    @DatabaseField(id = true)
    private Long newsId;

    @DatabaseField
    private String title;

    @DatabaseField
    private String lead;

    /**
     * HTML body.
     */
    @DatabaseField
    private String content;

    @DatabaseField
    private String imageUrl;

    @DatabaseField
    private String thumbUrl;

    /**
     * Publication date in epoch milliseconds.
     */
    @DatabaseField
    private Long pubDate;

    /**
     * Primitive, so a row with no value reads as false.
     */
    @DatabaseField
    private boolean publicAccess;

    /**
     * Null counts as visible; only false hides the item.
     */
    @DatabaseField
    private Boolean visible;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public News() {
    }

    public Long getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getLead() {
        return lead;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public Long getPubDate() {
        return pubDate;
    }

    public boolean isPublicAccess() {
        return publicAccess;
    }

    public Boolean isVisible() {
        return visible;
    }

    /**
     * Changes only this object; the table row keeps its old value until the object is saved again.
     */
    public void setVisible(Boolean visible) {
        this.visible = visible;
    }
}
