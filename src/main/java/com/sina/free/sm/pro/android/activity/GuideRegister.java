/*
 * First-run guide that lists mail providers and offers login and registration from its options
 * menu. onCreate inflates the layout, fills the list with locale-dependent provider icons and
 * shows a non-cancelable user agreement dialog. Login and registration are started for a result,
 * and any RESULT_OK coming back finishes this screen.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.adapter.MailAccountAdapter;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.model.DialogParams;
import com.sina.free.sm.pro.support.DialogFactory;

public class GuideRegister extends Activity {
    /**
     * Request codes for the login and register screens; onActivityResult does not check which one
     * returned.
     */
    private final int requestLogin = 1;
    private final int requestRegister = 2;
    final int requestOther = 3;
    private ArrayAdapter iconAdapter;
    Integer[] mailProviderIcons;
    private ListView guideList;

    private void showUserAgreement() {
        DialogParams params = new DialogParams();

        params.titleId = R.string.user_agreement_title;
        params.message = R.string.user_agreement_content;
        params.buttonIds = new int[] { R.string.confirm };
        params.cancelable = false;
        params.showPositive = true;
        // Dialog id 11200 is the same one the login screen uses for its agreement dialog.
        DialogFactory.create(11200, this, params).show();
    }

    /**
     * Picks one of two five-icon sets by locale and hands it to MailAccountAdapter; taps on a row
     * go to ProviderItemClickListener with this activity.
     */
    private void setupProviderList() {
        if (AppUtils.isChineseLocale()) {
            mailProviderIcons = new Integer[] { R.drawable.mail_gmail,
                    R.drawable.mail_163, R.drawable.mail_hotmail,
                    R.drawable.mail_qq, R.drawable.mail_others_cn };
        } else {
            mailProviderIcons = new Integer[] { R.drawable.mail_gmail,
                    R.drawable.mail_hotmail, R.drawable.mail_aol,
                    R.drawable.mail_comcast, R.drawable.mail_others_en };
        }

        guideList = (ListView) findViewById(R.id.guide_list);

        iconAdapter = new MailAccountAdapter(this, R.layout.guide_item,
                mailProviderIcons);
        // The value is in pixels, so the list's minimum height does not scale with screen density.
        guideList.setMinimumHeight(480);
        guideList.setAdapter(iconAdapter);
        guideList.setOnItemClickListener(new ProviderItemClickListener(this));
    }

    /**
     * Any successful result, whatever the request code, closes the guide.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Activity.RESULT_OK == resultCode) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);

        setupProviderList();

        showUserAgreement();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.addemailaccountonstartup_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
        case R.id.addemailaccountonstartup_login:
            intent = new Intent("act_free_sina_login");
            startActivityForResult(intent, requestLogin);
            break;
        case R.id.addemailaccountonstartup_register:
            intent = new Intent("act_free_register");
            startActivityForResult(intent, requestRegister);
            break;
        default:
            break;
        }

        return true;
    }
}
