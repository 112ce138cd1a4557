/*
 * Stores ad records in the ad_prop table and reads each ad's image path from meta_data, all
 * through the one helper that BaseDb shares. AddAdsInfo is the write entry point: it checks
 * isExist, then either updates the row or inserts it and notifies ADDataManager. recalled and
 * clearUnenable remove rows by a comma-separated id list, which splitIdList parses and
 * placeholders binds. The read methods return only ads whose start time has passed and whose cycle
 * matches Utils.isWorkTime() or is 1. Database errors are caught and logged, so callers get an
 * empty list, null or false instead of an exception.
 */
package com.garlelio.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garlelio.data.ADDataManager;
import com.garlelio.data.AdsBean;
import com.garlelio.utils.Constants;
import com.garlelio.utils.DebugLogger;
import com.garlelio.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdsDB extends BaseDb {
    public AdsDB(Context context) {
        super(context);
    }

    /**
     * Inserts a new row. showtime, panel_type and share_type are bound as strings, and SQLite's
     * integer affinity on those columns stores them as integers. A duplicate ad_id breaks the
     * primary key and, like any other failure, is only logged, so AddAdsInfo checks isExist first.
     */
    public void add(String ad_id, String start_time, String end_time, int showtime, int cycle, int type, String redirect, int preset, int panel_type, int share_type, String share_content, String share_url, String data, String firstname, String lastname, String phone, String email, String address) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            db.execSQL("insert into ad_prop(ad_id,start_time,endtime,showtime,cycle,type,redirect,preset,panel_type,share_type,share_content,share_url,data,first_name,last_name,phone,email,address) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{ad_id, start_time, end_time, showtime + "", cycle, type, redirect, preset, panel_type + "", share_type + "", share_content, share_url, data, firstname, lastname, phone, email, address});
        } catch (Throwable e) {
            DebugLogger.d("andyJoe", "add AdsDB Info Error!", e);
        }
    }

    /**
     * Overwrites every column except ad_id on the matching row. If no row has this ad_id, nothing
     * changes and no error is raised.
     */
    public void update(String ad_id, String start_time, String end_time, int showtime, int cycle, int type, String redirect, int preset, int panel_type, int share_type, String share_content, String share_url, String data, String firstname, String lastname, String phone, String email, String address) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            // The initial capacity matches the 17 columns put below.
            ContentValues values = new ContentValues(17);
            values.put("start_time", start_time);
            values.put("endtime", end_time);
            values.put("showtime", showtime);
            values.put("cycle", cycle);
            values.put("type", type);
            values.put("redirect", redirect);
            values.put("preset", preset);
            values.put("panel_type", panel_type);
            values.put("share_type", share_type);
            values.put("share_content", share_content);
            values.put("share_url", share_url);
            values.put("data", data);
            values.put("first_name", firstname);
            values.put("last_name", lastname);
            values.put("phone", phone);
            values.put("email", email);
            values.put("address", address);
            db.update("ad_prop", values, "ad_id=?", new String[]{ad_id});
        } catch (Exception e) {
            DebugLogger.d("andyJoe", "update AdsDB Info Error! --> " + e.getLocalizedMessage());
        }
    }

    /**
     * Deletes every ad whose id is in the comma-separated list. For example "a1,'b2'" deletes a1
     * and b2. Each id is bound as its own argument rather than pasted into the SQL text.
     */
    public void recalled(String ad_id) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            String[] ids = splitIdList(ad_id);
            db.execSQL("delete from ad_prop where ad_id in(" + placeholders(ids.length) + ")", ids);
        } catch (Throwable e) {
            DebugLogger.d("andyJoe", "recalled AdsDB Info Error!", e);
        }
    }

    /**
     * Deletes ads of one preset that are not in the list, so the list is the set of ads to keep;
     * ads of other presets are untouched. A null list returns before anything is deleted.
     */
    public void clearUnenable(String ad_id, int preset) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            if (ad_id == null) {
                return;
            }
            String[] ids = splitIdList(ad_id);
            db.execSQL("delete from ad_prop where preset=" + preset + " and ad_id not in(" + placeholders(ids.length) + ")", ids);
        } catch (Throwable e) {
            DebugLogger.d("andyJoe", "clearUnenable AdsDB Info Error!", e);
        }
    }

    /**
     * Splits on commas, trims each part, strips one pair of matching single or double quotes, and
     * drops parts left empty. For example "'a1', \"b2\" ,,c3" gives [a1, b2, c3], and null gives
     * an empty array.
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
     * Joins one "?" per id with commas, e.g. 3 gives "?,?,?", so the placeholder count equals the
     * length of the id array bound with it.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * A query error is logged and reported as false, which makes AddAdsInfo try an insert.
     */
    public boolean isExist(String id) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("select ad_id from ad_prop where ad_id = ?", new String[]{id});
            boolean exists = cursor.moveToNext();
            cursor.close();
            return exists;
        } catch (Throwable e) {
            DebugLogger.d("andyJoe", "select ad_id Error!", e);
        }
        return false;
    }

    /**
     * Returns the banner ads (panel_type 1) of a preset that are live now. start_time is compared
     * as text with the local time, and this orders correctly only because both are in yyyy-MM-dd
     * HH:mm:ss form.
     */
    public List<AdsBean> GetBannerADSList(String preset) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        List<AdsBean> adsList = new ArrayList<AdsBean>();
        Cursor cursor = null;
        try {
            // The value of Utils.isWorkTime() is concatenated into the SQL, so a row matches when
            // its cycle equals that value or is 1.
            String sql = "select ad_id,showtime,type,redirect,data,first_name,last_name,phone,email,address,share_content,share_url,cycle,endtime " +
                    " from ad_prop where panel_type=1 and preset=? and start_time <= strftime('%Y-%m-%d %H:%M:%S','now','localtime')" +
                    " and (cycle = " + Utils.isWorkTime() + " or cycle = 1)";
            DebugLogger.d("AdsDB", "GetBannerADSList: sql =" + sql);
            cursor = db.rawQuery(sql, new String[]{preset});
            while (cursor.moveToNext()) {
                AdsBean adsBean = new AdsBean();
                adsBean.setAd_id(cursor.getString(0));
                adsBean.setShowTime(cursor.getInt(1));
                adsBean.setType(cursor.getInt(2));
                adsBean.setRedirect(cursor.getString(3));
                adsBean.setData(cursor.getString(4));
                adsBean.setFirstName(cursor.getString(5));
                adsBean.setLastName(cursor.getString(6));
                adsBean.setPhone(cursor.getString(7));
                adsBean.setEmail(cursor.getString(8));
                adsBean.setAddress(cursor.getString(9));
                adsBean.setShare_content(cursor.getString(10));
                adsBean.setShare_url(cursor.getString(11));
                adsBean.setCycle(cursor.getInt(12));
                // The end time is checked only when it is exactly 19 characters, the length of
                // yyyy-MM-dd HH:mm:ss. Any other value, null included, keeps the ad and leaves its
                // end time unset.
                String ad_endtime = null;
                if (cursor.isNull(13) == false) {
                    ad_endtime = cursor.getString(13);
                }
                // Expired ads are skipped
                if (ad_endtime != null && ad_endtime.length() == 19) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // A malformed 19-character value makes parse throw, which ends the whole scan;
                    // the returned list then holds only the ads read before that row.
                    Date endtime_date = format.parse(ad_endtime);
                    // An end time equal to the current moment already counts as expired.
                    if (endtime_date.compareTo(new Date()) <= 0) {
                        continue;
                    }
                    adsBean.setEndTime(endtime_date);
                }
                adsList.add(adsBean);
            }
        } catch (Throwable e) {
            DebugLogger.d("andyJoe", "select AdsDB Info Error!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return adsList;
    }

    /**
     * Applies the same start-time and cycle filters as GetBannerADSList, but skips the end-time
     * check and sets no end time. Returns null when no row matches or the query fails.
     */
    public AdsBean GetBannerADSById(String id) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        AdsBean adsBean = null;
        try {
            Cursor cursor = db.rawQuery("select ad_id,showtime,type,redirect,data,first_name,last_name,phone,email,address,share_content,share_url,cycle from ad_prop where panel_type=1 and ad_id=? and start_time <= strftime('%Y-%m-%d %H:%M:%S','now','localtime')" +
                    " and (cycle = " + Utils.isWorkTime() + " or cycle = 1)", new String[]{id});
            if (cursor.moveToNext()) {
                adsBean = new AdsBean();
                adsBean.setAd_id(cursor.getString(0));
                adsBean.setShowTime(cursor.getInt(1));
                adsBean.setType(cursor.getInt(2));
                adsBean.setRedirect(cursor.getString(3));
                adsBean.setData(cursor.getString(4));
                adsBean.setFirstName(cursor.getString(5));
                adsBean.setLastName(cursor.getString(6));
                adsBean.setPhone(cursor.getString(7));
                adsBean.setEmail(cursor.getString(8));
                adsBean.setAddress(cursor.getString(9));
                adsBean.setShare_content(cursor.getString(10));
                adsBean.setShare_url(cursor.getString(11));
                adsBean.setCycle(cursor.getInt(12));
            }
            cursor.close();
        } catch (Throwable e) {
            DebugLogger.d("andyJoe", "select AdsDB Info Error!", e);
        }
        return adsBean;
    }

    /**
     * The scan stops at the first row whose end time is 19 characters and returns that row's id,
     * or null if it has expired. If no row has such an end time, the last row's id is returned,
     * and null when nothing matches.
     */
    public String getAdIdByPanelType(String preset, int ad_panel_type) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        String ad_id = null;
        try {
            Cursor cursor = db.rawQuery("select ad_id,endtime from ad_prop where panel_type=" + ad_panel_type + " and preset=?" +
                            " and start_time <= strftime('%Y-%m-%d %H:%M:%S','now','localtime')" +
                            "and (cycle = " + Utils.isWorkTime() + " or cycle = 1)",
                    new String[]{preset});
            String ad_endtime = null;
            while (cursor.moveToNext()) {
                ad_id = cursor.getString(0);
                if (cursor.isNull(1) == false) {
                    ad_endtime = cursor.getString(1);
                }
                if (ad_endtime != null && ad_endtime.length() == 19) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date endtime_date = format.parse(ad_endtime);
                    if (endtime_date.compareTo(new Date()) <= 0) {
                        ad_id = null;
                    }
                    break;
                }
            }
            cursor.close();
            return ad_id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad_id;
    }

    /**
     * 根据PanelType加载表现资源
     *
     * @param panelID       哪个面板发出的调用
     */
    public Bitmap select_AdPanelRes(Context ctx, int ad_panel_type, String panelID) {
        Bitmap ad_panel_Img = null;
        // The ad is always looked up under the Constants.PUSHAD preset; panelID only labels the
        // tracking record.
        String panel_type_ad_id = getAdIdByPanelType(Constants.PUSHAD, ad_panel_type);
        if (panel_type_ad_id != null) {
            String imgpath = getAdPanelTypeMetaData(panel_type_ad_id);
            if (imgpath != null) {
                try {
                    ad_panel_Img = BitmapFactory.decodeFile(getAdPanelTypeMetaData(panel_type_ad_id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A show is tracked only when a bitmap was decoded from the ad's own file, so
                // fallback images are never tracked.
                if (ad_panel_Img != null)
                    ADDataManager.GetDataManager(ctx).AddTrackInfo(panelID, panel_type_ad_id, "", Constants.TRACK_ACTION_SHOW_AD);
            }
        }
        // When there is no ad, no path or no decodable file, flash and volume panels fall back to
        // bundled images; any other panel type returns null.
        if (ad_panel_Img == null) {
            if (ad_panel_type == Constants.AD_PANEL_TYPE_FLASH) {
                ad_panel_Img = BitmapFactory.decodeStream(Utils.getRes(ctx, "def_falsh.png"));
            } else if (ad_panel_type == Constants.AD_PANEL_TYPE_VOLUME) {
                ad_panel_Img = BitmapFactory.decodeStream(Utils.getRes(ctx, "def_scroll.png"));
            }
        }
        return ad_panel_Img;
    }

    /**
     * 根据ad_id的加载其表现资源
     */
    public String getAdPanelTypeMetaData(String ad_id) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        // meta_data has no key on ad_id, so if an ad has several rows only the first one the
        // cursor returns is used. null means no file is recorded or the query failed.
        String ad_filePath = null;
        try {
            Cursor cursor = db.rawQuery("select file_contents from meta_data where ad_id=?", new String[]{ad_id});
            if (cursor.moveToNext()) {
                ad_filePath = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad_filePath;
    }

    /**
     * Insert-or-update keyed on ad_id: an existing row is overwritten, while a new one is inserted
     * and then reported through notifyAdded. The notification therefore fires only for ads not
     * already stored.
     */
    public void AddAdsInfo(String ad_id, String start_time, String end_time, int showtime, int cycle, int type, String redirect, int preset, int panel_type, int share_type, String share_content, String share_url, String data, String firstname, String lastname, String phone, String email, String address) {
        if (isExist(ad_id)) {
            update(ad_id, start_time, end_time, showtime, cycle, type, redirect, preset, panel_type, share_type, share_content, share_url, data, firstname, lastname, phone, email, address);
        } else {
            add(ad_id, start_time, end_time, showtime, cycle, type, redirect, preset, panel_type, share_type, share_content, share_url, data, firstname, lastname, phone, email, address);
            ADDataManager.GetDataManager(null).notifyAdded(ad_id);
        }
    }
}
