/*
 * Posted by AddAccountTask through runOnUiThread to show the account-exists message as a long
 * toast in the task's caller context.
 */
package com.sina.free.sm.pro.task;

import android.widget.Toast;

import com.sina.free.sm.pro.R;

class LongAccountExistsToast implements Runnable {

    final AddAccountTask task;

    LongAccountExistsToast(AddAccountTask addAccountTask) {
        this.task = addAccountTask;
    }

    @Override
    public void run() {
        Toast.makeText(task.callerContext, R.string.email_account_exists, Toast.LENGTH_LONG).show();
    }

}
