/*
 * Holds a car's car_num and car_id strings, both starting as "" so getters return empty text until
 * set.
 */
package com.zalrevan.MeituDriver.entity;

/**
 * 车牌
 */
public class CarNum {
	private String car_num = "";
	private String car_id = "";

	public String getCar_num() {
		return car_num;
	}

	public void setCar_num(String car_num) {
		this.car_num = car_num;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}
}
