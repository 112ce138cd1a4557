/*
 * Builds a plain-text device report from AppUtils device info and localized labels, one
 * label:value pair per block. The fields below hold an id, a sent flag, a message and a timestamp
 * that buildProfileText does not touch.
 */
package com.sina.free.sm.pro.model;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.AppUtils;

public class DeviceProfile
{
    public static String buildProfileText()
    {
        DeviceInfo deviceInfo = AppUtils.buildDeviceInfo();
        // Without device info the report is the empty string, not a partial report.
        if (deviceInfo == null)
        {
            return "";
        } else
        {
	           	// Each pair is followed by a blank line; the final feedback label has no value, so
	           	// the text ends with a colon and two newlines.
	           	String profile = "";
	           	profile += AppUtils.getString(R.string.device_profile_soft_version) + ":" + AppUtils.getAppVersion();
            	profile += "\n\n";
            	profile += AppUtils.getString(R.string.device_profile_systent_version) + ":" + deviceInfo.osVersion;
            	profile += "\n\n";
            	profile += AppUtils.getString(R.string.device_profile_model) + ":" + deviceInfo.model;
            	profile += "\n\n";
            	profile += AppUtils.getString(R.string.device_profile_network_type) + ":" + deviceInfo.networkType;
            	profile += "\n\n";
            	profile += AppUtils.getString(R.string.device_profile_local) + ":" + deviceInfo.locale;
            	profile += "\n\n";
            	profile += AppUtils.getString(R.string.device_profile_feedback) + ":";
            	profile += "\n\n";
            return profile;
        }
    }

    public String id;
    public boolean sent;
    public String message;
    public long timestamp;
}
