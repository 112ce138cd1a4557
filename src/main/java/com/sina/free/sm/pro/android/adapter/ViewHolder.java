/*
 * Cache of one message row's child views, stored as the row tag by MessageListAdapter so that a
 * recycled row skips the findViewById lookups.
 */
package com.sina.free.sm.pro.android.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the views of one message list row.
 */
class ViewHolder {

	CheckBox selectBox;

	LinearLayout checkLayout;

	LinearLayout checkMarkLayout;

	CheckBox attachBox;

	TextView fromView;

	TextView subjectView;

	TextView tagView;

	TextView dateView;

	ImageView attachIcon;

	ImageView mailStateIcon;

	RelativeLayout listItemLayout;
}
