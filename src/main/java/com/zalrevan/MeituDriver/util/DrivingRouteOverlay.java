/*
 * Draws one driving route on a Baidu map. setData stores the route line. addToMap adds a start
 * marker, an end marker and a polyline through every step's way points. zoomToSpan fits the map
 * view to those same points. setData must run first, because both methods read line directly, and
 * the added overlays are kept so that onMarkerClick can recognize this overlay's markers.
 */
package com.zalrevan.MeituDriver.util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线：起点、终点标记和路线
 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
	private BaiduMap baiduMap;
	private DrivingRouteLine line;
	/**
	 * Filled by addToMap and never cleared, so calling addToMap twice draws and records everything
	 * twice.
	 */
	private List<Overlay> overlays = new ArrayList<Overlay>();

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(DrivingRouteLine line) {
		this.line = line;
	}

	/**
	 * Builds a new list on each call, appending each step's way points in step order.
	 */
	private List<LatLng> points() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (DrivingRouteLine.DrivingStep step : line.getAllStep()) {
			points.addAll(step.getWayPoints());
		}
		return points;
	}

	public void addToMap() {
		overlays.add(baiduMap.addOverlay(new MarkerOptions().position(line.getStarting().getLocation()).icon(getStartMarker())));
		overlays.add(baiduMap.addOverlay(new MarkerOptions().position(line.getTerminal().getLocation()).icon(getTerminalMarker())));
		overlays.add(baiduMap.addOverlay(new PolylineOptions().points(points())));
	}

	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng p : points()) {
			builder.include(p);
		}
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	/**
	 * 起点图标，子类提供
	 */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/**
	 * 终点图标，子类提供
	 */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returns true only for markers this object added; the class never registers itself, so
		// the caller must set it on the map.
		return overlays.contains(marker);
	}
}
