/*
 * Login screen that validates the username and password, runs LoginAccountTask, and on its success
 * event 1100 marks the session online, opens the inbox, syncs the profile, starts AccountCheckTask
 * and closes. onCreate looks up the views before bindListeners, setupEmailSuffixes and
 * setupAgreementText, which all use them. The screen also styles the agreement line as a tappable
 * link, offers a show-password toggle, hides the keyboard when the background is tapped, and has a
 * feedback menu item.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.DialogParams;
import com.sina.free.sm.pro.task.AccountCheckTask;
import com.sina.free.sm.pro.task.LoginAccountTask;
import com.sina.free.sm.pro.support.DialogFactory;
import com.sina.free.sm.pro.support.Logger;

public class Login extends Activity implements MailEventListener {
    AutoCompleteTextView usernameInput;
    EditText passwordInput;

    private CheckBox showPasswordCheck;
    private ImageView loginButton;

    private TextWatcher emailSuffixWatcher;
    private TextView agreementText;
    private LinearLayout parentLayout;

    String[] emailSuffixes = null;

    /**
     * The suffix watcher receives an initially empty dropdown adapter and the two suffixes, and is
     * attached to the username field.
     */
    private void setupEmailSuffixes() {
        String[] suffixes = new String[] { "@mailbox.example", "@mailbox-cn.example" };
        emailSuffixes = new String[suffixes.length];
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, new String[] {});
        emailSuffixWatcher = new EmailSuffixWatcher(this, adapter, suffixes);
        usernameInput.addTextChangedListener(emailSuffixWatcher);
    }

    private void submitLogin(Credentials credentials) {
        LoginAccountTask task = new LoginAccountTask(this, this);
        task.execute(new Credentials[] { credentials });
    }

    /**
     * Builds the line as prefix text plus terms text: the prefix is gray, and the terms are black,
     * underlined and clickable through AgreementURLSpan. Example: a 10-character prefix in a
     * 25-character line gives the gray span over 0 to 10 and the others over 10 to 25.
     */
    private void setupAgreementText() {

        agreementText.setText(
                getResources().getString(R.string.login_mean_confirm)
                        + getResources().getString(R.string.sina_service_item));
        // LinkMovementMethod is what passes taps on the text to the clickable span.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        int textLength = agreementText.getText().length();
        int prefixLength = getResources().getString(
                R.string.login_mean_confirm).length();
        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(
                agreementText.getText());

        stylesBuilder.setSpan(new AgreementURLSpan(this), prefixLength,
                textLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementText.setText(stylesBuilder);

        // With a movement method set, TextView keeps its text as a Spannable, which is what lets
        // this cast and the in-place setSpan calls work.
        Spannable text = (Spannable) agreementText.getText();
        text.setSpan(new ForegroundColorSpan(Color.GRAY), 0, prefixLength,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.BLACK), prefixLength,
                textLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new UnderlineSpan(), prefixLength, textLength,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Checks both fields before returning, so both errors can show at once. The username is
     * trimmed, so spaces alone fail; the password is not, so spaces alone pass.
     */
    private boolean validateInputs() {
        boolean userNameValid = true;
        String username = usernameInput.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            usernameInput
                    .setError(getString(R.string.login_user_name_input_notice));
            userNameValid = false;
        }
        boolean passwordValid = true;
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordInput
                    .setError(getString(R.string.register_password_input_notice));
            passwordValid = false;
        }
        return userNameValid && passwordValid;
    }

    /**
     * Sends the username untrimmed, even though validation checked the trimmed form, with mode
     * "1".
     */
    final void attemptLogin() {
        if (validateInputs()) {
            String username = usernameInput.getText().toString();
            String password = passwordInput.getText().toString();
            Credentials credentials = new Credentials();
            credentials.secret = password;
            credentials.loginName = username;
            credentials.mode = "1";
            submitLogin(credentials);
        }
    }

    final void showUserAgreement() {
        DialogParams params = new DialogParams();
        params.titleId = R.string.user_agreement_title;
        params.message = R.string.user_agreement_content;
        params.buttonIds = new int[] { R.string.confirm };
        params.cancelable = false;
        params.showPositive = true;
        DialogFactory.create(11200, this, params)
                .show();
    }

    private void bindListeners() {
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        showPasswordCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    passwordInput
                            .setTransformationMethod(new HideReturnsTransformationMethod());
                } else {
                    passwordInput
                            .setTransformationMethod(new PasswordTransformationMethod());
                }
            };
        });
    }

    private void fetchServerInfo() {
        new AccountCheckTask(this, this).execute(new Void[0]);
    }

    /**
     * Opens the feedback page inside MyWebView, passing the address in the "url" extra it reads.
     */
    private void openFeedback() {
        Intent intent = new Intent(this, MyWebView.class);
        intent.putExtra(
                "url",
                "http://mail.provider.example/pushmail/feedback.html ");
        startActivity(intent);
    }

    /**
     * Event 1100 is the login success. setResult comes before finish so a caller such as the guide
     * screen receives RESULT_OK. A profile sync failure is only logged and does not stop the inbox
     * from opening.
     */
    @Override
    public void onEvent(int event, Object data) {
        switch (event) {
        case 1100:
            SessionManager.setOnline(true);
            if (AppUtils.isRunning()) {
                AppUtils.stopApp();
            }
            setResult(Activity.RESULT_OK, new Intent());
            startActivity(new Intent("act_free_sina_list_inbox"));
            try {
                ProfileHelper.syncProfile();
            } catch (Exception e) {
                Logger.debugError("ExampleApp", "fetchConfig error", e);
            }

            fetchServerInfo();
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        usernameInput = (AutoCompleteTextView) findViewById(R.id.login_edittext_username);
        passwordInput = (EditText) findViewById(R.id.login_edittext_password);
        showPasswordCheck = (CheckBox) findViewById(R.id.login_showpas);
        loginButton = (ImageView) findViewById(R.id.login_button_login);
        agreementText = (TextView) findViewById(R.id.sign_in_agreement);
        bindListeners();
        setupEmailSuffixes();
        setupAgreementText();
        parentLayout = (LinearLayout) findViewById(R.id.login_parent_bg);
        // Tapping the background hides the soft keyboard, using the username field's window token.
        parentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);

            }
        });

    }

    /**
     * Adds a single feedback item with id Menu.FIRST.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem feedbackItem = menu
                .add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.user_feedback);
        feedbackItem.setIcon(R.drawable.ic_menu_feedback);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
        case Menu.FIRST:
            openFeedback();
            break;
        default:
            // Returns false for any item other than feedback, leaving it to the default handling.
            ret = false;
            break;
        }

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
