/*
 * Plain data holder for one wallet payment record, filled through setters and read by
 * WalletAdapter to draw a row.
 */
package com.zalrevan.MeituDriver.entity;

/**
 * 钱包流水单
 */
public class Wallet {
	/**
	 * String fields start empty, so a record with missing text shows blanks in the row rather than
	 * the word null.
	 */
	private String dst_point = "";
	/**
	 * Picks the adapter's label: 1, 2 and 3 map to fixed texts and any other value to none.
	 */
	private int order_type;
	private String passenger_avatar = "";
	private String passenger_name = "";
	/**
	 * Shown by WalletAdapter with the pattern 0.00, e.g. 8 becomes +8.00.
	 */
	private float price;
	/**
	 * Passed as is to TimeUtil.parseHM, which turns it into the row's date and time text.
	 */
	private String time_paid = "";

	public String getDst_point() {
		return dst_point;
	}

	public void setDst_point(String dst_point) {
		this.dst_point = dst_point;
	}

	public int getOrder_type() {
		return order_type;
	}

	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}

	public String getPassenger_avatar() {
		return passenger_avatar;
	}

	public void setPassenger_avatar(String passenger_avatar) {
		this.passenger_avatar = passenger_avatar;
	}

	public String getPassenger_name() {
		return passenger_name;
	}

	public void setPassenger_name(String passenger_name) {
		this.passenger_name = passenger_name;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getTime_paid() {
		return time_paid;
	}

	public void setTime_paid(String time_paid) {
		this.time_paid = time_paid;
	}
}
