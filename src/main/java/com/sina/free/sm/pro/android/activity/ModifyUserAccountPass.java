/*
 * Shows the modify_pwd_sinaaddress message as a long toast and closes immediately from onCreate;
 * if onEvent is called, it shows a short success toast and closes.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.free.sm.pro.R;

public class ModifyUserAccountPass extends Activity implements
        MailEventListener {
    @Override
    public void onEvent(int event, Object data) {
        Toast.makeText(this, R.string.update_success, Toast.LENGTH_SHORT).show();
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this,getString(R.string.modify_pwd_sinaaddress),Toast.LENGTH_LONG).show();
        finish();
    }

}
