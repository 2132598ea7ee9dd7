/*
 * Maps the answer to an address lookup into a point whose coordinates stay as text.
 */
package com.belriria.toplay.bean.app_resp;

import java.io.Serializable;

/**
 * Answer of location/getLocationByAddress: the point of an address, lat and lng as text.
 */
public class TencentResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Location location;

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public static class Location implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Coordinates arrive as strings, so callers must parse them before use; location stays
		 * null when the answer holds none.
		 */
		private String lat;
		private String lng;

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public String getLng() {
			return lng;
		}

		public void setLng(String lng) {
			this.lng = lng;
		}
	}
}
