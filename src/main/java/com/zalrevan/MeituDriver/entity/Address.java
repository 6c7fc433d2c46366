/*
 * Serializable holder for a searched address: four text fields (address, addr, city, district), a
 * latitude/lontitude pair and a hasLatLng flag, with plain setters and getters and no logic.
 */
package com.zalrevan.MeituDriver.entity;

import java.io.Serializable;

/**
 * 搜索地址
 */
public class Address implements Serializable {
	/**
	 * All four strings start as "" rather than null.
	 */
	private String address = "";
	private String addr = "";
	private String city = "";
	private String district = "";
	/**
	 * latitude and lontitude default to 0.0; hasLatLng is stored separately, and setting
	 * coordinates does not change it.
	 */
	private boolean hasLatLng;
	private double latitude;
	private double lontitude;

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public boolean isHasLatLng() {
		return hasLatLng;
	}

	public void setHasLatLng(boolean hasLatLng) {
		this.hasLatLng = hasLatLng;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLontitude() {
		return lontitude;
	}

	public void setLontitude(double lontitude) {
		this.lontitude = lontitude;
	}
}
