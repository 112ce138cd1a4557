/*
 * Plain holder of device and client strings. Every field is public and starts as null, so any
 * field that is not filled stays null when the object is sent.
 */
package com.sina.free.sm.pro.model;

/**
 * Facts about the device and the client, filled by AppUtils.buildDeviceInfo and sent with the
 * session and profile requests.
 */
public class DeviceInfo {
	public String networkType;
	public String osName;
	public String platform;
	public String osVersion;
	public String clientVersion;
	public String model;
	public String charset;
	public String languageType;
	public String locale;
	public String partnerId;
	public String resolution;
}
