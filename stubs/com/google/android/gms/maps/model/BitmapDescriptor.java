// Stand-in for the Google Maps Android API's BitmapDescriptor: a marker icon, remembered by the
// drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Not in the real API: the drawable resource this icon was made from (for tests). */
	public int getResourceId() {
		return resourceId;
	}
}
