/*
 * Plain holder for one booking's trip id, source, destination, date-time and status, all kept as
 * strings. Each setter stores its argument as given and each getter returns it, so a field that
 * was never set reads as null.
 */
package com.ellaza.ezsawaari.models;

public class BookingsModel {

	private String trip_id, source, destination, date_time, status;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setDateTime(String date_time) {
		this.date_time = date_time;
	}

	public void setTripId(String trip_id) {
		this.trip_id = trip_id;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getTripId() {
		return this.trip_id;
	}

	public String getSource() {
		return this.source;
	}

	public String getDestination() {
		return this.destination;
	}

	public String getDateTime() {
		return this.date_time;
	}

	public String getStatus() {
		return this.status;
	}
}
