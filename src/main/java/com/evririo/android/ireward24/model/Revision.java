/*
 * ORMLite row that records, per table name, the last download time as text. A row is built whole
 * through the four-argument constructor, and only the version is read back through getVersion.
 */
package com.evririo.android.ireward24.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Time of the last successful download of one table; the wrappers keep one row per table under a
 * fixed id and look it up by tableName.
 */
@DatabaseTable(tableName = "revision")
public class Revision {

    /**
     * Primary key of the table.
     */
    @DatabaseField(id = true)
    private Long id;

    @DatabaseField
    private String tableName;

    /**
     * "yyyy-MM-dd HH:mm:ss", local time.
     */
    @DatabaseField
    private String version;

    /**
     * The wrappers always pass 0; nothing reads it back.
     */
    @DatabaseField
    private Long timestamp;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Revision() {
    }

    /**
     * Stores the arguments as given and checks none of them.
     */
    public Revision(Long id, String tableName, String version, Long timestamp) {
        this.id = id;
        this.tableName = tableName;
        this.version = version;
        this.timestamp = timestamp;
    }

    public String getVersion() {
        return version;
    }
}
