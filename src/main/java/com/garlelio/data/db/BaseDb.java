/*
 * Gives every table class one shared SQLiteOpenHelper, built from the application context on the
 * first constructor call; contexts passed later are ignored.
 */
package com.garlelio.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDb {
    private static DbOpenHelper dbOpenHelper = null;

    public BaseDb(Context context) {
        if (dbOpenHelper == null) {
            dbOpenHelper = new DbOpenHelper(context.getApplicationContext());
        }
    }

    public SQLiteOpenHelper getDbHelper() {
        return dbOpenHelper;
    }

}
