/*
 * Serializable passenger profile: an id, account and real names, an avatar, a phone number, an int
 * sex code, company and department, each with a getter and setter and no validation.
 */
package com.zalrevan.meitupublic.entity;

import java.io.Serializable;

/**
 * 乘客信息（sex：1 男，2 女）
 */
public class Passenger implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * All String fields start as "" rather than null.
	 */
	private String id = "";
	private String passenger_name = "";
	private String real_name = "";
	private String passenger_avatar = "";
	/**
	 * Stored as given; PhoneUtil.matchPhone can check a number, but this class does not call it.
	 */
	private String phone_num = "";
	/**
	 * Stays 0 until set, which is outside the two codes listed above; nothing here rejects other
	 * values.
	 */
	private int sex;
	private String company = "";
	private String department = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassenger_name() {
		return passenger_name;
	}

	public void setPassenger_name(String passenger_name) {
		this.passenger_name = passenger_name;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getPassenger_avatar() {
		return passenger_avatar;
	}

	public void setPassenger_avatar(String passenger_avatar) {
		this.passenger_avatar = passenger_avatar;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}
}
