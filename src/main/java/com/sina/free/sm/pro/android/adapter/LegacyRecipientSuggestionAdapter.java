/*
 * Suggests recipients through the older Contacts.ContactMethods email table for API level 4 and
 * below. It uses a LIKE prefix match on name and address instead of a filter URI.
 */
package com.sina.free.sm.pro.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.Contacts;
import android.view.View;
import android.widget.TextView;

import com.sina.free.sm.pro.R;

public class LegacyRecipientSuggestionAdapter extends
		RecipientSuggestionAdapter {
	
	@Override
	public final String convertToString(Cursor cursor) {
        // Column 2 is DATA, the email address, so a chosen suggestion fills in the address.
        return cursor.getString(2);
    }

	/**
	 * Query the Auto compelete from the contacts，and bind the view
	 */
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		TextView nameText = (TextView) view.findViewById(R.id.name);
        TextView addressText = (TextView) view.findViewById(R.id.address);

        nameText.setText(cursor.getString(1));
        addressText.setText(cursor.getString(2));
	}

	/**
	 * 后台查询
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    	final String[] PROJECTION = new String[] {Contacts.ContactMethods._ID,
        		Contacts.ContactMethods.NAME,
                Contacts.ContactMethods.DATA,
    	};
    	final String SORT_ORDER = Contacts.ContactMethods.TIMES_CONTACTED + " DESC, " + Contacts.People.NAME;
            
    	String selection = null;
    	String selectArgs = null;
    	// With a null constraint the selection stays null and every email row is returned.
    	if (constraint != null) {
    		// sqlEscapeString wraps the text in quotes and doubles any single quotes, so typing jo
    		// yields 'jo%', a prefix match. That quoted literal goes straight into the selection,
    		// so no selection-args array is passed.
    		selectArgs = DatabaseUtils.sqlEscapeString(constraint.toString() + "%");
    		selection = "(" + Contacts.People.NAME + " LIKE " + selectArgs + ") OR (" + Contacts.ContactMethods.DATA + " LIKE " + selectArgs + ")";
    	}
    			
    	Cursor cr = contentResolver.query(Contacts.ContactMethods.CONTENT_EMAIL_URI, PROJECTION, selection, null, SORT_ORDER);
    	return cr;
	}
}
