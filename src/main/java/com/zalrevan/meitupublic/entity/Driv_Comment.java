/*
 * Data holder for one rating: a float star score, remark text, the rating passenger, and the
 * trip's start time and endpoints, with getters and setters only.
 */
package com.zalrevan.meitupublic.entity;

/**
 * 一条评价
 */
public class Driv_Comment {
	private float star;
	private String remark = "";
	/**
	 * Strings start as ""; passengerInfo_info has no default and stays null until set, so callers
	 * must check it.
	 */
	private Passenger passengerInfo_info;
	private String start_off_time = "";
	private String start_point = "";
	private String dst_point = "";

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Passenger getPassengerInfo_info() {
		return passengerInfo_info;
	}

	public void setPassengerInfo_info(Passenger passengerInfo_info) {
		this.passengerInfo_info = passengerInfo_info;
	}

	public String getStart_off_time() {
		return start_off_time;
	}

	public void setStart_off_time(String start_off_time) {
		this.start_off_time = start_off_time;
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
}
