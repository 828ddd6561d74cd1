/*
 * Shows the host activity's locations as a list, filtered by the checked categories and by a
 * stored maximum radius, sorted by distance, and opens a details screen for a tapped row.
 * refreshList does all the work. It runs once after the annotated views are bound and again on
 * each local update broadcast, which is registered in onAttach and unregistered in onDetach. It
 * reads the locations wrapper cached from the activity in onAttach, the category wrapper held
 * statically by LocationsActivity, and the radius from shared preferences.
 */
package com.evririo.android.ireward24.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.LocationDetailsActivity_;
import com.evririo.android.ireward24.LocationsActivity;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.LocationsAdapter;
import com.evririo.android.ireward24.model.Location;
import com.evririo.android.ireward24.model.LocationCategories;
import com.evririo.android.ireward24.modelwrappers.LocationCategoriesWrapper;
import com.evririo.android.ireward24.modelwrappers.LocationsWrapper;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_locations_list)
public class LocationsListFragment extends Fragment {

	String LOG_TAG = LocationsListFragment.class.getSimpleName();
	/**
	 * Host activity, cast in onAttach; attaching to any other activity throws a ClassCastException
	 * there.
	 */
	LocationsActivity mainActivity;
	@ViewById
	ListView locationList;
	@ViewById
	TextView noData;
	/**
	 * Result of the last refreshList; the row click listener indexes into it by position, so it
	 * must be the same list the current adapter was built from.
	 */
	ArrayList<Location> filteredLocations = null;
	/**
	 * Taken once in onAttach, so every later refresh reads this same wrapper object.
	 */
	LocationsWrapper lw = null;

	private LocalBroadcastManager lbm = null;
	/**
	 * Any broadcast matching the update action rebuilds the whole list from the current data and
	 * filters.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (LocationsActivity)getActivity();
		lw = mainActivity.getLocationsWrapper();

		lbm = LocalBroadcastManager.getInstance(mainActivity);
		lbm.registerReceiver(receiver, new IntentFilter(App.UPDATE_LOCATIONS_BROADCAST));
	}

	@Override
	public void onDetach() {
		if (lbm!= null) {
			lbm.unregisterReceiver(receiver);
		}
		super.onDetach();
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
	public void loadListData() {
		refreshList();
	}

	/**
	 * Rebuilds in four steps: gather candidates by category, drop those outside the radius or
	 * without coordinates, sort by distance, then bind a new adapter or show the empty message.
	 */
	public void refreshList() {
		// With no locations at all the list is only cleared; noData is left as it was.
		if (lw.getLocations().size() == 0) {
			locationList.setAdapter(null);
		}
		else {
			LocationCategoriesWrapper lcw = LocationsActivity.getLocationCategoriesWrapper();
			ArrayList<LocationCategories> filteredCategories = (ArrayList<LocationCategories>)lcw.getCheckedLocationCategories();
			int allCategoriesCount = lcw.getLocationCategories().size();
			int filteredCategoriesCount = filteredCategories.size();
			int[] radiuses = mainActivity.getResources().getIntArray(R.array.filterRadiuses);
			SharedPreferences settings = mainActivity.getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
			// Radius in meters; when nothing is stored, the last entry of filterRadiuses is the
			// default.
			int filterRadius = settings.getInt("filterRadius", radiuses[radiuses.length-1]);
			android.location.Location currentUserPosition = mainActivity.getCurrentPosition();
			boolean fakeUserLocation = false;
			// Without a current fix, the default coordinates from resources are used and
			// fakeUserLocation makes every distance -1 below; -1 is not greater than any radius of
			// zero or more, so only missing coordinates drop a location.
			if (currentUserPosition == null) {
				fakeUserLocation = true;
				currentUserPosition = new android.location.Location("");
				String configLatitude = getString(R.string.defaultLocationLatitude);
				String configLongitude = getString(R.string.defaultLocationLongitude);
				try {
					currentUserPosition.setLatitude(Double.parseDouble(configLatitude));
					currentUserPosition.setLongitude(Double.parseDouble(configLongitude));
				} catch (Exception e) {
					//ignore
				}
			}
			// Equal counts mean every category is checked, so all locations are taken; otherwise
			// only uncategorised ones plus those of each checked category are gathered.
			if (filteredCategoriesCount == allCategoriesCount) {
				//no category is filtered!
				Logger.i(LOG_TAG, "isCategoriesFilterOn: false"+"  filterRadius: "+filterRadius+"meters");
				filteredLocations = new ArrayList<Location>();
				filteredLocations.addAll(lw.getLocations());

				//now filter for maximal distance
				if (currentUserPosition != null) {
					// Walking from the end lets remove(i) run without shifting entries not yet
					// visited. With radius 5000, distances 3100, 7200 and 4800 keep the first and
					// the last.
					for (int i=filteredLocations.size()-1; i>-1; i--) {
						Location location = filteredLocations.get(i);
						android.location.Location point = new android.location.Location("gps");
						if (location.getLatitude() != null && location.getLongitude() != null) {
							point.setLatitude(location.getLatitude());
							point.setLongitude(location.getLongitude());
							float distanceTo = -1;
							if (fakeUserLocation == false) {
								distanceTo = currentUserPosition.distanceTo(point);
							}
							// Stored on the model so the sort and the adapter can read it; -1 when
							// the position came from the defaults.
							location.setDistanceTo(distanceTo);
							if (distanceTo > filterRadius) {
								filteredLocations.remove(i);
							}
						}
						else {
							filteredLocations.remove(i);
						}
					}
				}
			}
			else {
				Logger.i(LOG_TAG, "isCategoriesFilterOn: true"+"  filterRadius: "+filterRadius+"meters");
				// In this branch uncategorised locations are always kept; a null list from the
				// wrapper for any part is just skipped.
				ArrayList<Location> locationsWithoutCategory = (ArrayList<Location>)lw.getLocationsWithoutCategories();
				filteredLocations = new ArrayList<Location>();
				if (locationsWithoutCategory != null) {
					filteredLocations.addAll(locationsWithoutCategory);
				}
				for (int i = 0; i < filteredCategories.size(); i++) {
					ArrayList<Location> currentCategoryLocs = (ArrayList<Location>)lw.getLocationsByCategoryId(filteredCategories.get(i).getLocCategoryId());
					if (currentCategoryLocs != null) {
						filteredLocations.addAll(currentCategoryLocs);
					}
				}

				//now filter for maximal distance
				if (currentUserPosition != null) {
					// Same distance pass as in the branch above.
					for (int i=filteredLocations.size()-1; i>-1; i--) {
						Location location = filteredLocations.get(i);
						android.location.Location point = new android.location.Location("gps");
						if (location.getLatitude() != null && location.getLongitude() != null) {
							point.setLatitude(location.getLatitude());
							point.setLongitude(location.getLongitude());
							float distanceTo = -1;
							if (fakeUserLocation == false) {
								distanceTo = currentUserPosition.distanceTo(point);
							}
							location.setDistanceTo(distanceTo);
							if (distanceTo > filterRadius) {
								filteredLocations.remove(i);
							}
						}
						else {
							filteredLocations.remove(i);
						}
					}
				}
			}

			//order locations by distance here...
			if (currentUserPosition != null) {
				// Ascending by stored distance; each location left got a distance in the pass
				// above. With the default position all are -1, and since Collections.sort is
				// stable the gathered order is kept.
				Collections.sort(filteredLocations, new Comparator<Location>() {
					@Override
					public int compare (final Location l1, final Location l2) {
						return l1.getDistanceTo().compareTo(l2.getDistanceTo());
					}
				});
			}

			if (filteredLocations.size() == 0) {
				locationList.setAdapter(null);
				noData.setText(R.string.locations_noLocation);
				noData.setVisibility(View.VISIBLE);
			}
			else {
				noData.setVisibility(View.INVISIBLE);
				// A new adapter is made on every refresh over the freshly built list.
				LocationsAdapter adapter = new LocationsAdapter(mainActivity, filteredLocations);
				locationList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				ImageLoader il = ImageLoader.getInstance();
				// Both flags are false, so image loading is not paused while scrolling or
				// flinging.
				PauseOnScrollListener listener = new PauseOnScrollListener(il, false, false);
				locationList.setOnScrollListener(listener);
				locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int pos, long id) {
						Bundle b = new Bundle();
						// The tapped Location is passed serialized inside a bundle under the
						// "bundle" extra.
						b.putSerializable("location", filteredLocations.get(pos));
						Intent i = new Intent(mainActivity, LocationDetailsActivity_.class);
						i.putExtra("bundle", b);
						mainActivity.startActivity(i);
					}
				});
			}
		}
	}
}
