/*
 * Binds a list of coupons to rows of the news row layout, and reuses each row through a ViewHolder
 * kept in the row's tag. The list passed in is held by reference. The caller changes it, and the
 * list view sees the change only when it asks the adapter again. Each row shows the coupon's
 * description and code. A coupon with an expiry date also gets a localized label and the date as
 * dd.MM.yyyy. Rows alternate between two background drawables by position, so the pattern stays
 * fixed even when rows are reused.
 */
package com.evririo.android.ireward24.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Coupon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Coupon rows, in the news row layout: description, code and expiry date; coupons have no image.
 */
public class CouponListAdapter extends BaseAdapter {

    /**
     * Kept only to read the expiry label string for each row.
     */
    FragmentActivity mCtx;
    private ArrayList<Coupon> coupons;

    private LayoutInflater inflater;

    public CouponListAdapter(FragmentActivity ctx, ArrayList<Coupon> coupons) {
        mCtx = ctx;
        this.coupons = coupons;
        // Made once and reused for every row that has to be inflated.
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return coupons.size();
    }

    public Coupon getItem(int idx) {
        return coupons.get(idx);
    }

    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes whenever the list order changes.
        return position;
    }

    public View getView(int idx, View convertView, ViewGroup parent) {

        Coupon coupon = getItem(idx);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.news_list_item, parent, false);
            holder = new ViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.newsHeader);
            holder.code = (TextView) convertView.findViewById(R.id.newsLead);
            holder.date = (TextView) convertView.findViewById(R.id.newsDate);
            // The icon is hidden once, when the row is inflated; reused rows come only from this
            // layout and so keep it hidden.
            convertView.findViewById(R.id.newsIcon).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            // The holder stored at inflation, so a reused row needs no new view lookups.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.description.setText(coupon.getDescription());
        holder.code.setText(coupon.getCode());
        // Same expiry text as the coupon details; empty when the coupon doesn't expire.
        if (coupon.getDate() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            // The stored value is epoch milliseconds and is formatted in the device's default
            // locale and time zone, for example "<label> 31.12.2015".
            holder.date.setText(mCtx.getString(R.string.coupons_details_expired) + " " + sdf.format(coupon.getDate()));
        } else {
            // A reused row may still hold an earlier coupon's date, so it must be cleared
            // explicitly.
            holder.date.setText("");
        }

        // odd/even rows
        if (idx % 2 == 0)
            convertView.setBackgroundResource(R.drawable.border_bottom_selector_second_item);
        else
            convertView.setBackgroundResource(R.drawable.border_bottom_selector);

        return convertView;
    }

    /**
     * The three text views of one row, found once when the row is inflated.
     */
    private static class ViewHolder {
        TextView description;
        TextView code;
        TextView date;
    }
}
