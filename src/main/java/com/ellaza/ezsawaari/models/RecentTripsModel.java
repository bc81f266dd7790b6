package com.ellaza.ezsawaari.models;

/**
 * One recent search: source and destination. Also stored with Gson, so the field names
 * are the keys of the stored JSON.
 */
public class RecentTripsModel {

	private String source, destination;

	public void setSource(String source) {
		this.source = source;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getSource() {
		return this.source;
	}

	public String getDestination() {
		return this.destination;
	}
}
