/*
 * Serializable per-passenger order record holding ids and status, route text and times, passenger
 * count and info, price and distance, start and arrival locations, and star ratings with comments
 * in both directions. It only stores values, and no field is derived from another.
 */
package com.zalrevan.meitupublic.entity;

import java.io.Serializable;

/**
 * 行程中一位乘客的订单
 */
public class OrderDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * String fields default to "", so their getters return empty text until assigned.
	 */
	private String sub_id = "";
	/**
	 * Stays 0 until set; this class defines and checks no status values.
	 */
	private int order_status;
	private String start_point = "";
	private String dst_point = "";
	private String start_off_time = "";
	private int passenger_num;
	/**
	 * passenger_info, start_location and arrive_location have no default and are null until set.
	 */
	private Passenger passenger_info;
	/**
	 * price and past_distance are floats, so values carry float rounding; for example, 0.1f is not
	 * exactly one tenth.
	 */
	private float price;
	private float past_distance;
	private String pick_time = "";
	/**
	 * The setters store the given LocationInfo references as they are, without copying.
	 */
	private LocationInfo start_location;
	private LocationInfo arrive_location;
	/**
	 * driver_star/driver_comment and passenger_star/passenger_comment are separate pairs; stars
	 * default to 0.0 and comments to "".
	 */
	private float driver_star;
	private String driver_comment = "";
	private float passenger_star;
	private String passenger_comment = "";

	public String getSub_id() {
		return sub_id;
	}

	public void setSub_id(String sub_id) {
		this.sub_id = sub_id;
	}

	public int getOrder_status() {
		return order_status;
	}

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	public String getStart_point() {
		return start_point;
	}

	public void setStart_point(String start_point) {
		this.start_point = start_point;
	}

	public String getDst_point() {
		return dst_point;
	}

	public void setDst_point(String dst_point) {
		this.dst_point = dst_point;
	}

	public String getStart_off_time() {
		return start_off_time;
	}

	public void setStart_off_time(String start_off_time) {
		this.start_off_time = start_off_time;
	}

	public int getPassenger_num() {
		return passenger_num;
	}

	public void setPassenger_num(int passenger_num) {
		this.passenger_num = passenger_num;
	}

	public Passenger getPassenger_info() {
		return passenger_info;
	}

	public void setPassenger_info(Passenger passenger_info) {
		this.passenger_info = passenger_info;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getPast_distance() {
		return past_distance;
	}

	public void setPast_distance(float past_distance) {
		this.past_distance = past_distance;
	}

	public String getPick_time() {
		return pick_time;
	}

	public void setPick_time(String pick_time) {
		this.pick_time = pick_time;
	}

	public LocationInfo getStart_location() {
		return start_location;
	}

	public void setStart_location(LocationInfo start_location) {
		this.start_location = start_location;
	}

	public LocationInfo getArrive_location() {
		return arrive_location;
	}

	public void setArrive_location(LocationInfo arrive_location) {
		this.arrive_location = arrive_location;
	}

	public float getDriver_star() {
		return driver_star;
	}

	public void setDriver_star(float driver_star) {
		this.driver_star = driver_star;
	}

	public String getDriver_comment() {
		return driver_comment;
	}

	public void setDriver_comment(String driver_comment) {
		this.driver_comment = driver_comment;
	}

	public float getPassenger_star() {
		return passenger_star;
	}

	public void setPassenger_star(float passenger_star) {
		this.passenger_star = passenger_star;
	}

	public String getPassenger_comment() {
		return passenger_comment;
	}

	public void setPassenger_comment(String passenger_comment) {
		this.passenger_comment = passenger_comment;
	}
}
