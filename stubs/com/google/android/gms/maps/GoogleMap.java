// Stand-in for Google Maps' GoogleMap: a renderer, not rebuilt. It keeps the markers and camera the
// app sets and hands a test's info-window click to the app's listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera;
	private OnInfoWindowClickListener infoWindowClickListener;

	GoogleMap(CameraPosition camera) {
		this.camera = camera != null ? camera : new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	}

	/**
	 * Nothing is drawn and no permission is needed, unlike the library, which throws
	 * SecurityException without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/** Centres on the box at once, keeping the zoom. */
	public void animateCamera(CameraUpdate update) {
		LatLngBounds b = update.bounds;
		camera = new CameraPosition(new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
				(b.southwest.longitude + b.northeast.longitude) / 2), camera.zoom, camera.tilt, camera.bearing);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Test hook: the markers on the map, oldest first. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** Test hook: a tap on the marker's info window. */
	public void clickInfoWindow(Marker marker) {
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}
}
