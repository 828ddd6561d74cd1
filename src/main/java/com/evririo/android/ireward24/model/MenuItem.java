/*
 * Holds a display name, a tag and an int icon value for one menu entry, all public and mutable.
 */
package com.evririo.android.ireward24.model;

public class MenuItem {
    public String name;
    public String tag;
    public int icon;

    public MenuItem(String name, String tag, int icon) {
        this.name = name;
        this.tag = tag;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }
}
