/*
 * Collects a username and a twice-typed password. When the form is valid, it runs a chain of tasks
 * that report back through onEvent: registration first, then a login with the same credentials,
 * then opening the inbox. The credentials built in save are kept in a field so the login step can
 * reuse them. The radio group, the show-password box and the buttons are wired to small listener
 * classes that call back into this activity.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.task.AccountCheckTask;
import com.sina.free.sm.pro.task.LoginAccountTask;
import com.sina.free.sm.pro.task.RegisterTask;

/**
 * Registers a new user (action act_free_register): RegisterTask (event 2100), then a login with
 * the same name and password (1100), then the inbox, as Login does. RESULT_OK closes the guide.
 */
public class Register extends Activity implements MailEventListener {
	private EditText usernameText;
	EditText passwordText;
	EditText confirmPasswordText;
	RadioButton forwardModeButton;
	RadioButton popModeButton;
	TextView modeHintText;

	/**
	 * 1 is forwarding, 0 is POP, as the checked radio button; passed to AccountManager.setMode.
	 */
	int mode;

	private Credentials account;

	/**
	 * Every field is checked, so all errors show at once; the password must be typed twice alike.
	 */
	final void save() {
		boolean valid = true;
		// The name is trimmed, but the password is taken as typed, so spaces in a password count.
		String username = usernameText.getText().toString().trim();
		String password = passwordText.getText().toString();
		if (TextUtils.isEmpty(username)) {
			usernameText.setError(getString(R.string.login_user_name_input_notice));
			valid = false;
		}
		if (TextUtils.isEmpty(password)) {
			passwordText.setError(getString(R.string.register_password_input_notice));
			valid = false;
		} else if (!password.equals(confirmPasswordText.getText().toString())) {
			confirmPasswordText.setError(getString(R.string.register_password_not_same));
			valid = false;
		}
		if (valid) {
			AccountManager.setAddAccountMode(mode);
			account = new Credentials();
			account.loginName = username;
			account.secret = password;
			account.mode = "1";
			new RegisterTask(this, this).execute(new Credentials[] { account });
		}
	}

	/**
	 * Closes without setting a result, so the caller receives RESULT_CANCELED.
	 */
	final void cancel() {
		finish();
	}

	@Override
	public void onEvent(int event, Object data) {
		switch (event) {
		case 2100:
			// Reuses the account that save filled in, so the login uses exactly the registered
			// name and password.
			new LoginAccountTask(this, this).execute(new Credentials[] { account });
			break;
		case 1100:
			SessionManager.setOnline(true);
			if (AppUtils.isRunning()) {
				AppUtils.stopApp();
			}
			// The result is set before finish so that it is delivered to the caller.
			setResult(RESULT_OK, new Intent());
			startActivity(new Intent("act_free_sina_list_inbox"));
			new AccountCheckTask(this, this).execute(new Void[0]);
			finish();
			break;
		// Events other than 2100 and 1100 are ignored here.
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		usernameText = (EditText) findViewById(R.id.register_username);
		passwordText = (EditText) findViewById(R.id.register_password);
		confirmPasswordText = (EditText) findViewById(R.id.register_confirm_password);
		forwardModeButton = (RadioButton) findViewById(R.id.register_mode_forward);
		popModeButton = (RadioButton) findViewById(R.id.register_mode_pop);
		modeHintText = (TextView) findViewById(R.id.register_mode_display);
		((RadioGroup) findViewById(R.id.register_choose_mode)).setOnCheckedChangeListener(new RegisterModeChangeListener(this));
		((CheckBox) findViewById(R.id.register_showpas)).setOnCheckedChangeListener(new PasswordVisibilityListener(this));
		findViewById(R.id.register_save).setOnClickListener(new RegisterSaveListener(this));
		findViewById(R.id.register_cancel).setOnClickListener(new RegisterCancelListener(this));
	}
}
