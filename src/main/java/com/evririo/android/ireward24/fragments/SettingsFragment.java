/*
 * Shows sync settings as an expandable list with a single group, whose children are six interval
 * labels, plus a footer that starts a manual sync. onCreateView prepares the labels, reads the
 * stored interval from shared preferences and registers a local broadcast receiver; the
 * @AfterViews method then builds the list, and onDestroyView unregisters the receiver and
 * dismisses any progress dialog. Picking a child copies its label into the group row and the
 * matching interval into updateFrequency, which getCurrentUpdateFrequency returns. While
 * DataUpdateService runs, broadcasts update the progress dialog text until one reports completion.
 */
package com.evririo.android.ireward24.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.SettingsAdapter;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.services.DataUpdateService;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_settings")
public class SettingsFragment extends Fragment {

    @ViewById
    ExpandableListView synchronizeOptions;

    /**
     * Parallel to updateFreqStrArray: the same index gives an interval and its label, so a child
     * position selects both.
     */
    private final long[] updateFreqLongArray = App.getUpdateIntervals();
    private String[] updateFreqStrArray;
    private long updateFrequency;
    private List<HashMap<String, String>> groupList;
    private SharedPreferences prefs;
    private ProgressDialog pd = null;
    private LocalBroadcastManager broadcastManager = null;

    /**
     * A message of "update completed" closes the dialog and toasts the status extra; any other
     * message replaces the dialog text, and is ignored when no dialog has been created.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra("message");

            if (text.equals("update completed")) {
                if (pd != null && pd.isShowing()) pd.dismiss();
                String status = intent.getStringExtra("status");
                Toast.makeText(getActivity(), status, Toast.LENGTH_LONG).show();
            } else if (pd != null) {
                pd.setMessage(text);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        FooterSettings.setupFooter(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), App.FLURRY_SESSION_ID);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        Context ctx = getActivity();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        prefs = getActivity().getSharedPreferences(App.PREFERENCES_NAME,
          Context.MODE_PRIVATE);
        // The order matters: the child rows and getStrFrequency index this array in step with the
        // intervals from App.getUpdateIntervals.
        updateFreqStrArray = new String[]{ctx.getString(R.string.settings_always),
          ctx.getString(R.string.settings_hours, ctx.getResources().getInteger(R.integer.synchronization_interval_hours)),
          ctx.getString(R.string.settings_everyday),
          ctx.getString(R.string.settings_days, ctx.getResources().getInteger(R.integer.synchronization_interval_days)),
          ctx.getString(R.string.settings_weekly),
          ctx.getString(R.string.settings_never)};

        updateFrequency = prefs.getLong("updateFrequency", App.DEFAULT_UPDATE_INTERVAL);
        // Registered here and unregistered in onDestroyView, so the receiver only lives as long as
        // the view.
        broadcastManager.registerReceiver(receiver, new IntentFilter(App.UPDATE_BROADCAST));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        broadcastManager.unregisterReceiver(receiver);
        if (pd != null && pd.isShowing()) pd.dismiss();
        super.onDestroyView();
    }

    @AfterViews
    public void loadListData() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View synchronizeHeaderView = inflater.inflate(R.layout.synchronize_list_header_view, null);
        synchronizeHeaderView.findViewById(R.id.irewardLogo).setVisibility(View.GONE);
        // The header is added before the adapter, so it occupies the first row of the list; the
        // child click handler relies on that offset.
        synchronizeOptions.addHeaderView(synchronizeHeaderView);
        View synchronizeFooterView = inflater.inflate(R.layout.synchronize_list_footer_view, null);
        LinearLayout synchronize = (LinearLayout) synchronizeFooterView.findViewById(R.id.synchronizeNow);
        synchronize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronizeNow();
            }
        });
        synchronizeOptions.addFooterView(synchronizeFooterView);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
          .getMetrics(metrics);
        int width = metrics.widthPixels;
        // Places the group indicator near the right edge: on a 1080-pixel-wide screen at density
        // 3, the bounds are 1080 - 156 = 924 to 1080 - 60 = 1020.
        synchronizeOptions.setIndicatorBounds(width - getPxFromDp(52), width
          - getPxFromDp(20));
        groupList = createGroupList();
        List<List<String>> childList = createChildList();
        SettingsAdapter settingsAdapter = new SettingsAdapter(getActivity(),
          groupList, childList);
        synchronizeOptions.setAdapter(settingsAdapter);

        synchronizeOptions
          .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

              @Override
              public boolean onGroupClick(ExpandableListView parent,
                                          View v, int groupPosition, long id) {
                  // The listener fires before the group toggles, and returning false lets the
                  // default expand or collapse happen.
                  refreshIndicator(v, groupPosition);
                  return false;
              }
          });
        synchronizeOptions
          .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

              // Index groupPosition + 1 skips the header row, so for the only group (0) the group
              // row is visible child 1. The chosen label is written to that row and to groupList,
              // and its interval to updateFrequency.
              @Override
              public boolean onChildClick(ExpandableListView parent,
                                          View v, int groupPosition, int childPosition, long id) {
                  ((TextView) parent.getChildAt(groupPosition + 1).findViewById(R.id.synchronizeFreq))
                    .setText(updateFreqStrArray[childPosition]);
                  groupList.get(groupPosition).put("freq",
                    updateFreqStrArray[childPosition]);
                  updateFrequency = updateFreqLongArray[childPosition];
                  // refreshIndicator runs while the group is still expanded, so it shows the
                  // expand icon that matches the collapse on the next line.
                  refreshIndicator(parent.getChildAt(groupPosition + 1), groupPosition);
                  parent.collapseGroup(groupPosition);
                  return false;
              }
          });
    }

    /**
     * Builds the single group: its title under the "Synchronization frequency" key and the current
     * interval label under "freq", which is null if the stored interval matches no entry.
     */
    private List<HashMap<String, String>> createGroupList() {
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("Synchronization frequency",
          getActivity().getString(R.string.settings_synchronizationInterval));
        hm.put("freq", getStrFrequency(updateFrequency));
        result.add(hm);

        return result;
    }

    /**
     * Builds one child list, for the single group, holding every interval label in array order.
     */
    private List<List<String>> createChildList() {
        List<List<String>> result = new ArrayList<List<String>>();

        List<String> secList = new ArrayList<String>();
        for (String element : updateFreqStrArray) {
            secList.add(element);
        }
        result.add(secList);

        return result;
    }

    /**
     * Offline, only a toast is shown and no service starts. Otherwise the user cannot dismiss the
     * dialog; it closes when the receiver gets "update completed" or when the view is destroyed.
     */
    void synchronizeNow() {
        if (RequestData.isConnected()) {
            pd = new ProgressDialog(getActivity());
            pd.setTitle(getActivity().getString(R.string.settings_synchronize_title));
            pd.setCancelable(false);
            pd.show();

            Intent i = new Intent(getActivity(), DataUpdateService.class);
            getActivity().startService(i);
        } else {
            Toast.makeText(getActivity(),
              R.string.settings_synchronize_failureNetwork, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does a linear search over the parallel arrays and returns null when no interval equals
     * longFrequency.
     */
    private String getStrFrequency(long longFrequency) {
        for (int i = 0; i < updateFreqLongArray.length; i++)
            if (updateFreqLongArray[i] == longFrequency) return updateFreqStrArray[i];

        return null;
    }

    public long getCurrentUpdateFrequency() {
        return updateFrequency;
    }

    /**
     * Rounds to the nearest pixel: 52 dp at density 3 gives 156 + 0.5, which truncates to 156.
     */
    public int getPxFromDp(float dpVal) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

    /**
     * Called before the group changes state, so a group that is not yet expanded gets the collapse
     * icon and an expanded one gets the expand icon.
     */
    private void refreshIndicator(View gView, int groupPosition) {
        ImageView indicator = (ImageView) gView.findViewById(R.id.groupIndicator);
        if (!synchronizeOptions.isGroupExpanded(groupPosition))
            indicator.setImageResource(R.drawable.collapse);
        else indicator.setImageResource(R.drawable.expand);
    }
}
