/*
 * Static helpers that read typed values from a Cursor, either by column index or by column name;
 * the by-name versions substitute a default when the column's value is SQL NULL, while the
 * by-index versions pass the value through unchecked.
 */
package com.sina.free.sm.pro.support;

import android.database.Cursor;

public class CursorUtils
{

    public static boolean getBoolean(Cursor cursor, int index)
    {
        // Booleans are stored as integers: only 1 reads as true, so 0, 2 or -1 all give false.
        return cursor.getInt(index) == 1;
    }

    public static byte[] getBlob(Cursor cur, String col)
    {
    	byte[] res;
    	// NULL yields an empty byte array rather than null.
    	if (!cur.isNull(cur.getColumnIndex(col))) 
    		res = cur.getBlob(cur.getColumnIndex(col));
    	else
    		res = "".getBytes();
    	
        return res;
    }

    public static int getInt(Cursor cursor, int index)
    {
        return cursor.getInt(index);
    }

    public static boolean getBooleanByName(Cursor cursor, String name)
    {
    	boolean res;
    	// NULL reads as false, the same as a stored 0.
    	if (!cursor.isNull(cursor.getColumnIndex(name)))
    		res = cursor.getInt(cursor.getColumnIndex(name)) == 1;
    	else
    		res = false;
    	
        return res;
    }

    public static int getIntByName(Cursor cursor, String name)
    {
    	int res;
    	// NULL reads as 0, so callers can't tell it apart from a stored 0.
    	if (!cursor.isNull(cursor.getColumnIndex(name)))
    		res = cursor.getInt(cursor.getColumnIndex(name));
    	else
    		res = 0;
    	
        return res;
    }

    public static long getLong(Cursor cursor, int index)
    {
        return cursor.getLong(index);
    }

    public static long getLongByName(Cursor cursor, String name)
    {
    	long res;
    	// NULL reads as 0L, just like a stored zero.
    	if (!cursor.isNull(cursor.getColumnIndex(name)))
    		res = cursor.getLong(cursor.getColumnIndex(name));
    	else
    		res = 0;
    	
        return res;
    }

    public static String getString(Cursor cursor, int index)
    {
        return cursor.getString(index);
    }

    public static String getStringByName(Cursor cursor, String name)
    {
    	String res;
    	// NULL reads as the empty string, so this never returns null for a NULL value.
    	if (!cursor.isNull(cursor.getColumnIndex(name)))
    		res = cursor.getString(cursor.getColumnIndex(name));
    	else
    		res = "";
    	
        return res;
    }
}
