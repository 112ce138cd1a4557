/*
 * Queues tracking events as encrypted blobs in track_info and hands them back in batches. add
 * turns an event into indented JSON and encrypts it. getTrackInfos decrypts the oldest rows into a
 * JSONArray and returns the highest id it read, which the caller passes to clear once the batch
 * has been handled.
 */
package com.garlelio.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlelio.utils.CryptionHelper;
import com.garlelio.utils.DebugLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackInfoDB extends BaseDb {

	public TrackInfoDB(Context context) {
		super(context);
	}
	
	public void add(String panel_id,String ad_id,String data,String track_time,int track_action) 
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		try 
		{
			// data must be the text of a JSON object; otherwise Encrypt throws, nothing is stored,
			// and the error is only logged.
			byte[] encData = Encrypt(panel_id,ad_id,data,track_time,track_action);
			db.execSQL("insert into track_info(track) values(?)",new Object[] { encData});
		}
		catch (Exception e) 
		{
			DebugLogger.d("andyJoe", "add track_info Error!", e);
		}
	}
	
	public void clear(long lastTrackId)
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		// getTrackInfos returns 0 for an empty table or when the first row fails, and clear(0)
		// then deletes nothing.
		if(lastTrackId != 0)
		{
			try
			{
				db.execSQL("delete from track_info where id <= "+lastTrackId);
			}
			catch(Exception e)
			{
				DebugLogger.d("andyJoe", "delete track_info Error!", e);
			}
		}
	}
	
	/**
	 * Appends up to the 3000 oldest records, oldest first, and returns the id of the last row
	 * appended, so clear(id) deletes only the rows appended and the rest stay for the next call.
	 */
	public long getTrackInfos(JSONArray tracksArray)
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		long maxID = 0;
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("select * from track_info order by id limit 3000", new String[]{});
			while(cursor.moveToNext())
			{
				// Column 0 is the id and column 1 the encrypted blob. A row that fails to decrypt
				// or parse ends the loop, and only the rows before it are appended and covered by
				// maxID.
				byte[] data = cursor.getBlob(1);
				String jsonData = Decrypt(data);
				JSONObject tracksData = new JSONObject(jsonData);
				tracksArray.put(tracksData);
			    if(maxID < cursor.getLong(0))
			    {
			    	maxID = cursor.getLong(0);
			    }
			}
			cursor.close();
		}
		catch(Exception e)
		{
			DebugLogger.d("andyJoe", "selete track_info Error!", e);
		}
		return maxID;
	}
	
	private byte[] Encrypt(String panel_id,String ad_id,String data,String track_time,int track_action) throws Exception
	{
		JSONObject tracksData = new JSONObject();
		tracksData.put("panel_id", panel_id);
		tracksData.put("ad_id", ad_id);
		JSONObject dataObj = new JSONObject(data);
		tracksData.put("data", dataObj);
		tracksData.put("date", track_time);
		tracksData.put("action", track_action);
		// The event is serialized with an indent of 2. Decrypt rebuilds the string with the same
		// platform default charset that getBytes uses here.
		String jsonData = tracksData.toString(2);
		CryptionHelper crypt = new CryptionHelper();
		return crypt.encrypt(jsonData.getBytes());
	}
	
	private String Decrypt(byte[] data) throws Exception
	{
		CryptionHelper crypt = new CryptionHelper();
		byte[] decr = crypt.decrypt(data);
		return new String(decr);
	}
}
