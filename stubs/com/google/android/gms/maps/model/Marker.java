// Stand-in for Google Maps' Marker: a marker the map keeps; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions options;

	/** Made by the GoogleMap stand-in's addMarker. */
	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	/** No window is drawn. */
	public void showInfoWindow() {
	}
}
