// Stand-in for the Baidu map SDK's Marker: an icon at a point, carrying its extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	final LatLng position;
	final BitmapDescriptor icon;
	final int zIndex;
	private final Bundle extraInfo;

	Marker(MarkerOptions o) {
		position = o.position;
		icon = o.icon;
		zIndex = o.zIndex;
		extraInfo = o.extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
