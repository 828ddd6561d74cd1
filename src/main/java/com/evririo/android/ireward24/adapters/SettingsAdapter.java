/*
 * Feeds an expandable list from two parallel lists: groups[i] is the map for group i and
 * children[i] holds the choice texts under it. Both lists must therefore have the same length and
 * the same order. A group row shows a title, the current choice and an expand or collapse icon. A
 * child row is one line of text in the platform's simple item layout. Ids are plain positions and
 * hasStableIds reports false, so the list view keeps no state by id when the data changes.
 */
package com.evririo.android.ireward24.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.android.ireward24.R;

import java.util.HashMap;
import java.util.List;

/**
 * Settings groups and their choices. A group map holds its title under "Synchronization frequency"
 * and the current choice under "freq"; each child is a choice's text.
 */
public class SettingsAdapter extends BaseExpandableListAdapter {

    private List<HashMap<String, String>> groups;
    private List<List<String>> children;
    private LayoutInflater inflater;

    public SettingsAdapter(Context ctx, List<HashMap<String, String>> groups, List<List<String>> children) {
        this.groups = groups;
        this.children = children;
        inflater = LayoutInflater.from(ctx);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public int getChildrenCount(int groupPosition) {
        // Each group needs a non-null choice list at the same index; a group with no choices needs
        // an empty list.
        return children.get(groupPosition).size();
    }

    public HashMap<String, String> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public String getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups and are unique only together with the group position.
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group views are only ever inflated from this one layout, so a reused view always has
            // the three views looked up below.
            convertView = inflater.inflate(R.layout.synchronize_list_group_view, parent, false);
        }
        // A key missing from the map gives null, and the matching text view then shows no text.
        HashMap<String, String> group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(group.get("Synchronization frequency"));
        ((TextView) convertView.findViewById(R.id.synchronizeFreq)).setText(group.get("freq"));
        // The same icons as SettingsFragment.refreshIndicator: collapse on an open group.
        ((ImageView) convertView.findViewById(R.id.groupIndicator))
                .setImageResource(isExpanded ? R.drawable.collapse : R.drawable.expand);
        return convertView;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Child rows use the platform layout, whose only view is android.R.id.text1.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every choice accepts clicks, so the list reports child clicks to its listener.
        return true;
    }
}
