/*
 * Holds one zone as three strings (zone_id, name and father_id) with plain accessors, and
 * implements Serializable for Java object serialization.
 */
package com.wellatro.app.wds.bean;

import java.io.Serializable;

/**
 * 地区信息
 */
public class ZoneInfo implements Serializable {
	/**
	 * Kept at 1 so that already serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String father_id;
	private String name;
	private String zone_id;

	public String getFather_id() {
		return father_id;
	}

	public String getName() {
		return name;
	}

	public String getZone_id() {
		return zone_id;
	}

	public void setFather_id(String father_id) {
		this.father_id = father_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setZone_id(String zone_id) {
		this.zone_id = zone_id;
	}

}
