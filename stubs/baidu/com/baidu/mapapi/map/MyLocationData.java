// Stand-in for the Baidu map SDK's MyLocationData: the own position shown on the map.
package com.baidu.mapapi.map;

public class MyLocationData {
	/**
	 * Package-private here, while Baidu's MyLocationData exposes latitude, longitude, direction
	 * and accuracy as public fields.
	 */
	final double latitude, longitude;
	final float direction, accuracy;

	MyLocationData(Builder b) {
		latitude = b.latitude;
		longitude = b.longitude;
		direction = b.direction;
		accuracy = b.accuracy;
	}

	public static class Builder {
		private double latitude, longitude;
		private float direction, accuracy;

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
