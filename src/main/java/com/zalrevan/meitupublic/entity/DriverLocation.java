/*
 * Holds a driver's latitude, longitude and float heading, and renders them as one comma-separated
 * string.
 */
package com.zalrevan.meitupublic.entity;

/**
 * 司机当前位置
 */
public class DriverLocation {
	private double driver_latitude;
	private double driver_longitude;
	private float driver_direction;

	public double getDriver_latitude() {
		return driver_latitude;
	}

	public void setDriver_latitude(double driver_latitude) {
		this.driver_latitude = driver_latitude;
	}

	public double getDriver_longitude() {
		return driver_longitude;
	}

	public void setDriver_longitude(double driver_longitude) {
		this.driver_longitude = driver_longitude;
	}

	public float getDriver_direction() {
		return driver_direction;
	}

	public void setDriver_direction(float driver_direction) {
		this.driver_direction = driver_direction;
	}

	/**
	 * "经度,纬度,方向"，即请求中的 driver_location
	 */
	@Override
	public String toString() {
		// Longitude comes first, against the field order. For example, longitude 116.4, latitude
		// 39.9 and direction 90 give "116.4,39.9,90.0" through Java's default number-to-text
		// conversion.
		return driver_longitude + "," + driver_latitude + "," + driver_direction;
	}
}
