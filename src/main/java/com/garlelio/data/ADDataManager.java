package com.garlelio.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.garlelio.data.db.AdsDB;
import com.garlelio.data.db.Lbs_DataDB;
import com.garlelio.data.db.MetaDataDB;
import com.garlelio.data.db.PhoneAttrDB;
import com.garlelio.data.db.TrackInfoDB;
import com.garlelio.sync.ADSyncManager;
import com.garlelio.utils.Constants;
import com.garlelio.utils.DebugLogger;
import com.garlelio.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Process-wide singleton for handset info, location, sync scheduling and ad lookups. Each
 * registered observer counts as one ad view, and dropping to zero calls Release.
 */
public class ADDataManager 
{
	private static ADDataManager mDataMgr=null;
	private Context mContext;
	private LocationInfo mLocationInfo;
	private HandsetInfo mHandsetInfo;
	
	public String mAppID="";
	private int g_ADViewCount = 0;
	private boolean g_isShowFlashScn = false;
	public static String mSyncTime = "";
	public static boolean mSyncResult = false;
	
	
	private final DataSyncObservable mDataSetObservable = new DataSyncObservable();
	
	private ADDataManager(Context context) {
		mContext = context;
		Init();
	}
	private void Init()
	{
		mLocationInfo=new LocationInfo(mContext);
		PhoneAttrDB phonedb=new PhoneAttrDB(mContext);
		mHandsetInfo=phonedb.GetPhoneAttr();
		
	}
	
	private boolean gIsRegisterAPNMonitor = false;
	private void Release()
	{	
		mSyncHandler.removeMessages(MSG_SYNC_TTL);
		if(gIsRegisterAPNMonitor)
		{
			mContext.unregisterReceiver(mReceiver);
			gIsRegisterAPNMonitor = false;
		}
		if(ADSyncManager.IsRun())
		{
			ADSyncManager.ProcessQuit();
		}
		else
		{
			mDataMgr.mLocationInfo=null;
			mDataMgr=null;
		}
	}
	
	public static void exit()
	{
		if(mDataMgr!=null)
		{
			mDataMgr.mSyncHandler.removeMessages(mDataMgr.MSG_SYNC_TTL);
			mDataMgr=null;
		}
	}
	
	
	public static boolean IsRuned()
	{
		return mDataMgr!=null && mDataMgr.g_ADViewCount>0;
	}
	
	/**
	 * Sync filtering starts only when no observer is registered yet. The app ID is set either way.
	 */
	public static void RunByApp(Context context,String appid)
	{
		GetDataManager(context).Set_AppID(appid);
		if(!IsRuned())
		{
			ADDataManager.GetDataManager(context).SyncFilter();
		}
		
	}
	
	public static ADDataManager GetDataManager(Context context)
	{
		if(mDataMgr==null)
		{
			DebugLogger.d("ADDataManager","GetDataManager init");
			// The application context is kept, so the singleton holds no Activity.
			mDataMgr=new ADDataManager(context.getApplicationContext());
		}
		return mDataMgr;
	}
	
	/**
	 * Sync allowed but not connected: wait for a connectivity broadcast. Connected: clear
	 * preferences, notify start and launch sync. Not allowed: schedule a recheck for when the TTL
	 * expires.
	 */
	private void SyncFilter()
	{
		DebugLogger.d("ADDataManager","SyncFilter");
		if (IsCanSync()) {
			if(DeviceInfo.getNetworkType(mContext) == 0)
				registerAPNMonitor();
			else {
				DebugLogger.d("ADDataManager","clear com.garlelio.preferences");
				SharedPreferences prefs = mContext.getSharedPreferences("com.garlelio.preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();
				ed.clear();
				ed.commit();
				notifyStart();
				ADSyncManager.StartSyncProcess(mContext.getApplicationContext());
			}
			
		}else {
			 // The stored TTL is absolute epoch millis, so this is the wait. If it has already
			 // passed, nothing is scheduled.
			 long ttl=mHandsetInfo.getTTL()-System.currentTimeMillis();
			 if(ttl>0){
				DebugLogger.d("ADDataManager","send msg MSG_SYNC_TTL");
				 // Removing first keeps at most one pending recheck across repeated calls.
				 mSyncHandler.removeMessages(MSG_SYNC_TTL);
				 mSyncHandler.sendEmptyMessageDelayed(MSG_SYNC_TTL, ttl);
			 }
		 }
	}
	
	private final int MSG_SYNC_TTL = 1;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so GetDataManager must
	 * first run on a thread that has one.
	 */
	private Handler mSyncHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SYNC_TTL:
				DebugLogger.d("ADDataManager","MSG_SYNC_TTL");
				SyncFilter();
				break;
			}
		}

	};
	
	
	public void registerDataSetObserver(DataSyncObserver observer) {
		mDataSetObservable.registerObserver(observer);
		g_ADViewCount++;
	}

	public void unregisterDataSetObserver(DataSyncObserver observer) {
		// Guarded so unmatched unregister calls cannot push the count below zero.
		if(g_ADViewCount>0)
		{
			mDataSetObservable.unregisterObserver(observer);
			g_ADViewCount--;
			if(g_ADViewCount==0)
			{
				Release();
			}
		}
	}
	
	public void notifyCompleted(boolean succss,boolean change) {
		mDataSetObservable.notifyCompleted(succss,change);
	}

	public void notifyRecalled(String idlist) {
		mDataSetObservable.notifyRecalled(idlist);
	}
	
	public void notifyAdded(String id)
	{
		mDataSetObservable.notifyAdded(id);
	}
	
	public void notifyStart()
	{
		mDataSetObservable.notifyStart();
	}
	
	public void AddTrackInfo(String panel_id, String ad_id, String data, int track_action)
	{
		TrackInfoDB db=new TrackInfoDB(mContext);
		// Null or empty data is stored as "{}".
		db.add(panel_id, ad_id,data==null || data.length()==0 ? "{}" : data, Utils.getSysNowTime(), track_action);
	}
	
	public long GetTrackInfos(JSONArray tracksArray)
	{
		TrackInfoDB db=new TrackInfoDB(mContext);
		return db.getTrackInfos(tracksArray);
	}
	
	public void ClearTrackInfos(long lastTrackId)
	{
		TrackInfoDB db=new TrackInfoDB(mContext);
		db.clear(lastTrackId);
	}
	
	public String Get_AppID()
	{
		if (mAppID == null || mAppID.length() == 0) {
			try {
				ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
						mContext.getPackageName(), PackageManager.GET_META_DATA);
				// With no ID set, falls back to the manifest meta-data "garlelio_appid". Exceptions
				// are printed and the ID is left as it was.
				Object appId = ai.metaData.get("garlelio_appid");
				mAppID=String.valueOf(appId);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return mAppID;
	}
	
	public void Set_AppID(String id)
	{
		// Null or empty IDs are ignored, so the previous ID stays.
		if (id != null && id.length() != 0) {
			DebugLogger.d("ADDataManager","Set_AppID id="+id);
			mAppID=id;
		}
	}
	
	public String GetHandsetID()
	{
		return mHandsetInfo.getHandsetID();
	}
	
	public void SetHandsetID(String handset_id)
	{
		if("-1".equals(mHandsetInfo.getHandsetID()))
		{
			mHandsetInfo.setHandsetID(handset_id);
			PhoneAttrDB phonedb=new PhoneAttrDB(mContext);
			phonedb.add(handset_id, 0L);
		}
	}
	
	public void SetTTL(long ttl)
	{     Date now;
		if(ttl>0)
		{ 	
		  // A positive ttl is seconds from now, made absolute: 3600 at time T gives T + 3,600,000
		  // ms. A non-positive value is stored as is, so IsCanSync passes at once.
		  ttl=System.currentTimeMillis()+(ttl*1000);
		}else{   
			 now = new Date();   
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
			 mSyncTime = sdf.format(now); 
		    }
		PhoneAttrDB phonedb=new PhoneAttrDB(mContext);
		phonedb.setttl(ttl);
		mHandsetInfo.setTTL(ttl);
	}
	
	//判斷是否可同步
	public boolean IsCanSync()
	{
		  //尚未取得手機ID時
		  if("-1".equals(mHandsetInfo.getHandsetID()))
		  {
			  return true;
		  }
		  // Otherwise sync is allowed once the absolute TTL has passed.
		  long now=System.currentTimeMillis();
		  DebugLogger.d("ADDataManager","IsCanSync now ="+now+" tth ="+mHandsetInfo.getTTL());
		  return now >=mHandsetInfo.getTTL();
	}
	
	public void Set_InputNumber(String Number)
	{
		mHandsetInfo.setInputNumber(Number);
		new PhoneAttrDB(mContext).setInputNumber(Number);
	}
	
	public String Get_InputNumber()
	{
		return mHandsetInfo.getInputNumber();
	}
	
	public void Set_InputEmail(String email)
	{
		mHandsetInfo.setInputEmail(email);
		new PhoneAttrDB(mContext).setInputEmail(email);
	}
	
	public String Get_InputEmail()
	{
		return mHandsetInfo.getInputEmail();
	}
	
	public String getLatitude()
	{
		return String.valueOf(mLocationInfo.getLatitude());
	}
	
	public String getLongitude()
	{
		return String.valueOf(mLocationInfo.getLongitude());
	}
	
	private boolean CheckADSListMeta(List<AdsBean> adlist)
	{
		
		MetaDataDB metadb=new MetaDataDB(mContext);
		Lbs_DataDB lbsdb=new Lbs_DataDB(mContext);
		int i=0;
		// i advances only when an ad is kept, since remove(i) shifts the next ad into slot i. The
		// caller's list is modified in place.
		while (i<adlist.size()) 
		{
			List<MetaDataBean> metalist = metadb.GetADMetaDataByID(adlist.get(i).getAd_id());
			if(metalist.isEmpty())
			{
				adlist.remove(i);
				continue;
			}
			adlist.get(i).setMetaDataBean(metalist);
			// Only type 10 ads get LBS data attached.
			if(adlist.get(i).getType()==Constants.AD_TYPE_LBS)
				adlist.get(i).setLbsBean(lbsdb.GetLbsDataByID(adlist.get(i).getAd_id()));
			i++;
		}
		return !adlist.isEmpty();
	}
	
	
	private boolean SetADSMeta(AdsBean ads){
		
		MetaDataDB metadb=new MetaDataDB(mContext);
		Lbs_DataDB lbsdb=new Lbs_DataDB(mContext);
		
		List<MetaDataBean> metalist = metadb.GetADMetaDataByID(ads.getAd_id());

		if(metalist.isEmpty())
			return false;
		
		ads.setMetaDataBean(metalist);   
		if(ads.getType()==Constants.AD_TYPE_LBS)
			ads.setLbsBean(lbsdb.GetLbsDataByID(ads.getAd_id()));
		
		return true;		
	}
	
	public List<AdsBean> GetADSList()
	{
		
		AdsDB addb=new AdsDB(mContext);
		MetaDataDB metadb=new MetaDataDB(mContext);		
	
		// List "0" is tried first; list "1" is used when no ad in "0" has metadata. The second
		// check filters whichever list was kept.
		List<AdsBean> adlist = addb.GetBannerADSList(Constants.PUSHAD);
		
		if(!CheckADSListMeta(adlist))
			adlist = addb.GetBannerADSList(Constants.PRESET);

		CheckADSListMeta(adlist);
		
		return adlist;
	}
	
	public AdsBean GetADSById(String id)
	{
		AdsDB addb=new AdsDB(mContext);
		MetaDataDB metadb=new MetaDataDB(mContext);
		
		AdsBean ads=addb.GetBannerADSById(id);

		if(ads!=null)
		{
			// An ad without metadata is returned as null, the same as not found.
			if(!SetADSMeta(ads))
				return null;
		}
		
		return ads;
	}
	
	public void SyncComplete(boolean isSucess,boolean isDataChanged){
          // The TTL recheck is scheduled before observers hear of the completion.
          if(isDataChanged){
        	  long ttl=mHandsetInfo.getTTL()-System.currentTimeMillis();
			  if(ttl>0){
				 DebugLogger.d("ADDataManager","send msg MSG_SYNC_TTL");
				  mSyncHandler.removeMessages(MSG_SYNC_TTL);
				  mSyncHandler.sendEmptyMessageDelayed(MSG_SYNC_TTL, ttl);
			  }
          }
		  notifyCompleted(isSucess,isDataChanged);
	}
	public void ClearUnEnableData()
	{
		MetaDataDB metadb=new MetaDataDB(mContext);
		List<String> list = metadb.GetUnenableMeta();
		
	  	// Files named by disabled metadata are deleted before those rows are cleared, since the
	  	// paths come from them.
	  	for(int i=0;i<list.size();i++){ 
	  		Utils.isHasFile_Del(list.get(i));
	  	}
	  	metadb.clearUnenableData();
	  	
	  	Lbs_DataDB lbs=new Lbs_DataDB(mContext);
	  	lbs.clearUnenable();
	  	
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				NetworkInfo mNetworkInfo=intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				// Only a connected state reruns SyncFilter. The receiver stays registered until
				// Release.
				if(mNetworkInfo.isConnected()){
				SyncFilter();
				}
			}
		}
	};
	
	private void registerAPNMonitor(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, intentFilter);
        gIsRegisterAPNMonitor = true;
	}
	
}
