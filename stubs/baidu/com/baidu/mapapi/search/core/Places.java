// Stand-in for the place data behind Baidu's location and search services: the entries of /places.json.
package com.baidu.mapapi.search.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Scanner;

public class Places {
	/** Objects {name, address, city, district, lat, lng}. */
	public static final JSONArray ALL = JSON.parseArray(
			new Scanner(Places.class.getResourceAsStream("/places.json"), "UTF-8").useDelimiter("\\A").next());

	public static LatLng point(JSONObject place) {
		return new LatLng(place.getDoubleValue("lat"), place.getDoubleValue("lng"));
	}

	public static JSONObject nearest(LatLng p) {
		JSONObject best = null;
		double min = Double.MAX_VALUE;
		for (int i = 0; i < ALL.size(); i++) {
			double d = DistanceUtil.getDistance(p, point(ALL.getJSONObject(i)));
			if (d < min) {
				min = d;
				best = ALL.getJSONObject(i);
			}
		}
		return best;
	}
}
