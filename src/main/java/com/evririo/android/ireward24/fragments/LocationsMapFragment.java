/*
 * Shows the same filtered locations as markers inside a nested Google Maps fragment and opens a
 * details screen when a marker's info window is tapped. onViewCreated creates the map fragment
 * centred on the default coordinates, commits it into mapContainer and polls until it is visible,
 * then draws with centring. Later local update broadcasts, registered between onAttach and
 * onDetach, redraw without moving the camera. drawMarkers repeats the category and radius
 * filtering of the list view, keeps the result in filteredLocations and fills a marker-to-id map,
 * which the info window listener uses to find the clicked location again.
 */
package com.evririo.android.ireward24.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.LocationDetailsActivity_;
import com.evririo.android.ireward24.LocationsActivity;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Location;
import com.evririo.android.ireward24.model.LocationCategories;
import com.evririo.android.ireward24.modelwrappers.LocationCategoriesWrapper;
import com.evririo.android.ireward24.modelwrappers.LocationsWrapper;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationsMapFragment extends Fragment {

	String LOG_TAG = LocationsMapFragment.class.getSimpleName();
	private LocationsActivity mainActivity;
	/**
	 * Nested map fragment; null until onViewCreated, and refreshMap does nothing while it is.
	 */
	private SupportMapFragment mapFragment;
	/**
	 * Fetched again from the activity on each refreshMap, so each draw uses the activity's current
	 * wrapper.
	 */
	LocationsWrapper lw = null;
	/**
	 * Locations drawn by the last non-empty draw; getLocationById searches it, so it must match
	 * the markers in markerMap.
	 */
	private ArrayList<Location> filteredLocations;
	private GoogleMap map = null;
	private LocalBroadcastManager lbm = null;
	/**
	 * Holds the handler of the latest delayed camera move.
	 */
	private Handler handler = null;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshMap(false);
		}
	};
	/**
	 * Marker to location id, rebuilt on each draw that has locations; map.clear() has already
	 * removed the old markers by then.
	 */
	private HashMap<Marker, Long> markerMap;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (LocationsActivity)getActivity();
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		return inflater.inflate(R.layout.fragment_locations_map, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Stays 0,0 if either resource string fails to parse.
		double lat = 0.0;
		double lon = 0.0;
		String configLatitude = getString(R.string.defaultLocationLatitude);
		String configLongitude = getString(R.string.defaultLocationLongitude);
		try {
			lat = Double.parseDouble(configLatitude);
			lon = Double.parseDouble(configLongitude);
		} catch (Exception e) {
			//ignore
		}

		// Zoom 4 around the default coordinates until the first centring draw moves the camera.
		GoogleMapOptions gmo = new GoogleMapOptions().zoomControlsEnabled(true).zOrderOnTop(true).camera(new CameraPosition(new LatLng(lat, lon), 4, 0, 0));
		mapFragment = SupportMapFragment.newInstance(gmo);
		FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
		// replace keeps a single map fragment in the container even if this runs again.
		ft.replace(R.id.mapContainer, mapFragment);
		ft.commit();

		// poll until the map fragment is visible, then draw the markers
		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			public void run() {
				// The map fragment is committed asynchronously, so the check repeats every 100 ms
				// until it is visible, or until this fragment is no longer added. Only then is the
				// first draw, with centring, done.
				if (mapFragment == null || !mapFragment.isVisible()) {
					if (isAdded())
						handler.postDelayed(this, 100);
				} else {
					handler.removeCallbacks(this);
					refreshMap(true);
				}
			}
		};
		handler.postDelayed(runnable, 100);
	}

	/**
	 * getMap() can return null while the map is not ready; then nothing is drawn for this call.
	 */
	public void refreshMap(boolean centerMap) {
		lw = mainActivity.getLocationsWrapper();
		if (mapFragment != null) {
			map = mapFragment.getMap();
			if (map != null) {
				drawMarkers(centerMap);
			}
		}
	}

	private void drawMarkers(boolean centerMap) {
		final LatLngBounds.Builder builder = new LatLngBounds.Builder();

		// Every draw first clears all markers, so markers never pile up across broadcasts; with no
		// locations the map stays empty.
		map.setMyLocationEnabled(true);
		map.clear();
		if (lw.getLocations().size() != 0) {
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
			// Without a current fix, the default coordinates are used and every distance becomes
			// -1, so no location is dropped for radius, only for missing coordinates.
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

			// Equal counts mean every category is checked, so all locations are candidates.
			if (filteredCategoriesCount == allCategoriesCount) {
				//no category is filtered!
				Logger.i(LOG_TAG, "isCategoriesFilterOn: false"+"  filterRadius: "+filterRadius+"meters");
				filteredLocations = new ArrayList<Location>();
				filteredLocations.addAll(lw.getLocations());

				//now filter for maximal distance
				if (currentUserPosition != null) {
					// Reverse order lets remove(i) run without skipping entries. With radius 2000,
					// distances 1500 and 2600 keep only the first.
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
			else {
				Logger.i(LOG_TAG, "isCategoriesFilterOn: true"+"  filterRadius: "+filterRadius+"meters");
				// Uncategorised locations first, then each checked category's list; null lists are
				// skipped.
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

			// An empty result only shows a toast; markerMap and the click listener from the
			// previous draw stay set, although their markers were cleared.
			if (filteredLocations.size() == 0) {
				Toast.makeText(mainActivity, R.string.locations_noLocation, Toast.LENGTH_LONG).show();
			}
			else {
				markerMap = new HashMap<Marker, Long>();
				for (int i=0; i<filteredLocations.size(); i++) {
					Location curr = filteredLocations.get(i);
					// Every marker uses the same default icon.
					BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_default);
					// After the distance pass no location without coordinates remains, so the
					// builder gets at least one point and build() does not throw.
					if (curr != null && curr.getLatitude() != null && curr.getLongitude() != null) {
						LatLng currentPoint = new LatLng(curr.getLatitude(), curr.getLongitude());
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.position(currentPoint);
						// The title is the street. The snippet is postcode and city joined by a
						// space, e.g. "12345 Springfield", or empty when both are null.
						if (curr.getStreet() != null) {
							markerOptions.title(curr.getStreet());
						}
						StringBuilder snippetBuilder = new StringBuilder();
						if (curr.getPostcode() != null) {
							snippetBuilder.append(curr.getPostcode());
							snippetBuilder.append(" ");
						}
						if (curr.getCity() != null) {
							snippetBuilder.append(curr.getCity());
						}
						markerOptions.snippet(snippetBuilder.toString());
						Marker m = map.addMarker(markerOptions.icon(markerIcon));
						// Keyed by the Marker object so the info window listener can map a clicked
						// marker back to its id.
						markerMap.put(m, curr.getLocationId());
						builder.include(currentPoint);
					}
				}
				final LatLngBounds bound = builder.build();
				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						// The id is looked up again in filteredLocations; a null result means no
						// location with that id is in the current list, and nothing opens.
						long locationId = markerMap.get(marker);
						Location l = getLocationById(locationId);
						if (l != null) {
							Bundle b = new Bundle();
							b.putSerializable("location", l);
							Intent i = new Intent(mainActivity, LocationDetailsActivity_.class);
							i.putExtra("bundle", b);
							mainActivity.startActivity(i);
						}
					}
				});

				// Only the first draw asks for centring. It waits 1000 ms, then fits the camera to
				// all markers with 100 px padding.
				if (centerMap) {
					handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Logger.i(LOG_TAG, "camera change>>>");
							CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bound, 100); //100 padding
							map.animateCamera(cu);
							handler.removeCallbacks(this);
						}
					}, 1000);
				}
			}
		}
	}
	/**
	 * Linear search by id over the current filtered list; the first match wins, and null is
	 * returned if there is none.
	 */
	private Location getLocationById(long id) {
		Location l = null;
		for (int i=0; i<filteredLocations.size(); i++) {
			Location curr = filteredLocations.get(i);
			if (curr.getLocationId() == id) {
				l = curr;
				break;
			}
		}
		return l;
	}
}
