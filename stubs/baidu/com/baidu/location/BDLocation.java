// Stand-in for the Baidu location SDK's BDLocation: a device fix, with the address of the nearest place of places.json.
package com.baidu.location;

import android.location.Location;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

public class BDLocation {
	private final double latitude, longitude;
	private final float direction, radius;
	private String addrStr, locationDescribe, city, district;

	BDLocation(Location fix, boolean needAddress) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		direction = fix.getBearing();
		radius = fix.getAccuracy();
		if (needAddress) {
			// Addresses come from the nearest entry of Places.nearest, not from Baidu's reverse
			// geocoding service.
			JSONObject place = Places.nearest(new LatLng(latitude, longitude));
			addrStr = place.getString("address");
			locationDescribe = "在" + place.getString("name") + "附近";
			city = place.getString("city");
			district = place.getString("district");
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getDirection() {
		return direction;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getLocationDescribe() {
		return locationDescribe;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
