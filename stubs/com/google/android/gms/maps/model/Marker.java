// Stand-in for the Google Maps Android API's Marker: a marker on the GoogleMap stand-in, keeping
// the options it was added with.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final String id;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private final List<Marker> map;
	private boolean infoWindowShown;

	/** Made by GoogleMap.addMarker; map is the list of markers this one is on. */
	public Marker(String id, MarkerOptions options, List<Marker> map) {
		this.id = id;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
		this.map = map;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Not in the real API: the icon the marker was added with (for tests). */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	/** As on the real map, one info window at a time: the others on the map close. */
	public void showInfoWindow() {
		for (Marker other : map) {
			other.infoWindowShown = false;
		}
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
