/*
 * Creates the SQLite database ad.db with five tables: ad properties, ad file metadata, location
 * entries, phone attributes and serialized track records. onCreate drops each table before
 * creating it, and onUpgrade just reruns onCreate. Raising DB_VERSION therefore discards all
 * stored data instead of migrating it.
 */
package com.garlelio.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlelio.utils.DebugLogger;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which wipes
     * and recreates every table.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_FILE_NAME = "ad.db";

    public DbOpenHelper(Context context) {
        super(context, DB_FILE_NAME, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        DebugLogger.d(DbOpenHelper.class.toString(), "creating ad_prop table");
        db.execSQL("DROP TABLE IF EXISTS ad_prop");
        // ad_id is the primary key, so each ad has at most one row here, which AdsDB's isExist
        // check before inserting relies on. AdsDB compares start_time and endtime as yyyy-MM-dd
        // HH:mm:ss text, so stored values need that form.
        db.execSQL("create table ad_prop ("
                + "\nad_id varchar(36) PRIMARY KEY not null," // ad_id
                + "\nstart_time datetime not null," // start_time
                + "\nendtime datetime not null," // endtime
                + "\nshowtime int not null," // showtime
                + "\ncycle int not null," // cycle
                + "\ntype int not null," // type
                + "\npanel_type int not null," // panel_type
                + "\npreset int not null," // preset
                + "\nshare_type int," // share_type
                + "\nshare_content varchar(128)," // share_content
				+ "\nshare_url varchar(128)," // share_url
                + "\ndata varchar(15)," // data
				+ "\nfirst_name varchar(16),"
				+ "\nlast_name varchar(16),"
                + "\nlastname varchar(16),"
				+ "\nphone varchar(16),"
				+ "\nemail varchar(64),"
				+ "\naddress varchar(64),"
                + "\nredirect varchar(128) not null" //链接地址
                + "\n);");

        DebugLogger.d(DbOpenHelper.class.toString(), "creating mate_data table");
        db.execSQL("DROP TABLE IF EXISTS meta_data");
        // This table has no key, so one ad_id may have several rows. AdsDB passes file_contents to
        // BitmapFactory.decodeFile as the path of the ad's image.
        db.execSQL("create table meta_data ("
                + "\nex varchar(200) not null,"
                + "\ntype int not null,"
                + "\nfile_contents varchar(128) not null,"
                + "\nsize int not null,"
                + "\nad_id varchar(36) not null,"
                + "\ncontent varchar(200) not null,"
                + "\nurl varchar(200) not null"
                + "\n);");

        DebugLogger.d(DbOpenHelper.class.toString(), "creating lbs_data table");
        db.execSQL("DROP TABLE IF EXISTS lbs_data");
        // No key here either, so an ad can have several location rows. Lbs_DataDB reads these
        // columns by position, so their order must stay as declared.
        db.execSQL("create table lbs_data ("
                + "\nad_id varchar(36) not null,"
                + "\nlongitude varchar(16),"
                + "\nlatitude varchar(16),"
                + "\naddress varchar(16),"
                + "\nname varchar(16),"
                + "\ntel varchar(16)"
                + "\n);");

        DebugLogger.d(DbOpenHelper.class.toString(), "creating phone_attr table");
        db.execSQL("DROP TABLE IF EXISTS phone_attr");
        db.execSQL("create table phone_attr ("
                + "\nhandset_id varchar(36) not null,"// 移动设备ID
                + "\nttl INTEGER not null,"
                + "\ninputnumber varchar(20),"
                + "\ninputemail varchar(50),"
                + "\nsynctime datetime not null," // 本地同步时间戳
                + "\nsyncresult INTEGER not null"
                + "\n);");

        DebugLogger.d(DbOpenHelper.class.toString(), "creating tracks_info table");
        db.execSQL("DROP TABLE IF EXISTS track_info");
        // AUTOINCREMENT gives each track row a rising id and never reuses the ids of deleted rows.
        db.execSQL("create table track_info ("
                + "\nid INTEGER PRIMARY KEY AUTOINCREMENT,"// identifiable
                + "\ntrack BLOB not null" //track info
                + "\n);");
    }

    /**
     * Rebuilding through onCreate works on an existing database only because each create is
     * preceded by a drop of the same table.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
