package com.ellaza.ezsawaari.models;

/**
 * One leg of a route: where it starts and ends, its distance and duration as the
 * server's text. Every field stays null until its setter is called.
 */
public class DistanceModel {

	private String start_location, end_location, distance, duration;

	public void setStartLocation(String start_location) {
		this.start_location = start_location;
	}

	public void setEndLocation(String end_location) {
		this.end_location = end_location;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getStartLocation() {
		return this.start_location;
	}

	public String getEndLocation() {
		return this.end_location;
	}

	public String getDistance() {
		return this.distance;
	}
}
