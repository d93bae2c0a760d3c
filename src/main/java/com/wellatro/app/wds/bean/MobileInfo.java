package com.wellatro.app.wds.bean;

import java.io.Serializable;

/**
 * 设备信息
 */
public class MobileInfo implements Serializable {
	/**
	 * Kept at 1 so instances written before a field change still deserialize.
	 */
	private final static long serialVersionUID = 1;
	/**
	 * All fields are plain Strings, version_code and sdk included. No parsing or validation
	 * happens here.
	 */
	private String channel, client, device, imei, mac, version_code, version_name, sdk;

	/**
	 * 获取客户端类型
	 */
	public static String getClientName() {
		return "android";
	}

	/**
	 * @return the channel
	 */
	public String getChannel() {
		return channel;
	}

	/**
	 * @return the client
	 */
	public String getClient() {
		return client;
	}

	/**
	 * @return the device
	 */
	public String getDevice() {
		return device;
	}

	/**
	 * @return the imei
	 */
	public String getImei() {
		return imei;
	}

	/**
	 * @return the mac
	 */
	public String getMac() {
		return mac;
	}

	/**
	 * @return the sdk
	 */
	public String getSdk() {
		return sdk;
	}

	/**
	 * @return the version_code
	 */
	public String getVersion_code() {
		return version_code;
	}

	/**
	 * @return the version_name
	 */
	public String getVersion_name() {
		return version_name;
	}

	/**
	 * @param channel
	 *          the channel to set
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * @param client
	 *          the client to set
	 */
	public void setClient(String client) {
		this.client = client;
	}

	/**
	 * @param device
	 *          the device to set
	 */
	public void setDevice(String device) {
		this.device = device;
	}

	/**
	 * @param imei
	 *          the imei to set
	 */
	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * @param mac
	 *          the mac to set
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * @param sdk
	 *          the sdk to set
	 */
	public void setSdk(String sdk) {
		this.sdk = sdk;
	}

	/**
	 * @param version_code
	 *          the version_code to set
	 */
	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}

	/**
	 * @param version_name
	 *          the version_name to set
	 */
	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}
}
