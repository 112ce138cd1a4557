/*
 * Lets the user choose channel subscriptions. LoadChannelsTask fetches the channels, and event
 * 2300 delivers the list to an adapter. Tapping an item flips its subscribed flag in place, and OK
 * sends the whole list to SubscribeTask; event 2400 confirms and closes the screen. A handler is
 * registered under "ChannelSelect" in HandlerRegistry for the activity's lifetime and removed in
 * onDestroy.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.adapter.ChannelAdapter;
import com.sina.free.sm.pro.model.Attachment;
import com.sina.free.sm.pro.support.HandlerRegistry;
import com.sina.free.sm.pro.task.LoadChannelsTask;
import com.sina.free.sm.pro.task.SubscribeTask;

import java.util.List;

/**
 * Lets the user choose the channels to subscribe to
 */
public class ChannelSelect extends ListActivity implements MailEventListener {
	private TextView titleView;
	private Button okButton;
	private Button cancelButton;
	private ChannelAdapter adapter;

	/**
	 * The same list object backs the adapter and is sent by saveSubscription, so the toggles made
	 * in onListItemClick are what gets saved.
	 */
	private List channels;

	private Handler handler = new ChannelSelectHandler(this);

	private void setupAdapter() {
		adapter = new ChannelAdapter(this, R.layout.channel_item, channels);
		setListAdapter(adapter);
	}

	private void loadChannels() {
		new LoadChannelsTask(this, this).execute(new Void[0]);

	}

	private void bindViews() {
		okButton = (Button) findViewById(R.id.channel_select_ok);
		cancelButton = (Button) findViewById(R.id.channel_select_cancel);
		titleView = (TextView) findViewById(R.id.message_list_title_bar_text);

		titleView.setText(R.string.email_information_subscription);

		// Listeners are attached here, right after the buttons are found.
		bindListeners();
	}

	private void bindListeners() {
		okButton.setOnClickListener(new ChannelSaveClickListener(this));
		cancelButton.setOnClickListener(new ChannelCloseClickListener(this));
	}

	final void saveSubscription() {
		new SubscribeTask(this, this).execute(new List[] { channels });
	}

	public void showLoadFailed() {
		Toast.makeText(this, R.string.load_channel_failed, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onEvent(int what, Object pkg) {
		switch (what) {
			case 2300:
				// A payload that is not a List is ignored. An empty list shows a toast and returns
				// without setting an adapter.
				if ((pkg != null) && (pkg instanceof List)) {
					channels = (List) pkg;
	
					if (channels.size() ==0) {
						Toast.makeText(this, R.string.no_channel,Toast.LENGTH_SHORT).show();
						return;
					}
	
					setupAdapter();
				}
				break;
			case 2400:
				Toast.makeText(this, R.string.subscription_set_success, Toast.LENGTH_SHORT).show();
			
				finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.channelselect);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.message_list_title_bar);

		// Registered before loading starts, and removed under the same key in onDestroy.
		HandlerRegistry.register("ChannelSelect", handler);

		bindViews();
		loadChannels();
	}

	@Override
	protected void onDestroy() {
		HandlerRegistry.unregister("ChannelSelect");
		super.onDestroy();
	}

	/**
	 * Toggles the selection of the clicked channel
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Adapter items are cast to Attachment. The flag is flipped directly on the shared item.
		Attachment item = (Attachment) adapter.getItem(position);
		item.subscribed = !item.subscribed;

		super.onListItemClick(l, v, position, id);
	}
}
