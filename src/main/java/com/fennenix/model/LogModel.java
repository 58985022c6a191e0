package com.fennenix.model;

import java.util.ArrayList;

/**
 * A log row (an equipment with its place or its user), or the list of equipment types with their ids,
 * where id "-1" stands for all types.
 */
public class LogModel {

	private String equipmentId;
	private String equipmentName;
	private String location;
	private String latitude;
	private String longitude;
	private String phone;
	private String inUse;
	private String userName;
	private int userId;
	private String userType;
	private ArrayList<String> equipmentID;
	private ArrayList<String> equipmentType;

	public String getEquipmentId() {
		return equipmentId;
	}

	public void setEquipmentId(String equipmentId) {
		this.equipmentId = equipmentId;
	}

	public String getEquipmentName() {
		return equipmentName;
	}

	public void setEquipmentName(String equipmentName) {
		this.equipmentName = equipmentName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getInUse() {
		return inUse;
	}

	public void setInUse(String inUse) {
		this.inUse = inUse;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public ArrayList<String> getEquipmentID() {
		return equipmentID;
	}

	public void setEquipmentID(ArrayList<String> equipmentID) {
		this.equipmentID = equipmentID;
	}

	public ArrayList<String> getEquipmentType() {
		return equipmentType;
	}

	public void setEquipmentType(ArrayList<String> equipmentType) {
		this.equipmentType = equipmentType;
	}

}
