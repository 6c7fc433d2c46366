/*
 * Driver-app helpers layered on the shared Tool: string settings in a private SharedPreferences
 * file named "driver", toasts, an MD5 hex digest, location-client options, a progress dialog and
 * hiding the soft keyboard. The preference and toast helpers reach the app through
 * MeituDriverApplication.getInstance(), so that instance must already exist.
 */
package com.zalrevan.MeituDriver.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.location.LocationClientOption;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;

import java.security.MessageDigest;

/**
 * getCircleOptions comes from the library's Tool.
 */
public class Tool extends com.zalrevan.meitupublic.util.Tool {

	/**
	 * Looked up on every call rather than cached; Android itself returns the same instance for the
	 * same file name.
	 */
	private static SharedPreferences prefs() {
		return MeituDriverApplication.getInstance().getSharedPreferences("driver", Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as "".
	 */
	public static String getValue(String key) {
		return prefs().getString(key, "");
	}

	/**
	 * commit() writes synchronously before returning.
	 */
	public static void commit(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static void clear() {
		prefs().edit().clear().commit();
	}

	public static void toast(String msg) {
		Toast.makeText(MeituDriverApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(int resId) {
		toast(MeituDriverApplication.getInstance().getString(resId));
	}

	public static String MD5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			// Hashes the UTF-8 bytes. Each byte becomes two lowercase hex digits, negative ones
			// included (-1 gives "ff"), so the result is always 32 characters. Any checked failure
			// is rethrown unchecked.
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 定位参数：需要地址，每5秒定位一次
	 */
	public static LocationClientOption getOption() {
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setScanSpan(5000);
		return option;
	}

	public static ProgressDialog showProgressDialog(Context context, String message) {
		return ProgressDialog.show(context, null, message);
	}

	public static void hideSoftInput(Activity activity) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
