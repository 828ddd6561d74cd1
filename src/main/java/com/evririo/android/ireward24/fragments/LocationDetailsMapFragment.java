/*
 * Puts a Google Maps SupportMapFragment into the mapBox container, with the camera on the argument
 * Location's coordinates, and then draws a marker for that place. The map is added by a fragment
 * transaction, so a Handler polls until the map fragment is visible before drawMarker runs. With
 * no "location" argument only the empty layout is shown.
 */
package com.evririo.android.ireward24.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Location;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class LocationDetailsMapFragment extends Fragment {

	SupportMapFragment mapFragment;
	private Location currLocation;
	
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
	public void onResume() {
		super.onResume();
		FooterSettings.setupFooter(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters from the container are not applied to
		// the root view.
		return inflater.inflate(R.layout.fragment_location_details_map, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		currLocation = (Location) getArguments().getSerializable("location");
		
		if (currLocation != null) {
			// The camera starts at zoom 10 with tilt 0 and bearing 0; zoom buttons are enabled and
			// the map surface is drawn on top.
			GoogleMapOptions gmo = new GoogleMapOptions()
			.zoomControlsEnabled(true)
			.zOrderOnTop(true)
			.camera(new CameraPosition(new LatLng(currLocation.getLatitude(), currLocation.getLongitude()), 10, 0,
	                0));
	
			mapFragment = SupportMapFragment.newInstance(gmo);
			
			// The map goes through the activity's fragment manager, not a child manager, into the
			// mapBox view of this layout.
			FragmentTransaction ft =  getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.mapBox, mapFragment);
			ft.commit();
			
			// poll until the map fragment is shown, then draw the marker
			final Handler handler = new Handler();
			// Checks every 200 ms. Once the map fragment is visible, the marker is drawn once and
			// polling stops; it also stops once this fragment is no longer added.
			Runnable run = new Runnable() {
				@Override
                public void run() {
					if (mapFragment.isVisible()) {
						handler.removeCallbacks(this);
						
						if (mapFragment != null) {
							// drawMarker does nothing when getMap returns null, so no marker
							// appears in that case.
							GoogleMap map = mapFragment.getMap();
							drawMarker(map);
						}
					} else if (isAdded()) {
						handler.postDelayed(this, 200);
					}
                }
			};
			handler.postDelayed(run, 200);
		}
		
		
	}
	
	@Override
    public void onDetach() {
        super.onDetach();
    }
	
	/**
	 * The snippet joins postcode and city: "21000" with a null city gives "21000", and both null
	 * give an empty snippet.
	 */
	private void drawMarker(GoogleMap map) {
		if (map != null) {
			StringBuilder snippetBuilder = new StringBuilder();
			
			if (currLocation.getPostcode() != null) {
				snippetBuilder.append(currLocation.getPostcode());
				snippetBuilder.append(" ");
			}
			
			if (currLocation.getCity() != null) {
				snippetBuilder.append(currLocation.getCity());
			}
			
			String snippet = snippetBuilder.toString().trim();
			
			Marker m = map.addMarker(new MarkerOptions()
												.position(
														new LatLng(currLocation.getLatitude(), currLocation.getLongitude()))
												.title(currLocation.getStreet())
												.snippet(snippet)
												.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_default)));
			// Opening the info window at once shows the street and snippet without a tap.
			m.showInfoWindow();
		}
	}
}
