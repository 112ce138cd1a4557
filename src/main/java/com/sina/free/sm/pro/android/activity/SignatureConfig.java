/*
 * Loads the profile's signature into a text field, and writes the edited text back when the save
 * button's listener calls save.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.model.SyncSettings;

/**
 * Edits the signature (action act_free_sina_signature, from the settings screen). The text is the
 * profile's signature (preference global_signature), which the editor appends to new mail.
 */
public class SignatureConfig extends Activity {

	private EditText signatureText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature);
		signatureText = (EditText) findViewById(R.id.signature_text);
		// The field is filled once, at creation.
		signatureText.setText(ProfileHelper.getProfile().signature);
		findViewById(R.id.signature_save).setOnClickListener(new SignatureSaveListener(this));
	}

	/** Stores the text as the profile's signature. */
	void save() {
		// The whole profile is read, one field is replaced and the whole profile is written back,
		// so the other settings stay as they were read.
		SyncSettings profile = ProfileHelper.getProfile();
		// The text is stored as typed, untrimmed; an empty field stores an empty signature.
		profile.signature = signatureText.getText().toString();
		ProfileHelper.setProfile(profile);
	}
}
