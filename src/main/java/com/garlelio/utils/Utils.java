/*
 * Static helpers for scaling, inverting and rotating bitmaps, and for loading images from
 * class-path resources under res/ into state-list drawables. Also checks date, locale, files and
 * external storage, and reads the server address from manifest meta-data. GetShareImg caches its
 * drawable in static fields and rebuilds it when the locale switches between Chinese and other
 * languages.
 */
package com.garlelio.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.util.Log;

import com.garlelio.data.ADDataManager;
import com.garlelio.data.DeviceInfo;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
	
    /**
     * Scales to exactly w by h without keeping the aspect ratio. Example: 100x50 to 200x200 uses
     * factors 2 and 4.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap,float w,float h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = w / width;
        float scaleHeight = h / height;
        matrix.postScale(scaleWidht, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
    }
    
    /**
     * True for both zh-CN and zh-TW. The check string is language-country, for example "zh-CN".
     */
    public static boolean getLocaleLanguageZH_CN()
    {
		Locale l = Locale.getDefault();
		String language = String.format("%s-%s", l.getLanguage(), l.getCountry());
		return (language.equals("zh-CN") || language.equals("zh-TW"));
	}
		
	public static int isWorkTime(){
		int result = Constants.AD_SHOW_CYCLE_REST_TIME;
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTime(new Date());
		int dt = calendar.get(Calendar.HOUR_OF_DAY);
		// The hour must be 10 through 17 on a weekday; 9:30 gives hour 9 and counts as rest time.
		if(dt > 9 && dt < 18 && !getIsWeekend()) result = Constants.AD_SHOW_CYCLE_WORKING_TIME;
		return result;
	}
	
	public static boolean getIsWeekend(){
		boolean pub = false;
		Calendar c = Calendar.getInstance();
		int week = c.get(Calendar.DAY_OF_WEEK);
		if(week == Calendar.SATURDAY || week == Calendar.SUNDAY){
			pub = true;
		}
		return pub;
	}
	
	public static String getSysNowTime(){
		Date now = new Date(); 
		// Uses a 24-hour clock in the default time zone.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		return format.format(now);
	}
	
	public static void isHasFile_Del(String path){
		File file = new File(path);
		if(file.exists()){
			file.delete();
		}
	}
	
	public static boolean isHasFile(String path){
		boolean ishasFile = false;
		File file = new File(path);
		if(file.exists()){
			ishasFile = true;
		}
		return ishasFile;
	}
	
	/**
	 * True only for MEDIA_MOUNTED; read-only media count as unavailable.
	 */
	public static boolean isSDCardExists(){
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			mExternalStorageAvailable = true;
		}
		return mExternalStorageAvailable;
	}
	
	public static String getSDCARD(Context context){
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			// A hidden directory, named with a leading dot, built from the app id and the device
			// IMEI; it is created when missing.
			String path = android.os.Environment.getExternalStorageDirectory().getPath()+"/."+ADDataManager.GetDataManager(context).Get_AppID()+"_"+DeviceInfo.getIMEI(context);
			File f = new File(path);
			if(!f.exists()){
				f.mkdirs();
				Log.i("crate image cache dir", ""+f.getAbsolutePath());
			}
			return path;
		}else{
			return null;
		}
	}
	
    public static InputStream getRes(Context context,String fileName)
    {
    	if ( fileName == null )
    		return null;
    	// Looks the file up through the class loader at "res/" plus the name, and returns null for
    	// a null name.
    	return Utils.class.getClassLoader().getResourceAsStream("res/" + fileName);
    }
	
	public static Drawable GetPressedDrawableByBmp(Context context,Bitmap bm)
	{
		StateListDrawable slDrawable = new StateListDrawable();
		
		Bitmap pressedBm = Bitmap.createBitmap(bm.getWidth(),bm.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pressedBm);
		Paint paint = new Paint();
		// The pressed copy is drawn at alpha 100 of 255.
		paint.setAlpha(100);
		canvas.drawBitmap(bm, 0, 0, paint);

		
		// A StateListDrawable uses the first matching entry, so the pressed state must be added
		// before the empty catch-all.
		slDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(context.getResources(),pressedBm));
		slDrawable.addState(new int[]{}, new BitmapDrawable(context.getResources(),bm));
		return slDrawable;
	}
	
	public static Bitmap invertBmp(Bitmap src)
	{
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), 
				Bitmap.Config.ARGB_8888);
		int pixelColor = 0;
		int height = src.getHeight();
		int width = src.getWidth();
		int A,R,G,B;
		for(int y=0;y<height;y++)
		{
			for(int x=0;x<width;x++)
			{
				pixelColor = src.getPixel(x, y);
				A = Color.alpha(pixelColor);
				// Inverts each colour channel and keeps alpha, for example (200,10,0) becomes
				// (55,245,255).
				R = 255 - Color.red(pixelColor);
				G = 255 - Color.green(pixelColor);
				B = 255 - Color.blue(pixelColor);
				output.setPixel(x, y, Color.argb(A, R, G, B));
			}
		}
		
		return output;
	}
	
	public static Drawable GetBtnStateDrawableByBmp_Inverse(Context context,String imgname)
	{
		Bitmap img = BitmapFactory.decodeStream(getRes(context,imgname + ".png"));
		Bitmap UnableBm =  BitmapFactory.decodeStream(getRes(context,imgname + "_unable.png"));
		StateListDrawable slDrawable = new StateListDrawable();
		Bitmap PressBm = UnableBm;
		// Entries are checked in order: pressed and enabled shows the "_unable" image, enabled
		// shows the normal one, focused but not enabled shows "_unable", and anything else shows
		// the normal one.
		slDrawable.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, new BitmapDrawable(context.getResources(),PressBm));
		slDrawable.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(context.getResources(),img));
        slDrawable.addState(new int[]{android.R.attr.state_window_focused}, new BitmapDrawable(context.getResources(),UnableBm));
        slDrawable.addState(new int[]{}, new BitmapDrawable(context.getResources(),img));
        
        return slDrawable;
	}

	private static Drawable g_shareImg = null;
	/**
	 * Starts false, so a first call in a Chinese locale does not reset the cache.
	 */
	private static boolean g_isLangEn = false;
	
	public static Drawable GetShareImg(Context context)
	{
		String share ="share.png";
		boolean isEnLang = false;
		if(!getLocaleLanguageZH_CN())
		{
			share  = "eshare.png";
			isEnLang = true;
		}
		
		// A locale switch drops the cached drawable so the other image is loaded.
		if(g_isLangEn != isEnLang)
		{
			g_isLangEn = isEnLang;
			g_shareImg = null;
		}
		
		if(g_shareImg != null)
		{
			return g_shareImg;
		}
		Bitmap shareImg = BitmapFactory.decodeStream(getRes(context,share));
		g_shareImg = GetPressedDrawableByBmp(context,shareImg);
		return g_shareImg;
	}
	
	public static Drawable GetImgDrawableByName(Context context,String name)
	{
		Bitmap Img = BitmapFactory.decodeStream(getRes(context,name));
		return new BitmapDrawable(context.getResources(),Img);
	}
	
	public static Drawable GetDrawableByName(Context context,String name,boolean orien)
	{
		Bitmap Img = GetBitmapByName(context,name,orien);
		return new BitmapDrawable(context.getResources(),Img);
	}
	
	public static Bitmap GetBitmapByName(Context context,String name,boolean orien)
	{
		InputStream is = getRes(context,name);
		// Returns null when the resource is missing, before any decoding.
		if(is == null)
		{
			return null;
		}
		Bitmap Img = BitmapFactory.decodeStream(is);
		try
		{
			is.close();
		}
		catch(Exception e)
		{
		}
		// When orien is false, rotates 90 degrees counter-clockwise and recycles the original, so
		// 100x50 becomes 50x100.
		if(!orien)
		{
			Matrix mMatrix = new Matrix();
			mMatrix.postRotate(-90);
			// 创建新的图片
			Bitmap newImg = Bitmap.createBitmap(Img, 0, 0, Img.getWidth(),
					Img.getHeight(), mMatrix, true);
			Img.recycle();
			Img = newImg;
		}
		return Img;
	}
	
	public static String GetSyncServerUrl(Context context)
	{
		String url = Constants.HOSTURL;
		// url is set before the try, so any exception, including missing meta-data, returns
		// HOSTURL.
		try{
			ApplicationInfo appInfo = context.getPackageManager()   
			                                 .getApplicationInfo(context.getPackageName(),   
			                                 		 PackageManager.GET_META_DATA);
			Object serverUrl = appInfo.metaData.get("garlelio_serverurl");
			if(serverUrl == null)
			{
				url = Constants.HOSTURL;
			}
			else
			{
				url = String.valueOf(serverUrl);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return url;
	}

}
