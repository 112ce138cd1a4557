/*
 * Stores per-ad metadata rows in meta_data and reads them back as MetaDataBean objects, looked up
 * by ad id alone or with a type. Rows whose ad id no longer appears in ad_prop are orphans:
 * GetUnenableMeta lists their file_contents and clearUnenableData deletes them. Query failures
 * inside each method are caught and logged or dropped rather than thrown.
 */
package com.garlelio.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlelio.data.MetaDataBean;
import com.garlelio.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class MetaDataDB extends BaseDb
{
	public MetaDataDB(Context context) 
	{
		super(context);
	}

	/**
	 * Columns are written in the same order that the readers below fetch by position, 0 for ex
	 * through 6 for url. A failed insert is only logged, so callers get no signal.
	 */
	public void add(String ex, int type, String file_contents, int size,
			String ad_id, String content, String url) 
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		try 
		{
			db.execSQL("insert into meta_data(ex,type,file_contents,size,ad_id,content,url) values(?,?,?,?,?,?,?)",
					new Object[] { ex, type, file_contents, size, ad_id,content,url });
		}
		catch (Exception e) 
		{
			DebugLogger.d("andyJoe", "add MateDataInfo Error!", e);
		}
	}
	
	/**
	 * Detaches matching rows from the given ad id, so later lookups by that id and type no longer
	 * find them. type is written into the SQL text, while ad_id is bound as a parameter.
	 */
	public void SetMetaUnenble(String ad_id,int type)
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		try 
		{
			db.execSQL("update meta_data set ad_id=''  where ad_id=? and type="+type, new Object[] { ad_id });
		}
		catch (Exception e) 
		{
			DebugLogger.d("andyJoe", "update MateDataInfo Error!", e);
		}
	}
	
	/**
	 * Only the first matching row is used. When none matches, a fresh MetaDataBean with no setter
	 * called is still returned, so callers cannot test the result for null.
	 */
	public MetaDataBean GetMetaByType(String id,int type)
	{
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		MetaDataBean mateDataBean = new MetaDataBean();
		Cursor cursor = null;
		try 
		{
			cursor = db.rawQuery("select * from meta_data where ad_id = ? and type='"+type+"'", new String[] { id });
			if(cursor.moveToNext())
			{
				mateDataBean.setEx(cursor.getString(0));
				mateDataBean.setType(cursor.getInt(1));
				mateDataBean.setFile_contents(cursor.getString(2));
				mateDataBean.setSize(cursor.getInt(3));
				mateDataBean.setAd_id(cursor.getString(4));
				mateDataBean.setContent(cursor.getString(5));
				mateDataBean.setUrl(cursor.getString(6));
			}
			cursor.close();
		} 
		catch (Throwable e) 
		{
			DebugLogger.d("andyJoe", "select ad_id Error!", e);
		}
		return mateDataBean;
	}
	
	/**
	 * True when at least one row has this ad id and type. False on no match or on a query error.
	 */
	public boolean isExist(String id,int type)
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		boolean isExist = false;
		Cursor cursor = null;
		try 
		{
			cursor = db.rawQuery("select * from meta_data where ad_id = ? and type='"+type+"'", new String[] { id });
			isExist = cursor.moveToNext();
			cursor.close();
		} 
		catch (Throwable e) 
		{
			DebugLogger.d("andyJoe", "select ad_id Error!", e);
		}
		return isExist;
	}
	
	public void clearUnenableData()
	{
		SQLiteDatabase writableDatabase = getDbHelper().getWritableDatabase();
		try 
		{
			writableDatabase.execSQL("delete from meta_data where ad_id not in ( select ad_id from ad_prop )");
		} 
		catch (Exception e) 
		{
			DebugLogger.d("andyJoe", "delete MateDataInfo Error!", e);
		}
	}
	
	/**
	 * Returns each row for the ad, keeping only beans whose own isExist() accepts them. On an
	 * error, the rows gathered so far are returned.
	 */
	public List<MetaDataBean> GetADMetaDataByID(String ad_id) 
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		List<MetaDataBean> mataDataList = new ArrayList<MetaDataBean>();
		Cursor cursor = null;
		try 
		{
			cursor = db.rawQuery("select * from meta_data where ad_id=?", new String[] { ad_id });
			while (cursor.moveToNext()) 
			{
		    	MetaDataBean mateDataBean = new MetaDataBean();
		    	mateDataBean.setEx(cursor.getString(0));
		    	mateDataBean.setType(cursor.getInt(1));
		    	mateDataBean.setFile_contents(cursor.getString(2));
		    	mateDataBean.setSize(cursor.getInt(3));
		    	mateDataBean.setAd_id(cursor.getString(4));
		    	mateDataBean.setContent(cursor.getString(5));
		    	mateDataBean.setUrl(cursor.getString(6));
		    	if(mateDataBean.isExist())
		    		mataDataList.add(mateDataBean);
			}
			cursor.close();
		} 
		catch (Exception e) 
		{
			DebugLogger.d("andyJoe", "select MetaDataInfo Error!", e);
		}
		return mataDataList;
	}
	
	/**
	 * Selects the same rows that clearUnenableData deletes and returns their file_contents values.
	 * Call it first, because after the delete this list comes back empty.
	 */
	public List<String> GetUnenableMeta()
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		List<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("select file_contents from meta_data where ad_id not in ( select ad_id from ad_prop )", new String[]{});
			while(cursor.moveToNext())
				paths.add(cursor.getString(0));
			cursor.close();
		}
		catch(Exception e)
		{
			e.getLocalizedMessage();
		}
		return paths;
	}
}
