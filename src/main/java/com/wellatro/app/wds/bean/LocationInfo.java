/*
 * Mutable serializable holder for one location fix, with plain getters and setters and no checks.
 */
package com.wellatro.app.wds.bean;

import java.io.Serializable;

/**
 * 定位结果（百度定位），缓存在 AppCache，随定位广播以 JSON 发出
 */
public class LocationInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String time;
	/**
	 * 百度定位的 locType
	 */
	private int errorCode;
	/**
	 * Coordinates default to 0.0 when never set, which cannot be told apart from a real zero
	 * coordinate.
	 */
	private double latitude;
	private double longitude;
	private float radius;
	private String province;
	private String city;
	private String address;

	public String getTime() {
		return time;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
