/*
 * Edits a stored mail account's display name, user name, password and default flag. onCreate binds
 * the views, attaches one shared text watcher to the four inputs, wires save, delete and cancel to
 * listener classes built with this activity, and then loads the account from the "Account" extra,
 * reloading it from AccountManager when it has an id. Saving runs validateInput, which writes
 * changed fields into the account, and then UpdateAccountTask. Deleting first asks for
 * confirmation and then runs DeleteAccountTask. Both tasks report to onEvent, which shows a toast
 * for the known codes and closes the screen.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.DialogParams;
import com.sina.free.sm.pro.task.DeleteAccountTask;
import com.sina.free.sm.pro.task.UpdateAccountTask;
import com.sina.free.sm.pro.support.DialogFactory;

/**
 * 编辑邮箱账户
 */
public class EmailAccountEdit extends Activity implements MailEventListener {
    private EditText accountNameInput;
    private EditText yourNameInput;
    private EditText addressInput;
    private EditText passwordInput;
    private CheckBox defaultCheckBox;
    private TextView defaultLabel;
    private Button saveButton;
    private Button deleteButton;
    private Button cancelButton;

    /**
     * After loadAccount this holds the clone of the stored account when one was found, otherwise
     * the object from the intent; validateInput writes into it directly.
     */
    private Contact account;
    private TextWatcher textWatcher;

    private String nameBeforeDot(String accountName) {
        // Returns the text before the first dot; with no dot indexOf gives -1 and substring
        // throws, so the caller checks contains first.
        return accountName.substring(0, accountName.indexOf("."));
    }

    private void bindViews() {
        accountNameInput = (EditText) findViewById(R.id.email_account_edit_account_name);
        yourNameInput = (EditText) findViewById(R.id.email_account_edit_you_name);
        addressInput = (EditText) findViewById(R.id.email_account_edit_address);
        passwordInput = (EditText) findViewById(R.id.email_account_edit_password);
        defaultCheckBox = (CheckBox) findViewById(R.id.email_account_edit_set_default);
        defaultLabel = (TextView) findViewById(R.id.email_account_edit_default);

        saveButton = (Button) findViewById(R.id.email_account_edit_save);
        deleteButton = (Button) findViewById(R.id.email_account_edit_delete);
        cancelButton = (Button) findViewById(R.id.email_account_edit_cancel);
    }

    private void bindListeners() {
        saveButton.setOnClickListener(new EmailAccountSaveClickListener(this));
        deleteButton.setOnClickListener(new EmailAccountDeleteClickListener(this));
        cancelButton.setOnClickListener(new EditCancelClickListener(this));
    }

    final void confirmDelete() {
        // Builds a dialog with confirm and cancel buttons under id 11200; the choice goes to a
        // callback built with this activity.
        DialogParams p = new DialogParams();
        p.showPositive = true;
        p.showNeutral = true;
        p.iconId = R.drawable.ic_alert;
        p.titleId = R.string.delete_email_account_title;
        p.message = R.string.delete_email_account_message;
        p.buttonIds = new int[]{R.string.confirm, R.string.cancel};
        p.cancelable = true;

        p.callback = new EditDeleteConfirmListener(this);

        DialogFactory.create(11200, this, p).show();
    }

    final void deleteAccount() {
        // This activity is both context and listener, so a successful delete comes back through
        // onEvent with code 1700.
        new DeleteAccountTask(this, this).execute(new Contact[] { account });
    }

    private void registerWatchers() {
        textWatcher = new AccountTextWatcher(this);
        accountNameInput.addTextChangedListener(textWatcher);
        yourNameInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        addressInput.addTextChangedListener(textWatcher);
    }

    final void saveChanges() {
        // validateInput has already written accountName, name and password into account, even when it
        // returns false.
        if (validateInput()) {
            // The default flag is copied only once validation has passed.
            account.defaultSet = defaultCheckBox.isChecked();
            updateAccount();
        }
    }

    private void updateAccount() {
        new UpdateAccountTask(this, this).execute(new Contact[] { account });
    }

    private boolean validateInput() {
        boolean validation = true;
        boolean changed = false;
        boolean edited;

        // The raw text is trimmed only for the blank test, so it is stored untrimmed: " Work "
        // keeps its spaces.
        String accountName = accountNameInput.getText().toString();
        String yourName = yourNameInput.getText().toString();
        String password = passwordInput.getText().toString();
        boolean defaultSet = defaultCheckBox.isChecked();

        boolean nicknameChanged = false;
        boolean usernameChanged = false;
        boolean passwordChanged = false;
        boolean defaultChanged = false;

        // A blank name, or one equal to the stored accountName, leaves account.accountName unchanged.
        if (accountName.trim().length() > 0 && !account.accountName.equals(accountName)) {
            account.accountName = accountNameInput.getText().toString();
            nicknameChanged = true;
        }

        if (yourName.trim().length() > 0 && !account.name.equals(yourName)) {
            account.name = yourNameInput.getText().toString();
            usernameChanged = true;
        }

        // An empty or one-character field skips the password check. Lengths 2–5 raise an error,
        // and 6 or more are stored in account.password.
        if (passwordInput.length() > 1) {
            // For example, "abc" has length 3 and is refused with a field error, while "secret1"
            // has length 7 and is stored.
            if (passwordInput.length() < 6) {
                passwordInput.setError(getString(R.string.account_require_name));
                validation = false;
                changed = false;
            } else {
                account.password = passwordInput.getText().toString();
                changed = true;
                passwordChanged = true;
            }
        }

        // The flag is compared with the value the account had when loaded.
        defaultChanged = account.defaultSet != defaultSet;

        edited = changed || passwordChanged || defaultChanged || usernameChanged || nicknameChanged;
        // Nothing edited: just close; any edit lets the save go ahead unless a field was refused
        if (!edited) {
            // When nothing changed, the screen is closed and false is returned, so saveChanges
            // starts no update. When a field was refused, validation is already false and the
            // screen stays open showing the error.
            if (validation) {
                validation = false;
                finish();
            }
        }

        return validation;
    }

    private void loadAccount() {
        Bundle b = getIntent().getExtras();
        // Without extras no field is filled and account is left unset.
        if (b != null) {
            account = (Contact) b.get("Account");
            // The stored copy is looked up by the id, which findByEmail treats as the email.
            if (account.id != null) {
                Contact savedAccount = AccountManager.findByEmail(account.id);
                try {
                    if (savedAccount != null) {
                        account = (Contact) savedAccount.clone();
                    }
                } catch (CloneNotSupportedException e) {
                    // If cloning fails, the trace is printed and the account from the intent is
                    // kept.
                    e.printStackTrace();
                }

                if (account != null) {
                    addressInput.setText(account.address);
                    // Cuts the account name down to its first dot-separated part. For example,
                    // "mail.sina.com" becomes "mail.sina", and then "mail" after nameBeforeDot.
                    String accountName = account.accountName.replaceFirst("(.+)(\\.).+|\\.+", "$1");
                    if (accountName.contains(".")) {
                        accountName = nameBeforeDot(accountName);
                    }
                    accountNameInput.setText(accountName);
                    yourNameInput.setText(account.name);
                    defaultCheckBox.setChecked(account.defaultSet);
                    String company = account.note;
                    // The default account hides both the checkbox and its label, so it cannot be
                    // unset on this screen.
                    if (account.defaultSet) {
                        defaultCheckBox.setVisibility(View.GONE);
                        defaultLabel.setVisibility(View.GONE);
                    }
                    // For hosted addresses the address, name, user name and password inputs and
                    // the delete button are disabled and unfocusable, leaving save, cancel and any
                    // visible default checkbox.
                    if (AccountManager.isHostedAddress(account.address)) {
                        addressInput.setEnabled(false);
                        addressInput.setFocusable(false);
                        accountNameInput.setEnabled(false);
                        accountNameInput.setFocusable(false);
                        yourNameInput.setEnabled(false);
                        yourNameInput.setFocusable(false);
                        passwordInput.setEnabled(false);
                        passwordInput.setFocusable(false);
                        deleteButton.setEnabled(false);
                        deleteButton.setFocusable(false);
                    }
                }
            }
        }
    }

    @Override
    public void onEvent(int eventCode, Object data) {
        // 2200 reports an update and 1700 a delete; any other code shows no toast, but the screen
        // still closes.
        switch (eventCode) {
            case 2200:
                Toast.makeText(this, R.string.update_success, Toast.LENGTH_SHORT).show();
                break;
            case 1700:
                Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.email_account_edit);
        // The custom title layout can only be set after setContentView, once the feature was
        // requested before it.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.message_list_title_bar);

        // The watchers are registered before loadAccount, so the setText calls made while loading
        // also reach AccountTextWatcher.
        bindViews();
        registerWatchers();
        bindListeners();
        loadAccount();
    }
}
