// Stand-in for Google Maps' GoogleMapOptions: only the starting camera matters to the stand-in map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
	CameraPosition camera;

	/**
	 * This option is ignored, as is zOrderOnTop.
	 */
	public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions zOrderOnTop(boolean onTop) {
		return this;
	}

	public GoogleMapOptions camera(CameraPosition camera) {
		this.camera = camera;
		return this;
	}
}
