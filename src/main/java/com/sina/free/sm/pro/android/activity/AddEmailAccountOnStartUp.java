/*
 * Runs first-start account setup. The mail_type extra sets the label text and the address suffix
 * suggestions. Setup then goes through a chain of async tasks that report back to onEvent. With no
 * session account it registers anonymously (event 1000), then logs in (1100), then adds the
 * mailbox (1200). finishSetup then marks the session online, opens the inbox, starts an account
 * check and closes the screen. profileLoaded is static, so once a login has completed in the
 * process, later setups go straight to adding the mailbox.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.task.AccountCheckTask;
import com.sina.free.sm.pro.task.AddAccountTask;
import com.sina.free.sm.pro.task.AnonymousRegisterTask;
import com.sina.free.sm.pro.task.LoginAccountTask;

/**
 * This activity presents different mail account config,
 * and help user register or login easily.
 */
public class AddEmailAccountOnStartUp extends Activity implements MailEventListener {
    private static final String TAG = AddEmailAccountOnStartUp.class.getName();
    
    // When true, the login task has already completed and is not run again.
    private static boolean profileLoaded = false;
    
	AutoCompleteTextView emailField;

	EditText passwordField;
	
	private CheckBox showPasswordBox;

    private Button doneButton;
    
	private RadioGroup modeGroup;

	private TextView descriptionView;
	
	RadioButton forwardButton;
	
	RadioButton popButton;
	
	/**
	 * Only read here, by startSetup, which passes it to AccountManager.setAddAccountMode before
	 * any task runs.
	 */
	int accountType;
    
	TextView displayView;

	String[] suffixes = null;
	
	TextWatcher suggestionWatcher = null;
    
    private void setupViews() {
    	emailField = (AutoCompleteTextView) findViewById(R.id.anonymousRegister_edittext_emailAddr);
      	passwordField = (EditText) findViewById(R.id.anonymousRegister_edittext_emailpass);
      	descriptionView = (TextView) findViewById(R.id.anonymousRegister_description);
      	showPasswordBox = (CheckBox) findViewById(R.id.anonymousRegister_showpas);
      	modeGroup = (RadioGroup) findViewById(R.id.add_email_account_choose_mode);
      	forwardButton = (RadioButton) findViewById(R.id.add_email_account_mode_forward);
      	popButton = (RadioButton) findViewById(R.id.add_email_account_mode_pop);
      	displayView = (TextView) findViewById(R.id.add_email_account_display);
      	
      	// The extra is compared against drawable resource ids. An absent value (-1) or an unknown
      	// id leaves the label unchanged and adds no suggestion watcher.
      	int mailType = getIntent().getIntExtra("mail_type", -1);
      	// Each case swaps the label's "?" for a provider name, e.g. "X ? Y" becomes "X 163 Y". The
      	// two "others" cases just remove it and get no suggestions.
      	String message = AppUtils.getString(R.string.addEmailAccountLabel);
      	
      	switch (mailType) {
      	   	case R.drawable.mail_163:
      	    	setSuffixes(new String[] {"@163.com", "@126.com", "@yeah.com"});
      	    	
      	    	descriptionView.setText(message.replace("?", "163"));
      	    	break;
      	    case R.drawable.mail_qq:
      	    	setSuffixes(new String[] {"@qq.com", "@vip.qq.com", "@foxmail.com"});
      	    	
      	    	descriptionView.setText(message.replace("?", "qq"));
      	    	break;
      	    case R.drawable.mail_others_cn:
      	    case R.drawable.mail_others_en:
      	    	descriptionView.setText(message.replace("?", ""));
      	    	break;
      	    case R.drawable.mail_aol:
      	    	setSuffixes(new String[] {"@aol.com", "@aol.com.china"});
      	    	
      	    	descriptionView.setText(message.replace("?", "aol"));
      	    	break;
      	    case R.drawable.mail_comcast:
      	    	setSuffixes(new String[] {"@comcast.com"});
      	    	
      	    	descriptionView.setText(message.replace("?", "comcast"));
      	    	break;
      	    case R.drawable.mail_gmail:
      	    	setSuffixes(new String[] {"@gmail.com", "@googlemail.com"});
      	    	
      	    	descriptionView.setText(message.replace("?", "gmail"));
      	    	break;
      	    case R.drawable.mail_hotmail:
      	    	setSuffixes(new String[] {"@hotmail.com", "@live.com", "@live.cn", "@msn.com", "@msn.com.cn"});
      	    	
      	    	descriptionView.setText(message.replace("?", "hotmail"));
      	    	break;
      	}
      	
      	doneButton = (Button) findViewById(R.id.anonymousRegister_btn_done);
      	doneButton.setOnClickListener(new StartUpAddAccountListener(this));
      	
      	showPasswordBox.setOnCheckedChangeListener(new StartUpPasswordVisibilityListener(this));
      	modeGroup.setOnCheckedChangeListener(new AccountModeListener(this));
    }
    
    private void login(Credentials account) {
    	new LoginAccountTask(this, this).execute(new Credentials[] { account });
    }
    
    /**
     * Suggestions come from the array passed in, which goes to the new EmailSuffixWatcher. Each
     * switch case calls this at most once, so setupViews adds at most one watcher.
     */
    private void setSuffixes(String[] suffixes) {
    	this.suffixes = new String[suffixes.length];
    	
    	suggestionWatcher = new EmailSuffixWatcher(this, suffixes);
    	
    	emailField.addTextChangedListener(suggestionWatcher);
    }
    
    /**
     * Picks the next step from shared state. Without a session account it registers first. With
     * one it logs in, unless a login has already completed, in which case it adds the mailbox
     * directly.
     */
    final void startSetup() {
    	Credentials account = SessionManager.getAccount();
    	
    	AccountManager.setAddAccountMode(accountType);
    	
    	if (account == null) {
    		registerAnonymously();
    	}
    	else {
    		if (!profileLoaded) {
    			login(account);
    		}
    		else {
				submitAccount();
    		}
    	}
    }
    
    private void registerAnonymously() {
    	new AnonymousRegisterTask(this, this).execute(new Void[0]);
    }
    
    /**
     * Builds a fresh Contact from the trimmed form values each time, so a retry sends the current
     * input.
     */
    private void submitAccount() {
    	Contact account = new Contact();

    	account.address = getEmail();
    	account.password = getPassword();

    	new AddAccountTask(this, this).execute(new Contact[] { account });
    }
    
    /**
     * Done is disabled first so a second tap cannot start another setup. The result is set before
     * finish() so the caller receives RESULT_OK.
     */
    private void finishSetup() {
    	doneButton.setEnabled(false);
    	
    	SessionManager.setOnline(true);
    	AppUtils.startApp();
    	
    	setResult(RESULT_OK);
    	
    	startActivity(new Intent("act_free_sina_list_inbox"));
    	
    	activateAccount();
    	
    	finish();
    }
    
    /**
     * The password is checked only when the address is valid, so at most one field shows an error.
     * A bad address with an empty password flags only the address.
     */
    final boolean validateInput() {
    	boolean status = true;
    	
    	String emailRegExStr = "([\\w-\\.\\\\+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        
        if (!getEmail().matches(emailRegExStr)) {
        	status = false;
        	
        	emailField.setError(getString(R.string.account_format_error));
        }
        else if (getPassword().length() == 0) {
        	status = false;
        	
        	passwordField.setError(getString(R.string.account_pass_error));
        }
        
        return status;
    }
    
    private String getEmail() {
    	return emailField.getText().toString().trim();
    }
    
    private String getPassword() {
    	return passwordField.getText().toString().trim();
    }
    
    private void activateAccount() {
    	new AccountCheckTask(this, this).execute(new Void[0]);
    }
    
    /**
     * Each task's completion event triggers the next step in the setup chain.
     */
    @Override
    public void onEvent(int what, Object pkg) {
        Log.d(TAG, "doNextTask:" + what + "," + pkg);

        switch (what) {
            case 1000:
                // The registration result is used as the login credentials, with mode forced to
                // "0".
                Credentials account = (Credentials) pkg;
                account.mode = "0";
                
                login(account);
                break;
            case 1100:
            	// Set before submitting so that, if the add step fails, the next Done tap skips
            	// the login.
            	profileLoaded = true;
            	
            	submitAccount();
            	break;
            case 1200:
            	// Only a null payload completes setup. Any non-null payload leaves the screen
            	// open.
            	if (pkg == null) {
            		finishSetup();
            	}
            	break;
            default:
            	break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// An OK result from a child screen (the server settings that AddAccountTask opened) ends
    	// the setup as an added account does.
    	if (resultCode == Activity.RESULT_OK) {
    		finishSetup();
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      	 super.onCreate(savedInstanceState);
          
      	 setContentView(R.layout.anonymous_register);
      	
      	 setupViews();
    }
}
