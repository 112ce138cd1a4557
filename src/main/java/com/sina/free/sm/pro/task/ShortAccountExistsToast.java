/*
 * Posted by SaveAccountTask through runOnUiThread to show the account-exists message as a short
 * toast in the task's caller context.
 */
package com.sina.free.sm.pro.task;

import android.widget.Toast;

import com.sina.free.sm.pro.R;

class ShortAccountExistsToast implements Runnable {

    final SaveAccountTask task;

    ShortAccountExistsToast(SaveAccountTask saveAccountTask) {
        this.task = saveAccountTask;
    }

    @Override
    public void run() {
        Toast.makeText(task.callerContext, R.string.email_account_exists, Toast.LENGTH_SHORT).show();
    }

}
