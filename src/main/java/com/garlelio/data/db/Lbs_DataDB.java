/*
 * Keeps location entries for ads in lbs_data, where one ad may have several rows, through the
 * helper shared by BaseDb. Rows are added, rewritten per ad and read back as LbsBean lists. They
 * are removed by a comma-separated id list, by a single id, or by clearUnenable, which drops rows
 * whose ad no longer exists in ad_prop. Failures are logged and swallowed, leaving callers an
 * empty list or false.
 */
package com.garlelio.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlelio.data.LbsBean;
import com.garlelio.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class Lbs_DataDB extends BaseDb {

    public Lbs_DataDB(Context context) {
        super(context);
    }

    /**
     * Always inserts a new row, even when the ad already has one at the same coordinates; the
     * three-argument isExist can check for that first.
     */
    public void add(String ad_id, String longitude, String latitude, String address, String name, String tel) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            db.execSQL("insert into lbs_data(ad_id,longitude,latitude,address,name,tel) values(?,?,?,?,?,?)",
                    new String[]{ad_id, longitude, latitude, address, name, tel});
        } catch (Exception e) {
            DebugLogger.d("andyJoe", "add lbs_data Info Error!", e);
        }
    }

    /**
     * True when the ad has at least one location row, whatever its coordinates.
     */
    public boolean isExist(String id) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("select ad_id from lbs_data where ad_id = ?", new String[]{id});
            boolean exists = cursor.moveToNext();
            cursor.close();
            return exists;
        } catch (Throwable e) {
            DebugLogger.d("andyJoe", "select lbs_data Error!", e);
        }
        return false;
    }

    /**
     * Coordinates are compared as strings, so "1.50" and "1.5" count as different locations.
     */
    public boolean isExist(String id, String longitude, String latitude) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        boolean isExist = false;
        try {
            Cursor cursor = db.rawQuery("select * from lbs_data where " +
                    "ad_id = ? and longitude=? and latitude=?", new String[]{id, longitude, latitude});
            isExist = cursor.moveToNext();
            cursor.close();
        } catch (Throwable e) {
            DebugLogger.d("andyJoe", "select lbs_data Error!", e);
        }
        return isExist;
    }

    /**
     * Removes every location row for each listed id, e.g. "a1, 'b2'" clears all rows of a1 and b2.
     */
    public void Recalled(String adidlist, boolean isRecalled) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            String[] ids = splitIdList(adidlist);
            db.execSQL("delete from lbs_data where ad_id in(" + placeholders(ids.length) + ")", ids);
        } catch (Exception e) {
            DebugLogger.d("andyJoe", "delete lbs_data Error!", e);
        }
    }

    /**
     * Parses like the AdsDB version: split on commas, trim, strip one pair of matching quotes,
     * drop empty parts. null gives an empty array.
     */
    private static String[] splitIdList(String idList) {
        List<String> ids = new ArrayList<String>();
        if (idList != null) {
            for (String part : idList.split(",")) {
                String id = part.trim();
                if (id.length() >= 2 && ((id.startsWith("'") && id.endsWith("'")) || (id.startsWith("\"") && id.endsWith("\"")))) {
                    id = id.substring(1, id.length() - 1);
                }
                if (id.length() > 0) {
                    ids.add(id);
                }
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * Joins count placeholders with commas, e.g. 2 gives "?,?", so they match the bound id array
     * one to one.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Removes every location row of one ad, whatever its coordinates.
     */
    public void clearByADId(String adid) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            db.execSQL("delete from lbs_data where ad_id = ?", new Object[]{adid});
        } catch (Exception e) {
            DebugLogger.d("andyJoe", "delete lbs_data Error!", e);
        }
    }

    /**
     * Deletes rows whose ad_id has no row in ad_prop, so it reflects only the ads AdsDB has
     * already removed. If it runs before those removals, their locations stay.
     */
    public void clearUnenable() {
        SQLiteDatabase writableDatabase = getDbHelper().getWritableDatabase();
        try {
            writableDatabase.execSQL("delete from lbs_data where ad_id not in ( select ad_id from ad_prop )");
        } catch (Exception e) {
            DebugLogger.d("andyJoe", "delete lbs_data Error!", e);
        }
    }

    /**
     * Writes the same values into every row of the ad, so an ad with several locations ends up
     * with identical rows. An ad with no rows gets none added.
     */
    public void update(String ad_id, String longitude, String latitude, String address, String name, String tel) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            db.execSQL("update lbs_data set longitude=?,latitude=?,address=?,name=?," +
                    "tel=?" + " where ad_id=?", new Object[]{longitude, latitude, address, name, tel, ad_id});
        } catch (Exception e) {
            DebugLogger.d("andyJoe", "update lbs_data Info Error! --> " + e.getLocalizedMessage());
        }
    }

    /**
     * select * is read by position, which follows the create statement's column order: ad_id,
     * longitude, latitude, address, name, tel. Each row is also written to the debug log. Returns
     * an empty list when the ad has no rows or the query fails.
     */
    public List<LbsBean> GetLbsDataByID(String ad_id) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        List<LbsBean> lbsDataList = new ArrayList<LbsBean>();
        try {
            Cursor cursor = db.rawQuery("select * from lbs_data where ad_id=?", new String[]{ad_id});
            while (cursor.moveToNext()) {
                LbsBean lbsBean = new LbsBean();
                lbsBean.setAd_id(cursor.getString(0));
                lbsBean.setLongitude(cursor.getString(1));
                lbsBean.setLatitude(cursor.getString(2));
                lbsBean.setAddress(cursor.getString(3));
                lbsBean.setName(cursor.getString(4));
                lbsBean.setTel(cursor.getString(5));
                DebugLogger.d("DB", "LbsBean : ad_id-->" + cursor.getString(0));
                DebugLogger.d("DB", "LbsBean : Longitude-->" + cursor.getString(1));
                DebugLogger.d("DB", "LbsBean : Latitude-->" + cursor.getString(2));
                DebugLogger.d("DB", "LbsBean : Address-->" + cursor.getString(3));
                DebugLogger.d("DB", "LbsBean : Name-->" + cursor.getString(4));
                DebugLogger.d("DB", "LbsBean : Tel-->" + cursor.getString(5));
                lbsDataList.add(lbsBean);
            }
            cursor.close();
        } catch (Exception e) {
            DebugLogger.d("andyJoe", "select LbsBean Error!", e);
        }
        return lbsDataList;
    }
}
