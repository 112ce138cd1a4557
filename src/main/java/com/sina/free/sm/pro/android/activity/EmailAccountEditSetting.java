/*
 * Collects the incoming and outgoing server names, ports, SSL flag and protocol for an account and
 * saves them with SaveAccountTask. loadAccount fills the form from the stored account when the
 * extra has an id, and otherwise with defaults built from the address domain; the watchers on the
 * two server fields and the listeners on the buttons and radio group are attached before that.
 * saveSettings validates, copies the form into the account, derives the name fields from the
 * address, and submits. onEvent closes the screen when the task reports null data and returns
 * RESULT_OK for a new account.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.task.SaveAccountTask;

/**
 * 编辑邮箱账户---服务器设置
 */
public class EmailAccountEditSetting extends Activity implements MailEventListener {

    private EditText popServerInput;
    private EditText popPortInput;
    private EditText smtpServerInput;
    private EditText smtpPortInput;
    private CheckBox sslCheckBox;
    private RadioGroup serverChoiceGroup;

    private Button saveButton;
    private Button cancelButton;

    private Contact account;
    private TextWatcher textWatcher;

    /**
     * Set only on the branch for an account without an id; onEvent uses it to decide whether to
     * return RESULT_OK.
     */
    private boolean newAccount; 

    private void bindViews() {
        popServerInput = (EditText) findViewById(R.id.email_account_edit_setting_pop3);
        popPortInput = (EditText) findViewById(R.id.email_account_edit_setting_pop3_port);
        smtpServerInput = (EditText) findViewById(R.id.email_account_edit_setting_smtp);
        smtpPortInput = (EditText) findViewById(R.id.email_account_edit_setting_smtp_port);
        sslCheckBox = (CheckBox) findViewById(R.id.email_account_edit_setting_ssl);
        serverChoiceGroup = (RadioGroup) findViewById(R.id.email_account_edit_setting_choose_server);
        pop3Radio = (RadioButton) findViewById(R.id.email_account_edit_setting_radio_pop3);
        imapRadio = (RadioButton) findViewById(R.id.email_account_edit_setting_radio_imap);

        saveButton = (Button) findViewById(R.id.email_account_edit_setting_save);
        cancelButton = (Button) findViewById(R.id.email_account_edit_setting_cancel);
    }

    private void registerWatchers() {
        // Only the two server name fields are watched, not the ports.
        textWatcher = new ServerSettingWatcher(this);
        popServerInput.addTextChangedListener(textWatcher);
        smtpServerInput.addTextChangedListener(textWatcher);
    }

    private void bindListeners() {
        saveButton.setOnClickListener(new ServerSettingSaveListener(this));
        cancelButton.setOnClickListener(new ServerSettingCancelListener(this));
        serverChoiceGroup.setOnCheckedChangeListener(new ServerChoiceListener(this));
    }

    final void saveSettings() {
        if (validateInput()) {
        	account.receive = popServerInput.getText().toString();
        	account.send = smtpServerInput.getText().toString();
        	// validateInput lets only ports of one to five digits through, so parseInt cannot fail.
        	account.receivePort = Integer.parseInt(popPortInput.getText().toString());
        	account.sendPort = Integer.parseInt(smtpPortInput.getText().toString());
        	// The single checkbox sets SSL for both sending and receiving.
        	account.sendSsl = sslCheckBox.isChecked();
        	account.receiveSsl = sslCheckBox.isChecked();
        	account.type = serverType;
        	// For an address L@D, accountName becomes D, and name and login become L. The first
        	// group is greedy, so with two @ signs the split falls at the last one.
        	account.accountName = account.address.replaceFirst("(.+)@(.+)", "$2");
        	account.name = account.address.replaceFirst("(.+)@(.+)", "$1");
        	account.login = account.address.replaceFirst("(.+)@(.+)", "$1");
        	account.sortOrder = 2;
        	account.sortKey = "0";
            submitAccount();
        }
    }

    private void submitAccount() {
        new SaveAccountTask(this, this).execute(new Contact[] { account });
    }

    private boolean validateInput() {
        // All four checks run even after one fails, so every bad field shows its own error at
        // once.
        boolean valid = true;
        String popIp = popServerInput.getText().toString();
        String popPort = popPortInput.getText().toString();
        String smtpIp = smtpServerInput.getText().toString();
        String smtpPort = smtpPortInput.getText().toString();

        // A host needs one or more dot-terminated labels of 1–63 letters, digits or inner hyphens,
        // then a final label of 2–6 letters, so "pop.host.org" passes but a numeric IP address
        // fails.
        if(!popIp.matches("^([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}$")){
        	popServerInput.setError(getString(R.string.email_server_error));
        	valid = false;
        }
        if(!smtpIp.matches("^([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}$")){
        	smtpServerInput.setError(getString(R.string.email_server_error));
        	valid = false;
        }
        // Only the digit count is checked, so any value from 0 to 99999 is accepted.
        if(!popPort.matches("\\d{1,5}")){
        	popPortInput.setError(getString(R.string.email_server_prot));
        	valid = false;
        }
        if(!smtpPort.matches("\\d{1,5}")){
        	smtpPortInput.setError(getString(R.string.email_server_prot));
        	valid = false;
        }
        
        return valid;
    }

    private void loadAccount() {
        Bundle b = getIntent().getExtras();

        if (b != null) {
                account = (Contact)b.get("Account");
                // An account with an id is reloaded from the store. If it is not found, the account
                // passed in is kept and the fields stay empty.
                if (account.id != null) {
                        Contact savedAccount = AccountManager.findByEmail(account.id);
                        if (savedAccount != null) {
                                account = savedAccount;
                                popServerInput.setText(account.receive);
                                smtpServerInput.setText(account.send);
                                popPortInput.setText(String.valueOf(account.receivePort));
                                smtpPortInput.setText(String.valueOf(account.sendPort));
                                sslCheckBox.setChecked(account.sendSsl);
                                // Type 2 checks the IMAP radio; serverType is copied so a save
                                // keeps the stored type unless the user picks another.
                                imapRadio.setChecked(account.type == 2);
                                serverType = account.type;
                        }
                } else if (account != null) {
				// The domain is whatever follows the first "@"; if there is none, indexOf returns
				// -1 and the whole address is used. For an address L@D the hosts are "pop.D" and
				// "smtp.D".
				int atIndex = account.address.indexOf("@");
				String domain = account.address.substring(atIndex + 1,
                                        account.address.length());
				if (account.receive == null) {
					popServerInput.setText("pop." + domain);
				} else {
					popServerInput.setText(account.receive);
				}
				if (account.send == null) {
					smtpServerInput.setText("smtp." + domain);
				} else {
					smtpServerInput.setText(account.send);
				}
				// A port of zero counts as unset and is replaced by 110 or 25, the standard POP3
				// and SMTP ports.
				if (account.receivePort == 0) {
					popPortInput.setText("110");
				} else {
					popPortInput.setText(String.valueOf(account.receivePort));
				}
				if (account.sendPort == 0) {
					smtpPortInput.setText("25");
				} else {
					smtpPortInput.setText(String.valueOf(account.sendPort));
				}
				// A new account starts with SSL checked and is flagged so that onEvent returns
				// RESULT_OK.
				sslCheckBox.setChecked(true);
				newAccount = true;
                }
        }
    }

    @Override
    public void onEvent(int eventCode, Object data) {
        // Non-null data leaves the screen open; with null data it closes either way, and only a
        // new account sets RESULT_OK.
        if (data == null) {
            if (newAccount) {
                setResult(RESULT_OK);
                finish();
            } else {
                finish();
            }
        }
    }
    
    RadioButton pop3Radio;
    RadioButton imapRadio;
    /**
     * Starts at 1 and changes only when a stored account is loaded or the radio group reports a
     * choice.
     */
    int serverType = 1;

    @Override    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.email_account_edit_setting);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.message_list_title_bar);

        // The views must be bound before the watchers and listeners use them, and the fields are
        // filled last.
        bindViews();
        registerWatchers();
        bindListeners();
        loadAccount();
    }
}
