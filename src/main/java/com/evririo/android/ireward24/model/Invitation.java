/*
 * ORMLite row of the invitations table: one invited person's id, Facebook id, name and status
 * code; Register also holds these objects in an array.
 */
package com.evririo.android.ireward24.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "invitations")
public class Invitation {

    /**
     * Primary key of the table.
     */
    @DatabaseField(id = true)
    private Long id;

    @DatabaseField
    private String facebookId;

    @DatabaseField
    private String firstName;

    @DatabaseField
    private String lastName;

    /**
     * One of the status codes the invitation adapters name.
     */
    @DatabaseField
    private String status;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Invitation() {
    }

    public Long getId() {
        return id;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getStatus() {
        return status;
    }
}
