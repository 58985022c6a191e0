package com.fennenix.model;

import java.util.ArrayList;

/**
 * Details of one equipment as the info screen shows them. The docs list is empty until set.
 */
public class EquipmentInfoModel {

	private String name;
	private String serialNumber;
	private String description;
	private String imageUrl;
	private String manufacturer;
	private String warrentyPeriod;
	private String status;
	private String equipmentType;
	private String equipmentPrice;
	private String equipmentSupply;
	private String username;
	private String phoneNo;
	private double latitude;
	private double longitude;
	private ArrayList<DocumentModel> docsList = new ArrayList<DocumentModel>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getWarrentyPeriod() {
		return warrentyPeriod;
	}

	public void setWarrentyPeriod(String warrentyPeriod) {
		this.warrentyPeriod = warrentyPeriod;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEquipmentType() {
		return equipmentType;
	}

	public void setEquipmentType(String equipmentType) {
		this.equipmentType = equipmentType;
	}

	public String getEquipmentPrice() {
		return equipmentPrice;
	}

	public void setEquipmentPrice(String equipmentPrice) {
		this.equipmentPrice = equipmentPrice;
	}

	public String getEquipmentSupply() {
		return equipmentSupply;
	}

	public void setEquipmentSupply(String equipmentSupply) {
		this.equipmentSupply = equipmentSupply;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public ArrayList<DocumentModel> getDocsList() {
		return docsList;
	}

	public void setDocsList(ArrayList<DocumentModel> docsList) {
		this.docsList = docsList;
	}

}
