package com.fennenix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An equipment taken away in a batch: its id, its name and the id of its log entry. It is handed
 * between screens as a Parcelable.
 */
public class EquipmentIdModel implements Parcelable {

	private String name;
	private String equipmentID;
	private String equipmentLogID;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEquipmentID() {
		return equipmentID;
	}

	public void setEquipmentID(String equipmentID) {
		this.equipmentID = equipmentID;
	}

	public String getEquipmentLogID() {
		return equipmentLogID;
	}

	public void setEquipmentLogID(String equipmentLogID) {
		this.equipmentLogID = equipmentLogID;
	}

	public EquipmentIdModel() {
	}

	private EquipmentIdModel(Parcel in) {
		name = in.readString();
		equipmentID = in.readString();
		equipmentLogID = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(equipmentID);
		dest.writeString(equipmentLogID);
	}

	public static final Parcelable.Creator<EquipmentIdModel> CREATOR = new Parcelable.Creator<EquipmentIdModel>() {
		public EquipmentIdModel createFromParcel(Parcel in) {
			return new EquipmentIdModel(in);
		}

		public EquipmentIdModel[] newArray(int size) {
			return new EquipmentIdModel[size];
		}
	};

}
