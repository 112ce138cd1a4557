package com.garlelio.sync;

import android.content.Context;

import com.garlelio.data.ADDataManager;
import com.garlelio.data.DeviceInfo;
import com.garlelio.data.MetaDataBean;
import com.garlelio.data.db.AdsDB;
import com.garlelio.data.db.Lbs_DataDB;
import com.garlelio.data.db.MetaDataDB;
import com.garlelio.utils.Constants;
import com.garlelio.utils.DebugLogger;
import com.garlelio.utils.Utils;
import com.garlelio.view.BannerAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sync client of the ad server, started by ADDataManager.SyncFilter. One sync at a time runs on
 * its own thread: it posts the device facts and the stored tracks, stores the ads, their files and
 * map points it gets back, applies the complete and recalled id lists, the handset id and the TTL,
 * and ends in ADDataManager.SyncComplete.
 *
 * Envelope (a choice; the ad server in stubs/server/adstub uses the same names). The request goes
 * through BannerAction.httpPost (Base64 of the CryptionHelper-encrypted JSON) to
 * Utils.GetSyncServerUrl:
 *   {"version","platform","app_id","handset_id","date","imei","imsi","phone_number","model",
 *    "system","manufacturer","operator","cell_id","bssid","net_type","wap","app_version",
 *    "latitude","longitude","input_number","input_email","ad_types":[..],"panel_types":[..],
 *    "meta_types":[..],"tracks":[track records of TrackInfoDB]}
 * The reply is plain UTF-8 JSON:
 *   {"state":"1"|"0","message","handset_id","ttl":seconds,
 *    "ads":[{ad_id,start_time,end_time,showtime,cycle,type,redirect,preset,panel_type,share_type,
 *            share_content,share_url,data,first_name,last_name,phone,email,address,
 *            "meta":[{type,url,ex,size,content}],"lbs":[{longitude,latitude,address,name,tel}]}],
 *    "enabled":{"<preset>":"id1,id2"},"recalled":"id1,id2"}
 * Each meta url is downloaded into the ad folder (Utils.getSDCARD, else the app's files folder).
 */
public class ADSyncManager
{
	private static boolean mIsRun = false;
	private static boolean mQuit = false;

	public static synchronized boolean IsRun()
	{
		return mIsRun;
	}

	/**
	 * The last ad view went away during a sync: the data manager is released when the sync ends.
	 */
	public static synchronized void ProcessQuit()
	{
		if (mIsRun)
			mQuit = true;
		else
			ADDataManager.exit();
	}

	public static void StartSyncProcess(final Context context)
	{
		synchronized (ADSyncManager.class) {
			if (mIsRun)
				return;
			mIsRun = true;
			mQuit = false;
		}
		// Taken here, on the UI thread: the sync thread must not be the one that creates it.
		final ADDataManager mgr = ADDataManager.GetDataManager(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				boolean changed = false;
				try {
					changed = Sync(context, mgr);
					ok = true;
				} catch (Exception e) {
					DebugLogger.e("ADSyncManager", "sync failed", e);
					mgr.SetTTL(0);
				}
				ADDataManager.mSyncResult = ok;
				mgr.SyncComplete(ok, changed);
				synchronized (ADSyncManager.class) {
					mIsRun = false;
					if (mQuit && !ADDataManager.IsRuned())
						ADDataManager.exit();
				}
			}
		}).start();
	}

	private static boolean Sync(Context ctx, ADDataManager mgr) throws Exception
	{
		JSONArray tracks = new JSONArray();
		long lastTrack = mgr.GetTrackInfos(tracks);
		JSONObject req = new JSONObject();
		req.put("version", Constants.VERSION);
		req.put("platform", Constants.ANDROID);
		req.put("app_id", mgr.Get_AppID());
		req.put("handset_id", mgr.GetHandsetID());
		req.put("date", Utils.getSysNowTime());
		req.put("imei", DeviceInfo.getIMEI(ctx));
		req.put("imsi", DeviceInfo.getIMSI(ctx));
		req.put("phone_number", DeviceInfo.getPhoneNumber(ctx));
		req.put("model", DeviceInfo.getMOBILE_MODEL());
		req.put("system", DeviceInfo.getSYSTEM());
		req.put("manufacturer", DeviceInfo.getManufacturer());
		req.put("operator", DeviceInfo.getOperator(ctx));
		req.put("cell_id", DeviceInfo.getCellID(ctx));
		req.put("bssid", DeviceInfo.getBSSID(ctx));
		req.put("net_type", DeviceInfo.getNetworkType(ctx));
		req.put("wap", DeviceInfo.IsWapAPN(ctx));
		req.put("app_version", DeviceInfo.getAPP_Version(ctx));
		req.put("latitude", mgr.getLatitude());
		req.put("longitude", mgr.getLongitude());
		req.put("input_number", mgr.Get_InputNumber());
		req.put("input_email", mgr.Get_InputEmail());
		req.put("ad_types", Range(Constants.AD_TYPE_IMAGE, Constants.AD_TYPE_SEARCH));
		req.put("panel_types", Range(Constants.AD_PANEL_TYPE_BANNER, Constants.AD_PANEL_TYPE_FLASH));
		req.put("meta_types", Range(Constants.METADATA_TYPE_IMAGE_PANEL, Constants.METADATA_TYPE_IMAGE_VOLUME));
		req.put("tracks", tracks);

		// httpPost gives "" on any failure, which fails here as a JSON error.
		JSONObject rsp = new JSONObject(BannerAction.httpPost(Utils.GetSyncServerUrl(ctx), req.toString()));
		if (!"1".equals(rsp.optString("state")))
			throw new Exception("server refused: " + rsp.optString("message"));
		mgr.SetHandsetID(rsp.getString("handset_id"));
		mgr.ClearTrackInfos(lastTrack);

		String sd = Utils.getSDCARD(ctx);
		File dir = sd == null ? null : new File(sd);
		if (dir == null || !dir.isDirectory())
			dir = ctx.getFilesDir();
		JSONArray ads = rsp.optJSONArray("ads");
		for (int i = 0; ads != null && i < ads.length(); i++)
			SaveAd(ctx, dir, ads.getJSONObject(i));

		AdsDB adsdb = new AdsDB(ctx);
		JSONObject enabled = rsp.optJSONObject("enabled");
		if (enabled != null) {
			for (Iterator<String> it = enabled.keys(); it.hasNext();) {
				String preset = it.next();
				adsdb.clearUnenable(enabled.getString(preset), Integer.parseInt(preset));
			}
		}
		String recalled = rsp.optString("recalled");
		if (recalled.length() > 0) {
			adsdb.recalled(recalled);
			new Lbs_DataDB(ctx).Recalled(recalled, true);
			mgr.notifyRecalled(recalled);
		}
		mgr.SetTTL(rsp.optLong("ttl"));
		return (ads != null && ads.length() > 0) || enabled != null || recalled.length() > 0;
	}

	/**
	 * Files first, then points, then the ad row: AddAdsInfo announces a new ad, and the views
	 * show only ads whose files exist.
	 */
	private static void SaveAd(Context ctx, File dir, JSONObject ad) throws Exception
	{
		String id = ad.getString("ad_id");
		MetaDataDB metadb = new MetaDataDB(ctx);
		JSONArray metas = ad.optJSONArray("meta");
		for (int i = 0; metas != null && i < metas.length(); i++) {
			JSONObject meta = metas.getJSONObject(i);
			int type = meta.getInt("type");
			String url = meta.getString("url");
			MetaDataBean old = metadb.GetMetaByType(id, type);
			if (url.equals(old.getUrl())) {
				// The same item: fetch its file again only if it went missing.
				if (!old.isExist())
					Download(url, new File(old.getFile_contents()));
				continue;
			}
			String path = "";
			if (!MetaDataBean.IsOnline(type)) {
				File f = new File(dir, id + "_" + type + "_" + Integer.toHexString(url.hashCode()) + "." + meta.optString("ex"));
				if (!Download(url, f))
					continue;
				path = f.getPath();
			}
			// A replaced item is orphaned; ClearUnEnableData deletes its file.
			metadb.SetMetaUnenble(id, type);
			metadb.add(meta.optString("ex"), type, path, meta.optInt("size"), id, meta.optString("content"), url);
		}

		Lbs_DataDB lbsdb = new Lbs_DataDB(ctx);
		lbsdb.clearByADId(id);
		JSONArray lbs = ad.optJSONArray("lbs");
		for (int i = 0; lbs != null && i < lbs.length(); i++) {
			JSONObject point = lbs.getJSONObject(i);
			lbsdb.add(id, point.getString("longitude"), point.getString("latitude"), point.optString("address", null), point.optString("name", null), point.optString("tel", null));
		}

		new AdsDB(ctx).AddAdsInfo(id, ad.getString("start_time"), ad.optString("end_time"), ad.getInt("showtime"),
				ad.optInt("cycle", Constants.AD_SHOW_CYCLE_WHOLE_DAY), ad.getInt("type"),
				ad.optString("redirect", Constants.DEFAULT_CLICK_URL), ad.optInt("preset"), ad.getInt("panel_type"),
				ad.optInt("share_type"), ad.optString("share_content"), ad.optString("share_url"), ad.optString("data"),
				ad.optString("first_name"), ad.optString("last_name"), ad.optString("phone"), ad.optString("email"),
				ad.optString("address"));
	}

	private static JSONArray Range(int from, int to)
	{
		JSONArray a = new JSONArray();
		for (int i = from; i <= to; i++)
			a.put(i);
		return a;
	}

	private static boolean Download(String url, File file)
	{
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			DebugLogger.e("ADSyncManager", "download failed: " + url, e);
			file.delete();
			return false;
		}
	}
}
