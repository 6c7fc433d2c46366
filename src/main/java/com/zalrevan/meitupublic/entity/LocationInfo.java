/*
 * Serializable wrapper for a coordinate array; the array stays null until set, and the setter and
 * getter pass the same reference without copying.
 */
package com.zalrevan.meitupublic.entity;

import java.io.Serializable;

/**
 * 位置：coordinates 为 [经度, 纬度]
 */
public class LocationInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private double[] coordinates;

	public double[] getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(double[] coordinates) {
		this.coordinates = coordinates;
	}
}
