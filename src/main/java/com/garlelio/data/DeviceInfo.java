package com.garlelio.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.garlelio.utils.Constants;
import com.garlelio.utils.DebugLogger;

/**
 * Static device and network queries. Each string getter returns "-1" instead of null when a value
 * is missing or the lookup throws.
 */
public class DeviceInfo
{
    public static String getBSSID(Context context)
    {
        WifiManager wifi_service;
        // "-1" is returned when no BSSID is reported or the Wi-Fi service lookup fails.
        String bssid="-1";
        try
        {
            wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifi_service.getConnectionInfo();
            if (wifiinfo.getBSSID() != null)
            {
                bssid = wifiinfo.getBSSID();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bssid;
    }

    public static String getMOBILE_MODEL()
    {
        return Build.MODEL == null?"-1":Build.MODEL;
    }

    public static String getSYSTEM()
    {
        return Build.VERSION.RELEASE == null?"-1":Build.VERSION.RELEASE;
    }

    public static String getManufacturer()
    {
        return Build.MANUFACTURER==null ?"-1":Build.MANUFACTURER;
    }

    public static String getPhoneNumber(Context context)
    {
        String phoneNumber="-1";
        try
        {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = telMgr.getLine1Number();
            // An empty number is treated like null.
            if ( phoneNumber == null || phoneNumber.length()==0)
            {
                phoneNumber= "-1";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    public static String getIMEI(Context context)
    {	
    	String imei="-1";
        try
        {
            TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            imei= telMgr.getDeviceId();
            if (imei == null)
                imei="-1";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return imei;
    }

    public static String getIMSI(Context context)
    {	
    	String IMSI = "-1";
        try
        {
            TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            IMSI = telMgr.getSubscriberId();
            if ( IMSI != null)
            {
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002"))
                {
                    //中国移动
                }
                else if (IMSI.startsWith("46001"))
                {
                   //中国联通
                }
                else if (IMSI.startsWith("46003"))
                {
                    //中国电信
                }
            }
            else IMSI="-1";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return IMSI;
    }

    public static String getOperator(Context context)
    {
    	String operator="-1";
        try
        {
            TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            operator = telMgr.getSimOperator();
                // Known operator codes map to "1", "2" or "3". Any other code, an empty string or
                // null gives "-1".
                if (operator != null && !operator.equals(""))
                {
                    if (operator.equals("46000") || operator.equals("46002")
                        || operator.equals("46007"))
                    {
                        operator = String.valueOf(Constants.OPERATOR_10086);//中国移动
                    }
                    else if (operator.equals("46001"))
                    {
                        operator = String.valueOf(Constants.OPERATOR_10010);//中国联通
                    }
                    else if (operator.equals("46003"))
                    {
                        operator = String.valueOf(Constants.OPERATOR_10000);//中国电信
                    }
                    else
                        operator= "-1";
                }
                else operator="-1";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return operator;

    }

    public static String getCellID(Context context)
    {	  
    	// A failure in either cell-location lookup, including the CDMA cast, ends in the outer
    	// catch with the value held so far.
    	String CellId="-1";
        try
        {
            TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            try
            {
                // On a phone without GSM location this cast throws ClassCastException, and the
                // inner catch then reads the CDMA base station ID instead.
                GsmCellLocation mGsmCellLocation = (GsmCellLocation)telMgr.getCellLocation();
                if (mGsmCellLocation != null)
                    CellId = mGsmCellLocation.getCid()+"";
                else
                    CellId="-1";
            }
            catch (Exception e)
            {
                CdmaCellLocation mCdmaCellLocation = (CdmaCellLocation)telMgr.getCellLocation();
                if (mCdmaCellLocation != null)
                    CellId = mCdmaCellLocation.getBaseStationId()+ "";
                else 
                    CellId="-1";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        DebugLogger.i("DeviceInfo", "CellId "+ CellId);
        return CellId;
    } 
    
    
    /*
     0 Not connected (also returned when there is no active network info)
     1 Wifi
     2 Mobile
    */
    public static int getNetworkType(Context context)
    {
    	// Stays 0 for a network that exists but isn't connected, for a connected type that is
    	// neither Wi-Fi nor mobile, or on any exception.
    	int netWorkState=0;
        try
        {
            ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(conMan!=null)
            {
            	 NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
                 if(activeNetInfo==null)
                 {
                 	//No active network
                 	netWorkState=0;
                 }
                 else if(activeNetInfo.isConnected())
                 {
                 	if (activeNetInfo.getType() == ConnectivityManager
                 			.TYPE_WIFI) {
                 		//Wifi
                 		netWorkState = 1;
                 	}
                 	else if (activeNetInfo.getType() == ConnectivityManager
                 			.TYPE_MOBILE) {
                 		//Mobile
	                    if (activeNetInfo.getExtraInfo() != null)
	                    {
	                        String s = activeNetInfo.getExtraInfo().toLowerCase();
	                        if (activeNetInfo.getExtraInfo().contains("wap"))
	                        {	  
	
	                        }
	                    }
	                    // Any connected mobile network gives 2, whatever its extra info holds.
	                    netWorkState=2;
                 	}
                 	 
                 }
             }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return netWorkState;
    }
    
    /**
     * True only for a connected mobile network whose extra info contains "wap". Every other case,
     * including exceptions, gives false.
     */
    public static boolean IsWapAPN(Context context)
    {
        try
        {
            ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(conMan!=null)
            {
            	 NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
                 if(activeNetInfo==null)
                 {
                 	return false;
                 }
                 else if(activeNetInfo.isConnected())
                 {
                 	if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
                 	{
                 		return false;
                 	}
                 	else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                 	{
	                    if (activeNetInfo.getExtraInfo() != null)
	                    {
	                        String s = activeNetInfo.getExtraInfo().toLowerCase();
	                        if (activeNetInfo.getExtraInfo().contains("wap"))
	                        {
	                        	return true;
	                        }
	                        else
	                        {
	                        	return false;
	                        }
	                    }
	                 	else
	                 		return false;
                 	}
                 	 
                 }
             }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    

	public static String getAPP_Version(Context context) {
        String verstionName = "1.0";
        try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(), 0);
                // versionName wins. versionCode is used when the name is null, and "1.0" is kept
                // when neither is set or the lookup fails.
                if(packageInfo.versionName != null){
                        verstionName = packageInfo.versionName;
                }else if (packageInfo.versionCode > 0) {
                        verstionName = String.valueOf(packageInfo.versionCode);
                }
        } catch (Exception e) {
                DebugLogger.e("garlelio",
                                "Could not read GARLELIO_APP_ID meta-data from AndroidManifest.xml.", e);
        }
        return verstionName;
	}
	
}
