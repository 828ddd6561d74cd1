// Stand-in for Google Maps' SupportMapFragment: a support Fragment with a blank view whose map
// (the GoogleMap stand-in) exists once the view does.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMapOptions options;
	private GoogleMap map;

	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		SupportMapFragment fragment = new SupportMapFragment();
		fragment.options = options;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(options != null ? options.camera : null);
		}
		return new FrameLayout(getActivity());
	}

	/** Null until the view is made. */
	public GoogleMap getMap() {
		return map;
	}
}
