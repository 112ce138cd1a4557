/*
 * Holds one process-wide recipient suggestion adapter, created on first request as the legacy or
 * the current contacts variant according to the SDK level. It also holds the context and content
 * resolver that the subclasses query with.
 */
package com.sina.free.sm.pro.android.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.ResourceCursorAdapter;

import com.sina.free.sm.pro.R;

/**
 * 接收人自动完成Adapter的抽象父类，具有公共的字段
 * 
 */
public abstract class RecipientSuggestionAdapter extends ResourceCursorAdapter{
	
	private final static String TAG = RecipientSuggestionAdapter.class.getSimpleName();

	private static Context appContext;
	private static RecipientSuggestionAdapter instance;
	
	protected ContentResolver contentResolver;

	public RecipientSuggestionAdapter() {
		super(getAppContext(), R.layout.recipient_dropdown_item, null);
		contentResolver = getAppContext().getContentResolver();
	}
	
    public static Context getAppContext() {
        return appContext;
    }
    
	/**构造工厂
	 * @param context
	 * @return
	 */
	public static RecipientSuggestionAdapter getInstance(Context context){
		if(instance == null){
			// appContext is stored before construction because the constructor reads it through
			// getAppContext. Later calls keep the first context and ignore their argument.
			appContext = context;
        	int currentapiVersion = Integer.parseInt(Build.VERSION.SDK);  
            Log.i(TAG, "Current SDK version is " + Build.VERSION.SDK);  
			// Level 4 or less picks the legacy Contacts API, and any newer level uses
			// ContactsContract.
			if(currentapiVersion <= 4) {
				instance = new LegacyRecipientSuggestionAdapter();
			}else {
				instance = new ContactsRecipientSuggestionAdapter();
			}
		}
		return instance;
	}
}
