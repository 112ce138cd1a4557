/*
 * Manages one filter list of addresses: the black list when the Filter extra is 1, the white list
 * otherwise. Entries load from MailDataFacade into a ListView. New addresses go through an empty
 * check and a duplicate check before AddFilterTask stores them. Deletions go through
 * DeleteFilterTask. Events 2500 and 2600 report that a task finished; each shows a toast and
 * reloads the list from storage.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.adapter.FilterAddressAdapter;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.task.AddFilterTask;
import com.sina.free.sm.pro.task.DeleteFilterTask;

import java.util.List;

/**
 * Allows user to manipulate white list and black list
 */
public class AddFilter extends Activity implements MailEventListener {
	private TextView titleView;

	private EditText addressField;

	private Button addButton;

	private ListView listView;

	/**
	 * Stays 0 when the intent has no extras, so type 0 is loaded with no title set. When extras
	 * exist but lack Filter it becomes -1, the white-list title shows, and nothing is loaded.
	 */
	private int filterType;

	/**
	 * Holds the last query result. It is replaced, not updated, on every reload.
	 */
	private List filters;

	private TextWatcher watcher;

	private void addWatcher() {
		watcher = new AddressTextWatcher(this);

		addressField.addTextChangedListener(watcher);
	}

	private void bindListeners() {
		addButton.setOnClickListener(new AddFilterClickListener(this));
	}

	private void runAddFilter(MailDraft filter) {
		new AddFilterTask(this, this).execute(new MailDraft[] { filter });
	}

	/**
	 * Add a filter address
	 */
	final void onAddClicked() {
		if (isValidAddress()) {
			// An empty field gets a toast, not a field error, and no task runs.
			if (addressField.getText().toString().length() == 0) {
				Toast.makeText(this, R.string.filter_address_not_empty,
						Toast.LENGTH_SHORT).show();
			}

			else if (isNotDuplicate()) {
				MailDraft filter = new MailDraft();
				// The address is stored as typed, not trimmed. It is the same text that
				// isNotDuplicate passed to countFilters.
				filter.address = addressField.getText().toString();
				filter.type = filterType;

				runAddFilter(filter);
			}

			else {
				Toast.makeText(this, R.string.add_filter_exist,
						Toast.LENGTH_SHORT).show();
			}
		}

		else {
			addressField
					.setError(getString(R.string.account_format_error));
		}
	}

	/**
	 * Check the address to add whether it's duplicated
	 * 
	 * @return True if not duplicated
	 */
	private boolean isNotDuplicate() {
		int count = MailDataFacade.countFilters(addressField
				.getText().toString(), filterType);

		// A count of one or more for this address and type means the address already exists.
		return count <= 0;
	}

	/**
	 * Every address is currently accepted
	 * 
	 * @return Always true
	 */
	private boolean isValidAddress() {
		return true;
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.add_filter_title_text);
		addressField = (EditText) findViewById(R.id.add_filter_input_address);
		addButton = (Button) findViewById(R.id.add_filter_btn_add);
		listView = (ListView) findViewById(R.id.add_filter_list_list);
	}

	/**
	 * Runs on creation and after each add or delete. It builds a new adapter each time and hides
	 * the list when it has no entries.
	 */
	private void loadFilters() {
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();

		if (extra != null) {
			filterType = intent.getIntExtra("Filter", -1);

			if (filterType == 1) {
				setTitle(R.string.black_list);

				titleView.setText(R.string.black_list);
			}

			else {
				setTitle(R.string.white_list);

				titleView.setText(R.string.white_list);
			}
		}

		if (filterType != -1) {
			filters = MailDataFacade.queryFilters(filterType);

			FilterAddressAdapter adapter = new FilterAddressAdapter(this,
					R.layout.add_filter_item, filters);

			listView.setAdapter(adapter);

			listView.setVisibility(filters.size() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onEvent(int what, Object extra) {
		switch (what) {
		case 2500:
			// The field is cleared only after a successful add, so the typed text stays after a
			// failure.
			addressField.setText("");

			Toast.makeText(this, R.string.add_success, Toast.LENGTH_SHORT)
					.show();

			loadFilters();
			break;
		case 2600:
			Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT)
					.show();

			loadFilters();
			break;
		}
	}

	/**
	 * Delete the filter address
	 * 
	 * @param address
	 *            The address to delete
	 */
	public void deleteFilter(MailDraft address) {
		new DeleteFilterTask(this, this).execute(new MailDraft[] { address });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.add_filter);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.message_list_title_bar);

		// Views must be bound before the watcher and listeners are attached to them.
		bindViews();
		addWatcher();
		bindListeners();
		loadFilters();
	}

}
