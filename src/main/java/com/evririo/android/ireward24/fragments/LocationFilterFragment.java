/*
 * Lets the user set the location search radius and choose which location categories to include.
 * The radius comes from the filterRadiuses array and is saved in the app's SharedPreferences under
 * "filterRadius"; the categories live in the wrapper shared through LocationsActivity, which this
 * screen edits in place. afterViews marks the host result OK, reads the saved radius and wires the
 * radius row and the category list. Tapping a category toggles it, but the last checked one can't
 * be unchecked.
 */
package com.evririo.android.ireward24.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.LocationFilterActivity_;
import com.evririo.android.ireward24.LocationsActivity;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.LocationsCategoryAdapter;
import com.evririo.android.ireward24.adapters.LocationsFilterRadiusAdapter;
import com.evririo.android.ireward24.model.LocationCategories;
import com.evririo.android.ireward24.modelwrappers.LocationCategoriesWrapper;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_locations_filter")
public class LocationFilterFragment extends Fragment {

	private SharedPreferences prefs;

	@ViewById ListView locationCategoryList;
	@ViewById RelativeLayout changeFilterRadiusContainer;
	@ViewById TextView filterRadius;
	
	/**
	 * Set by a cast in onAttach, so the host must be a LocationFilterActivity_.
	 */
	private LocationFilterActivity_ mainActivity;
	
	/**
	 * Radius in metres, as the " m" and " km" labels show.
	 */
	private int currentRadius;
	private int[] radiuses;
	/**
	 * The last radius dialog, kept so a pick in its list can close it; each new dialog replaces
	 * it.
	 */
	private AlertDialog ad;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (LocationFilterActivity_) getActivity();
	}
	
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

	@AfterViews
	public void afterViews() {
		
	//	for result
		getActivity().setResult(Activity.RESULT_OK);
		
		prefs = mainActivity.getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		radiuses = getActivity().getResources().getIntArray(R.array.filterRadiuses);
		// Without a saved value the last array entry is used, which needs a non-empty array.
		currentRadius = prefs.getInt("filterRadius", radiuses[radiuses.length-1]);
		
		String s;
		// Integer division drops the remainder: 1500 shows as "1 km", 999 as "999 m".
		if (currentRadius >= 1000){
			s = currentRadius/1000 + " km";
		}else{
			s = currentRadius + " m";
		}
		filterRadius.setText(s);
		
		changeFilterRadiusContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChooseRadiusDialog();
			}
		});
		
		// Changes made through this shared wrapper stay visible to LocationsActivity after this
		// screen closes.
		final LocationCategoriesWrapper lcw = LocationsActivity.getLocationCategoriesWrapper();
		final LocationsCategoryAdapter adapter = new LocationsCategoryAdapter(mainActivity, lcw.getLocationCategories());
		locationCategoryList.setAdapter(adapter);
		
		locationCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ImageView checkbox = (ImageView) v.findViewById(R.id.checkbox);
				
				boolean isChecked;
				
				// The current state is read from the row's checkbox tag, so the tag must be a
				// String; a null tag would throw here.
				if (((String) checkbox.getTag()).equals("checked")) {
					isChecked = true;
				} else {
					isChecked = false;
				}
				
				// Counts what would stay checked after the tap: with one category checked, tapping
				// it gives 0 and is refused with a toast, while tapping an unchecked row gives at
				// least 1 and is allowed.
				int checkedCategories = LocationsActivity.getLocationCategoriesWrapper().getCheckedLocationCategories().size();
				
				Logger.i("isChecked: " + isChecked + " checked: " + checkedCategories);
				if (isChecked) {
					checkedCategories--;
				} else {
					checkedCategories++;
				}
				
		//		at least one category should be checked
				if (checkedCategories > 0) {
					LocationCategories lc = lcw.getLocationCategories().get(position);
					// Model, wrapper, icon and tag are flipped together so the next tap reads the
					// new state.
					lc.setChecked(isChecked ? false : true);
					lcw.updateLocationCategory(lc);
					
					if (isChecked) {
						checkbox.setImageDrawable(null);
						checkbox.setTag("not_checked");
					} else {
						checkbox.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.category_checked));
						checkbox.setTag("checked");
					}
				} else {
					if (isChecked) {
						Toast.makeText(getActivity(), R.string.locations_filter_alert_locationCategories_message, Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		
		adapter.notifyDataSetChanged();
	}
	
	private void showChooseRadiusDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		
		adb.setTitle(getActivity().getString(R.string.locations_filter_choice_radius));						
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.choose_filter_dialog_layout, null);
		ListView list = (ListView) view.findViewById(R.id.list);
		
		list.setAdapter(new LocationsFilterRadiusAdapter(mainActivity, radiuses));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// A pick updates the label, saves the value with a synchronous commit and closes
				// the dialog.
				currentRadius = radiuses[pos];
				String s;
				if (currentRadius >= 1000){
					s = currentRadius/1000 + " km";
				}else{
					s = currentRadius + " m";
				}
				filterRadius.setText(s);
				
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("filterRadius", currentRadius).commit();
				
				if (ad != null){
					ad.dismiss();
				}
			}
		});
		
		adb.setView(view);
		// Assigned before show, so ad is set by the time a list click runs.
		ad = adb.create();
		ad.show();
	}	 
	
}
