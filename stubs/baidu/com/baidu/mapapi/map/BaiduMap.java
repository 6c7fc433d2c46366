// Stand-in for the Baidu map SDK's BaiduMap: keeps overlays, listeners, location data and status; a move reports its status.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(null, 12);
	private boolean myLocationEnabled;
	private MyLocationConfiguration locationConfig;
	private MyLocationData locationData;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		locationConfig = config;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public void setMapStatus(MapStatusUpdate update) {
		animateMapStatus(update);
	}

	/**
	 * The status is applied at once, and the listener hears start, change and finish in this same
	 * call, with no animation over time as on Baidu's map.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		OnMapStatusChangeListener l = statusChangeListener;
		if (l != null)
			l.onMapStatusChangeStart(status);
		status = update.apply(status);
		if (l != null) {
			l.onMapStatusChange(status);
			l.onMapStatusChangeFinish(status);
		}
	}

	public void clear() {
		overlays.clear();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusChangeListener = l;
	}
}
