/*
 * Carries one point to mark on the map, with its coordinates and an activity count.
 */
package com.belriria.toplay.bean.dto;

import java.io.Serializable;

/**
 * A map point with the number of activities at it; all values come as text.
 */
public class ActivityPointDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String longitude;
	private String latitude;
	/**
	 * Text, not a number: parse it before counting or comparing, since "10" sorts before "9" as
	 * text.
	 */
	private String count;

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
