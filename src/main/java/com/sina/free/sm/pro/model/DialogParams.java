/*
 * Option bag for building a dialog: callback, buttons, items or adapter, message or custom view.
 * Resource id fields start at -1 and cancelable at false; the rest keep Java defaults.
 */
package com.sina.free.sm.pro.model;

import android.view.View;
import android.widget.ListAdapter;

import com.sina.free.sm.pro.support.ActionCallback;

public class DialogParams
{

    public ActionCallback callback;
    public CharSequence items[];
    public boolean showNeutral;
    public boolean showPositive;
    public boolean showNegative;
    public int buttonIds[];
    public int themeId = -1;

    public int choicesId = -1;
    public int iconId = -1;
    public int titleId = -1;
    public int itemsId = -1;
    public ListAdapter adapter;
    public boolean cancelable = false;
    public boolean showList;
    public Object message = null;
    public boolean showCustomView;
    public View customView;
   
}
