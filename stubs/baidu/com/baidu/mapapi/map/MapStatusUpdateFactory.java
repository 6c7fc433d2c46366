// Stand-in for the Baidu map SDK's MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}

	public static MapStatusUpdate newLatLng(LatLng center) {
		return new MapStatusUpdate(new MapStatus(center, -1));
	}

	/** Centres the map on the bounds (the stand-in keeps the zoom). */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return newLatLng(bounds.getCenter());
	}
}
