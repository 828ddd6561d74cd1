// Stand-in for Google Play services' LocationClient: a device, not rebuilt. It connects at once and
// knows no position unless a test has set one with setLastLocation.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private static Location lastLocation;

	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private boolean connected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
	}

	/** Test hook: the device's position; null means none is known. */
	public static void setLastLocation(Location location) {
		lastLocation = location;
	}

	public void connect() {
		connected = true;
		// The callback runs inside connect, while the library connects asynchronously.
		callbacks.onConnected(null);
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public Location getLastLocation() {
		// This answers while disconnected too, where the library throws IllegalStateException.
		return lastLocation;
	}
}
