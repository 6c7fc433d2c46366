/*
 * Checks that the whole string is 1, then a digit 3–9, then nine more digits.
 */
package com.zalrevan.meitupublic.util;

public class PhoneUtil {

	/**
	 * 是否为 11 位大陆手机号
	 */
	public static boolean matchPhone(String phone) {
		return phone.matches("1[3-9]\\d{9}");
	}
}
