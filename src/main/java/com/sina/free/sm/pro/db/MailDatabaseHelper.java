/*
 * Creates mail.db at schema version 1. When the file does not exist yet, SQLiteOpenHelper calls
 * onCreate, which turns each TABLES entry into a create table statement. Tables are created only
 * here, so a change to TABLES reaches new installs only; existing databases keep their layout
 * because onUpgrade does nothing.
 */
package com.sina.free.sm.pro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the mail database and creates the tables MailDatabase reads and writes, with the column
 * names spelled as its select * readers look them up.
 */
public class MailDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Each entry is the remainder of a create table statement: the table name followed by its
     * column list. Only t_email and t_error_msg have a primary key, so a duplicate id fails there,
     * while the other tables accept duplicate rows.
     */
    private static final String[] TABLES = {
        "t_email (id TEXT PRIMARY KEY, account TEXT, subject TEXT, fromaddr TEXT, toaddr TEXT,"
            + " ccaddr TEXT, bccaddr TEXT, replyaddr TEXT, folder INTEGER, size INTEGER, status INTEGER,"
            + " time INTEGER, hasattach INTEGER, body BLOB, html INTEGER, hascontent INTEGER, mark INTEGER,"
            + " sentStatus INTEGER, reply INTEGER, forward INTEGER, sminfo INTEGER, originalID TEXT,"
            + " originalFolder INTEGER, deletetag INTEGER NOT NULL DEFAULT 0, isRecAttach INTEGER DEFAULT 0)",
        "t_attachment (email TEXT, number INTEGER, name TEXT, length INTEGER, summary TEXT, storage TEXT,"
            + " status INTEGER, uri TEXT)",
        "t_account (id TEXT, type INTEGER, address TEXT, name TEXT, defaultSet INTEGER, display TEXT,"
            + " pop_login TEXT, pop_pwd TEXT, receive TEXT, rport INTEGER, rssl INTEGER, send TEXT,"
            + " sport INTEGER, sssl INTEGER, status INTEGER)",
        "t_filter (id TEXT, address TEXT, type INTEGER)",
        "t_channel (id TEXT, name TEXT, extension TEXT, subscribe INTEGER)",
        "t_error_msg (id TEXT PRIMARY KEY, message TEXT, time INTEGER, isSend INTEGER DEFAULT 0)"
    };

    public MailDatabaseHelper(Context context) {
        super(context, "mail.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("create table " + table);
        }
    }

    /** There is only version 1 of the schema. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
