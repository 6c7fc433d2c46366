// Stand-in for the Baidu search SDK's DrivingRouteLine: a start, a terminal and one step of way points between them.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrivingRouteLine {
	private final RouteNode starting, terminal;
	private final List<DrivingStep> steps;

	/** A straight line from a to b in four equal parts. */
	DrivingRouteLine(LatLng a, LatLng b) {
		starting = new RouteNode(a);
		terminal = new RouteNode(b);
		DrivingStep step = new DrivingStep();
		for (int i = 0; i <= 4; i++)
			step.wayPoints.add(new LatLng(a.latitude + (b.latitude - a.latitude) * i / 4,
					a.longitude + (b.longitude - a.longitude) * i / 4));
		steps = Collections.singletonList(step);
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public List<DrivingStep> getAllStep() {
		return steps;
	}

	public static class DrivingStep {
		final List<LatLng> wayPoints = new ArrayList<LatLng>();

		public List<LatLng> getWayPoints() {
			return wayPoints;
		}
	}
}
