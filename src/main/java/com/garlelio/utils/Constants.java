/*
 * Shared integer and string codes used across the library: version, push and preset flags, network
 * and operator codes, platform ids, ad type, show-cycle, panel, metadata and tracking codes,
 * location provider codes, and the default click and server addresses. Utils.isWorkTime returns
 * show-cycle codes, and Utils.GetSyncServerUrl falls back to HOSTURL.
 */
package com.garlelio.utils;

public class Constants 
{
	public final static String VERSION = "1.0";
	
	/**
	 * String flags "0" and "1", unlike the integer codes below.
	 */
	public final static String PUSHAD = "0";
	public final static String PRESET = "1";
	
	/**
	 * Zero means unknown, as it does for the platform and location provider codes.
	 */
	public final static int NET_TYPE_UNKNOWN = 0;
	public final static int NET_TYPE_WIFI = 1;
	public final static int NET_TYPE_3G = 2;
	public final static int NET_TYPE_GENERAL = 3;	//wap\CMWAP\GPRS\EDGE\CDMA1X 
	
	public final static int OPERATOR_10086 = 1;
	public final static int OPERATOR_10010 = 2;
	public final static int OPERATOR_10000 = 3;
	
	// Client platform name
	public final static int UNKNOWN = 0;
	public final static int ANDROID = 1;
	public final static int SYMBAIN = 2;
	public final static int IOS = 3;
	public final static int WINDOWS_MOBILE = 4;
	
	// Client ad supported type data
	public final static int AD_TYPE_IMAGE = 1;
	public final static int AD_TYPE_LINK = 2;
	public final static int AD_TYPE_IMAGE_LINK = 3;
	public final static int AD_TYPE_AUDIO = 4;
	public final static int AD_TYPE_VIDEO = 5;
	public final static int AD_TYPE_CLICK_TO_CALL = 6;
	public final static int AD_TYPE_SMS = 7;
	public final static int AD_TYPE_MMS = 8;
	public final static int AD_TYPE_PUSH_MAIL = 9;
	public final static int AD_TYPE_LBS = 10;
	public final static int AD_TYPE_MINI_BLOG = 11;
	public final static int AD_TYPE_MAIL_LIST = 12;
	public final static int AD_TYPE_APP_DOWNLOAD = 13;
	public final static int AD_TYPE_IVR = 14;
	public final static int AD_TYPE_PIM = 15;
	public final static int AD_TYPE_WEB_BROWSING = 16;
	public final static int AD_TYPE_SEARCH = 17;
	
	// Client ad show cycle data
	public final static int AD_SHOW_CYCLE_WHOLE_DAY = 1;
	public final static int AD_SHOW_CYCLE_WORKING_TIME = 2;
	public final static int AD_SHOW_CYCLE_REST_TIME = 3;
	
	// Client ad panel data
	public final static int AD_PANEL_TYPE_BANNER = 1;
	public final static int AD_PANEL_TYPE_VOLUME = 2;
	public final static int AD_PANEL_TYPE_FLASH = 3;
	public final static int AD_PANEL_TYPE_FLOAT = 4;
	public final static int AD_PANEL_TYPE_SIDE_BAR = 5;
	
	// Client meta data type
	public final static int METADATA_TYPE_IMAGE_PANEL = 1;
	public final static int METADATA_TYPE_IMAGE_SHOW = 2;
	public final static int METADATA_TYPE_TEXT = 3;
	public final static int METADATA_TYPE_AUDIO_ONLINE = 4;
	public final static int METADATA_TYPE_AUDIO_DOWNLOAD = 5;
	public final static int METADATA_TYPE_VIDEO_ONLINE = 6;
	public final static int METADATA_TYPE_VIDEO_DOWNLOAD = 7;
	public final static int METADATA_TYPE_IMAGE_FLASH = 8;
	public final static int METADATA_TYPE_IMAGE_VOLUME = 9;
	
	// Client track action type
	public final static int TRACK_ACTION_SHOW_AD = 1;
	public final static int TRACK_ACTION_CLICK_AD = 2;
	public final static int TRACK_ACTION_LBS = 3;
	public final static int TRACK_ACTION_URL_REDIRECT = 4;
	
	/**
	 * Location provider codes, with 0 for an unknown provider.
	 */
	public final static int LBS_TYPE_UNKNOWN = 0;
	public final static int LBS_TYPE_GOOGLE = 1;
	public final static int LBS_TYPE_BAIDU = 2;
	
	///////////////////////////////////////////////////////////////////////////////
	public final static String DEFAULT_CLICK_URL = "http://www.click.example";
	
	// HostUrl
	public final static String HOSTURL = "http://adserver.example/mobileadserver/adserver/encryptjson";
	
	
}
