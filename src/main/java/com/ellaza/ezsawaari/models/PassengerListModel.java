/*
 * Carries one passenger entry's source, destination, passenger id, trip id, distance, time and
 * fare as strings, each with a getter and a setter. Values are stored unparsed and unchecked, so
 * callers must agree on their format, and any field read before it is set returns null.
 */
package com.ellaza.ezsawaari.models;

public class PassengerListModel {

	private String source;
	private String destination;
	private String passengerId;
	private String tripId;
	private String distance;
	private String time;
	/**
	 * Not computed from distance or time here; it holds whatever the caller sets.
	 */
	private String fare;

	public String getFare() {
		return fare;
	}

	public void setFare(String fare) {
		this.fare = fare;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setPassengerId(String passengerId) {
		this.passengerId = passengerId;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public String getSource() {
		return this.source;
	}

	public String getDestination() {
		return this.destination;
	}

	public String getPassengerId() {
		return this.passengerId;
	}

	public String getTripId() {
		return this.tripId;
	}

	public String getDistance() {
		return this.distance;
	}

	public String getTime() {
		return this.time;
	}

}
