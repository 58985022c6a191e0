package com.fennenix.model;

/**
 * A project that equipment can be placed at, with its position and geofence radius.
 */
public class ProjectModel {

	private String id;
	private String name;
	private String location;
	private String distance;
	private double geofence_radius;
	private double latitude;
	private double longitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setGeofence_radius(double geofence_radius) {
		this.geofence_radius = geofence_radius;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
