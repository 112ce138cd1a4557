/*
 * Lists the accounts from AccountManager. A long press opens a context menu to view or delete the
 * pressed account, and the options menu opens the add-account and global-settings screens.
 * Deleting shows a confirmation whose listener is given this activity, and runDeleteTask removes
 * selectedAccount. The delete and update tasks report to onEvent, which reloads the list and,
 * after a delete, makes the first account default if none is left.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.adapter.EmailAccountAdapter;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.DialogParams;
import com.sina.free.sm.pro.task.DeleteAccountTask;
import com.sina.free.sm.pro.task.UpdateAccountTask;
import com.sina.free.sm.pro.support.DialogFactory;

import java.util.Iterator;
import java.util.List;

/**
 *邮箱账户列表
 */
public class EmailAccountList extends ListActivity implements MailEventListener {
    /**
     * Set in onCreateContextMenu from the long-pressed row; the context item handler and
     * runDeleteTask read it.
     */
    private Contact selectedAccount;
    private Credentials accountHolder;

    private List accounts;
    private EmailAccountAdapter adapter;

    private void loadAccounts() {
        // Each load fetches a fresh list and builds a new adapter, so row positions always index
        // the current list.
        accounts = AccountManager.listAccounts();
        adapter = new EmailAccountAdapter(this, R.layout.email_account_item, accounts);
        setListAdapter(adapter);
    }

    private void confirmDelete(Contact accountToDelete) {
        // The account is not put into the params; the delete acts on selectedAccount, which was
        // set when the menu opened.
        DialogParams p = new DialogParams();
        p.showPositive = true;
        p.showNeutral = true;
        p.iconId = R.drawable.ic_alert;
        p.titleId = R.string.delete_email_account_title;
        p.message = R.string.delete_email_account_message;
        p.buttonIds = new int[]{R.string.confirm, R.string.cancel};
        p.cancelable = true;

        p.callback = new ListDeleteConfirmListener(this);

        DialogFactory.create(11200, this, p).show();
    }

    private void openAddAccount() {
        startActivity(new Intent("act_free_sina_add_account_edit"));
    }

    private boolean hasDefaultAccount() {
        // True when at least one account has its default flag set; an empty list gives false.
        int defaultCount = 0;
        Iterator it = accounts.iterator();
        while (it.hasNext()) {
            Contact account = (Contact) it.next();
            if (account.defaultSet) {
                ++defaultCount;
            }
        }

        return defaultCount != 0;
    }

    protected void runDeleteTask() {
        new DeleteAccountTask(this, this).execute(new Contact[] { selectedAccount });
    }
    
    @Override
    public void onEvent(int eventCode, Object data) {
        switch (eventCode) {
            case 2200:
                loadAccounts();
                break;
            case 1700:
                loadAccounts();
                // After a delete that leaves no default account, the first account is made default
                // and saved through UpdateAccountTask.
                if (!hasDefaultAccount() && accounts.size() > 0) {
                    // The first account in the order returned by listAccounts becomes the default.
                    Contact anAccount = (Contact) accounts.get(0);
                    anAccount.defaultSet = true;
                    setDefaultAccount(anAccount);
                }
                break;
            default:
                break;
        }
    }

    public void setDefaultAccount(Contact anAccount) {
        new UpdateAccountTask(this, this).execute(new Contact[] { anAccount });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The item ids are the string resource ids used as titles in onCreateContextMenu.
        if (R.string.delete == id) {
            confirmDelete(selectedAccount);
        } else if (R.string.view == id) {
            Intent i = new Intent("act_free_sina_account_edit");
            // The account is passed under the "Account" key that EmailAccountEdit reads in
            // loadAccount.
            i.putExtra("Account", selectedAccount);
            startActivity(i);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.email_accounts);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.message_list_title_bar);

        TextView header = (TextView) findViewById(R.id.message_list_title_bar_text);
        header.setText(R.string.menu_manage);

        accountHolder = SessionManager.getAccount();
        loadAccounts();

        getListView().setOnCreateContextMenuListener(this);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu info gives the long-pressed position in the list adapter, which maps straight
        // into accounts.
        selectedAccount = (Contact) accounts.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        menu.add(Menu.NONE, R.string.view, Menu.NONE, R.string.view);
        menu.add(Menu.NONE, R.string.delete, Menu.NONE, R.string.delete);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.email_account_list, menu);
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        	// Only the processing id yields a progress dialog; any other id returns null.
        	case R.string.processing: {
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setTitle(getString(R.string.sync));
                ((ProgressDialog) dialog).setMessage(getString(R.string.processing));
                break;
            }
            default: {
                break;
            }
        }

        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == R.id.email_account_list_add_email_account) {
            openAddAccount();
        } else if (index == R.id.email_account_list_setting) {
            startActivity(new Intent("act_free_sina_global_setting"));
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAccounts();
        // Unlike onEvent, the default flag is set only in memory here and no update task saves it;
        // the adapter refresh just shows it.
        if (!hasDefaultAccount() && accounts.size() > 0) {
            Contact anAccount = (Contact) accounts.get(0);
            anAccount.defaultSet = true;
        }
        adapter.notifyDataSetChanged();
    }
}
