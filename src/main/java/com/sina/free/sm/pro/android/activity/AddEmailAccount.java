/*
 * Lets the user enter an email address and password for a mail account, either editing an existing
 * account or creating a new one. onCreate binds the views, then the listeners, then calls
 * loadAccount. loadAccount fills the form from a passed account, or adds an address watcher when
 * there is none. submit validates the input, writes the trimmed values into the account object and
 * hands it to AddAccountTask, which reports back through onEvent.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.task.AddAccountTask;

public class AddEmailAccount extends Activity implements MailEventListener {
	private static final String TAG = AddEmailAccount.class.getSimpleName();
	
	private EditText addressField;
	
	EditText passwordField;
	
	private CheckBox showPasswordBox;
	
	private Button cancelButton;
	
	private Button saveButton;
	
	private TextWatcher textWatcher;
	
	/**
	 * Stays null for a new account until submit creates it; submit then reuses the same object, so
	 * an edit changes the loaded record's fields.
	 */
	private Contact account;

	private void addAddressWatcher() {
		textWatcher = new EmailTextWatcher(this);
		addressField.addTextChangedListener(textWatcher);
	}

	private void loadAccount() {
		Bundle extra = getIntent().getExtras();
		
		if (extra != null) {
			account = (Contact) extra.get("Account");

			// The passed Contact supplies only its id. It is replaced by the stored record, and a
			// null lookup result is handled as a new account below.
			account = AccountManager.findByEmail(account.id);
		}
		if (account != null) {
			addressField.setText(account.address);
			// The password is kept in the Contact's password field.
			passwordField.setText(account.password);
		}
		else {
			addAddressWatcher();
		}
	}
	
	private void bindViews() {
		addressField = (EditText) findViewById(R.id.account_setup_address);
		passwordField = (EditText) findViewById(R.id.account_setup_pop_password);
		saveButton = (Button) findViewById(R.id.account_setup_save);
		cancelButton = (Button) findViewById(R.id.account_setup_cancel);
		showPasswordBox = (CheckBox) findViewById(R.id.account_setup_showpas);
		
		// Save starts disabled when no session account exists.
		if (SessionManager.getAccount() == null) {
			saveButton.setEnabled(false);
		}
	}
	
	private void saveAccount() {
		runSaveTask();
	}
	
	private void runSaveTask() {
		AddAccountTask addTask = new AddAccountTask(this, this);
		addTask.execute(new Contact[] { account });
	}
	
	/**
	 * Nothing is changed or saved unless both the address and the password pass validateInput.
	 */
	final void submit() {
		if (validateInput()) {
			if (account == null) {
				account = new Contact();
			}
			
			String email = addressField.getText().toString().trim();
			String password = passwordField.getText().toString().trim();
			
			account.address = email;
			account.password = password;
			
			saveAccount();
		}
	}

	private void bindListeners() {
		saveButton.setOnClickListener(new SaveClickListener(this));
		cancelButton.setOnClickListener(new AddEmailCancelListener(this));
		showPasswordBox.setOnCheckedChangeListener(new AddAccountPasswordVisibilityListener(this));
	}
	
	private boolean validateInput() {
		Editable address = addressField.getText();
		
		boolean status = true;
		
		String emailRegExStr = "([\\w-\\.\\\\+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        
		if (!address.toString().matches(emailRegExStr)) {
			addressField.setError(getString(R.string.account_format_error));
			status = false;
		}
		
		// Both fields are checked even when the address has already failed, so both errors can
		// show at once.
		if (passwordField.getText().length() <= 0) {
			status = false;
			
			passwordField.setError(getString(R.string.account_pass_error));
		}
		
		return status;
	}
	
	@Override
	public void onEvent(int what, Object pkg) {
		// Only event 1200 is acted on: it closes the screen. Any other code is ignored.
		switch (what) {
			case 1200:
				finish();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView(R.layout.add_email_account);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.message_list_title_bar);
    
        // Views must be bound before the listeners and loadAccount use them.
        bindViews();
        bindListeners();
        loadAccount();
    }
}
