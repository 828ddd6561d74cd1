/*
 * Keeps a ViewPager and the action bar's tabs in step by acting as three things at once: the
 * pager's adapter, its page change listener and the listener of every tab. Each tab carries a
 * TabInfo in its tag, and the tabs list holds the same objects in the same order. A tab's index in
 * that list is therefore its page number. Selecting a tab moves the pager to that index, and
 * selecting a page selects the navigation item with the same index. Pages are built on demand from
 * a class name and its arguments.
 */
package com.evririo.android.ireward24.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import java.util.ArrayList;

/**
 * Pages of a ViewPager that are also the action bar's tabs: selecting a tab shows its page, and
 * paging selects the page's tab.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

    private final Context context;
    private final ActionBar actionBar;
    private final ViewPager viewPager;
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    /**
     * The tag of one tab and its entry in tabs; equals is not overridden, so indexOf finds an
     * entry by identity.
     */
    private static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    public TabsAdapter(ActionBarActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        context = activity;
        actionBar = activity.getSupportActionBar();
        viewPager = pager;
        // Registering here replaces any page change listener already set on the pager.
        viewPager.setOnPageChangeListener(this);
    }

    /** Adds a tab whose page is a new fragment of the given class with the given arguments. */
    public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
        TabInfo info = new TabInfo(clss, args);
        tab.setTag(info);
        tab.setTabListener(this);
        // The info is added to tabs before the tab reaches the action bar, because if adding the
        // tab selects it, onTabSelected looks its tag up in tabs at once.
        tabs.add(info);
        actionBar.addTab(tab);
        // Tells the pager that the page count has grown.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        // FragmentPagerAdapter calls this only for a position with no fragment yet; each call
        // builds a new instance with the stored arguments.
        return Fragment.instantiate(context, info.clss.getName(), info.args);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs go into tabs and into the action bar in the same order, so the page position is
        // also the navigation index.
        actionBar.setSelectedNavigationItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // indexOf returns -1 for a tab whose tag is not one of this adapter's TabInfo objects.
        viewPager.setCurrentItem(tabs.indexOf(tab.getTag()));
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
