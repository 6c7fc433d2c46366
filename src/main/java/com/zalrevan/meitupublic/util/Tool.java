/*
 * Shared helpers that build circular avatar display options for the image loader and shorten a
 * full timestamp to month-day hour:minute.
 */
package com.zalrevan.meitupublic.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Tool {

	/**
	 * 圆形图片；加载中、地址为空、加载失败时显示 resId
	 */
	public static DisplayImageOptions getCircleOptions(int resId) {
		return new DisplayImageOptions.Builder().showImageOnLoading(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为 "MM-dd HH:mm"，无法解析时为 ""
	 */
	public static String parseHM(String time) {
		try {
			// Parsing is lenient and ignores any text after the seconds. Only ParseException is
			// caught, so other failures propagate, and both formatters are created anew on each
			// call.
			return new SimpleDateFormat("MM-dd HH:mm").format(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
		} catch (ParseException e) {
			return "";
		}
	}
}
