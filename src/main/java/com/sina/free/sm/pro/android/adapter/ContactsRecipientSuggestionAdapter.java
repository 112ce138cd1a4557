/*
 * Suggests recipients from the platform ContactsContract email table by filtering on the typed
 * text, and is the variant RecipientSuggestionAdapter picks for API levels above 4.
 */
package com.sina.free.sm.pro.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.widget.TextView;

import com.sina.free.sm.pro.R;

public class ContactsRecipientSuggestionAdapter extends RecipientSuggestionAdapter {

	@Override
	public final String convertToString(Cursor cursor) {
        // Column 2 is the email address in the projection below, so picking a suggestion inserts
        // the address rather than the display name.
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
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A null constraint becomes an empty filter, which is URI-encoded and appended to the
		// email filter URI. Rows come back ordered by times contacted, most first, then by name.
		String filter = constraint == null ? "" : constraint.toString();
    	final String[] PROJECTION = new String[] {Email._ID,
        		Email.DISPLAY_NAME,
                Email.DATA1,
    	};
    	final String SORT_ORDER = Email.TIMES_CONTACTED + " DESC, " + Email.DISPLAY_NAME;
            
    	String selection = null;
    	Uri uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, 
    			Uri.encode(filter));
    	Cursor cr = contentResolver.query(uri, PROJECTION, selection, null, SORT_ORDER);
    	if (cr != null) {
    		// Counting here makes a lazily filled cursor do its row work on this background
    		// thread.
    		cr.getCount();
    	}
    	return cr;
	}
}
