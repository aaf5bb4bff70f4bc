/*
 * Holds one tracking reading for a device: its imei number, position, speed, date, door and
 * ignition states and two battery values, all as strings. The constructor fills every field
 * through the setters, and the getters return them unchanged. No value is parsed or checked, so
 * nulls pass straight through.
 */
package com.norvilix.gpsinstaller.helper;

import java.io.Serializable;

public class Imei implements Serializable {

	/**
	 * Fields have package access, so other classes in this package can read or change them without
	 * the setters.
	 */
	String imeiNo;

	String longitude;
	String latitude;
	String speed;
	String date;
	String door;
	String igni;
	String extBattery;
	String intbattery;

	public Imei(String imeiNo, String longitude, String latitude, String speed,
			String date, String door, String igni, String extBattery,
			String intbattery) {
		setImeiNo(imeiNo);
		setLong(longitude);
		setlat(latitude);
		setSpeed(speed);
		setDate(date);
		setDoor(door);
		setIgnition(igni);
		setExtBattery(extBattery);
		setIntBattery(intbattery);
	}

	public void setImeiNo(String imei) {
		imeiNo = imei;
	}

	public String getImeiNo() {
		return imeiNo;
	}

	
	public void setLong(String lon) {
		longitude = lon;
	}

	public void setlat(String lat) {
		latitude = lat;
	}

	public void setSpeed(String s) {
		speed = s;
	}

	public void setDate(String d) {
		date = d;
	}

	public void setDoor(String dor) {
		door = dor;
	}

	public void setIgnition(String ignition) {
		igni = ignition;
	}

	public void setExtBattery(String battery) {
		extBattery = battery;
	}

	public void setIntBattery(String battery) {
		intbattery = battery;
	}

	public String getLongtitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getSpeed() {
		return speed;
	}

	public String getDate() {
		return date;
	}

	public String getDoor() {
		return door;
	}

	public String getIgnition() {
		return igni;
	}

	public String getExternalBattery() {
		return extBattery;
	}

	public String getInternalBattery() {
		return intbattery;
	}
}
