/*
 * Keeps handset state in phone_attr: the handset id and ttl, the last sync time and result, and a
 * user-entered number and email, all read back as a HandsetInfo.
 */
package com.garlelio.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlelio.data.HandsetInfo;
import com.garlelio.utils.DebugLogger;

/**
 * phone_attr is used as a single-row table: the updates have no WHERE clause and GetPhoneAttr
 * reads only the last row, so a handset id added over a stored placeholder is the one read.
 */
public class PhoneAttrDB extends BaseDb
{
	public PhoneAttrDB(Context context) 
	{
		super(context);
	}

	/**
	 * Inserts a new row rather than replacing one. synctime is set to SQLite's local time as
	 * YYYY-MM-DD HH:MM:SS, and syncresult starts at 0.
	 */
	public void add(String handset_id,long ttl) 
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		try 
		{
			db.execSQL("insert into phone_attr(handset_id,ttl,synctime,syncresult) values(?,?,strftime('%Y-%m-%d %H:%M:%S','now','localtime'),?)",
					new Object[] { handset_id, ttl,0});
		}
		catch (Exception e) 
		{
			DebugLogger.d("PhoneAttrDB", "add phone_attr Error!", e);
		}
	}
	
	public void setttl(long ttl)
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		int result = 0;
		// A positive ttl counts as a successful sync. For example, ttl 3600 stores syncresult 1,
		// while 0 or -1 stores 0, and synctime is refreshed either way.
		if(ttl > 0)
			result = 1;
		try 
		{
			db.execSQL("update phone_attr set ttl="+ttl+",synctime=strftime('%Y-%m-%d %H:%M:%S','now','localtime'),syncresult="+result);
		}
		catch (Exception e) 
		{
			DebugLogger.d("PhoneAttrDB", "update phone_attr Error!", e);
		}
	}
	
	public void setInputNumber(String number)
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		try 
		{
			db.execSQL("update phone_attr set inputnumber=?", new Object[] { number });
		}
		catch (Exception e) 
		{
			DebugLogger.d("PhoneAttrDB", "update phone_attr Error!", e);
		}
	}
	
	public void setInputEmail(String email)
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		try 
		{
			db.execSQL("update phone_attr set inputemail=?", new Object[] { email });
		}
		catch (Exception e) 
		{
			DebugLogger.d("PhoneAttrDB", "update phone_attr Error!", e);
		}
	}
	
	public HandsetInfo GetPhoneAttr()
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		HandsetInfo handset = new HandsetInfo();
		Cursor cursor = null;
		try 
		{
			cursor = db.rawQuery("select * from phone_attr",new String[] {});
			// Columns are read by position, with 2 and 3 taken as the entered number and email.
			// Null ones leave HandsetInfo's defaults, and an empty table returns a HandsetInfo
			// with nothing set.
			if(cursor.moveToLast())
			{
				handset.setHandsetID(cursor.getString(0));
				handset.setTTL(cursor.getLong(1));
				if(!cursor.isNull(2))
					handset.setInputNumber(cursor.getString(2));
				if(!cursor.isNull(3))
					handset.setInputEmail(cursor.getString(3));
			}
		} 
		catch (Exception e) 
		{
			DebugLogger.d("andyJoe", "select phone_attr Error!", e);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return handset;
	}
}
