// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	private final MapStatus change;

	MapStatusUpdate(MapStatus change) {
		this.change = change;
	}

	MapStatus apply(MapStatus old) {
		return new MapStatus(change.target != null ? change.target : old.target, change.zoom >= 0 ? change.zoom : old.zoom);
	}
}
