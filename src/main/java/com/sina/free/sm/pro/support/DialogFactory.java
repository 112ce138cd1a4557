package com.sina.free.sm.pro.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.model.DialogParams;

/**
 * All state here is static. Each create call replaces context and currentMessage, and the click
 * listeners read currentMessage when clicked, so callbacks see the params of the most recently
 * created dialog.
 */
public class DialogFactory
{
	/**
	 * Index chosen in the last dialog; -1 means none. Every create call resets it.
	 */
	public static int selectedChoice = -1;
	
	static DialogParams currentMessage;
	/**
	 * Checked radio position carried over between dialogs. RadioClickListener updates it.
	 */
	static int selectedItem;
	private static Context context;
	private final static AccountProvider pool = AccountProvider.getInstance();
	
	/**
	 * 11100 builds a progress dialog, 11200 an alert and 11300 a custom dialog. Any other type
	 * gives a plain empty Dialog.
	 */
	public static Dialog create(int type, Context _context_, DialogParams msg)
	{
		selectedChoice = -1;
		context = _context_;
		currentMessage = msg;
		switch (type)
		{
			case 11100:
				return createProgressDialog();
			case 11200:
				return createAlertDialog();
			case 11300:
				return createCustomDialog();
			default:
				return new Dialog(context);
		}
	}

	private static Dialog createAlertDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (currentMessage.iconId != -1)
			builder.setIcon(currentMessage.iconId);
		if (currentMessage.titleId != -1)
			builder.setTitle(currentMessage.titleId);
		
		// Button labels come from buttonIds: index 0 is positive, 1 neutral, 2 negative. If
		// none are given, all three default to R.string.gone.
		if ((currentMessage.showNegative ||
		   currentMessage.showNeutral ||
		   currentMessage.showPositive) &&
		   currentMessage.buttonIds == null)
			currentMessage.buttonIds =
			new int[] { R.string.gone, R.string.gone, R.string.gone, };
		// message may be a String or a string resource id. Any other type leaves the dialog without a
		// message.
		if (currentMessage.message != null &&
		   currentMessage.message instanceof String)
		{
			String message = (String)currentMessage.message;
			builder.setMessage(message);
		}
		else if (currentMessage.message != null &&
		   currentMessage.message instanceof Integer)
		{
			int messageId = (Integer)currentMessage.message;
			builder.setMessage(messageId);
		}
		// List content is added only when showList is set. adapter takes precedence over items,
		// and items over choicesId. message is cleared once a list is set.
		if (currentMessage.showList)
		{
			if (currentMessage.adapter != null)
			{
				builder.setSingleChoiceItems(
							currentMessage.adapter, 0, 
							new ChoiceClickListener());
				currentMessage.message = null;
			}
			else if (currentMessage.items != null)
			{
				builder.setSingleChoiceItems(
							currentMessage.items, 0, new ListClickListener());
				currentMessage.message = null;
			}
			else if (currentMessage.choicesId != -1)
			{
				builder.setSingleChoiceItems(
							currentMessage.choicesId, selectedItem, 
							new RadioClickListener());
				currentMessage.message = null;
			}
			if (currentMessage.itemsId != -1)
				builder.setItems(
						currentMessage.itemsId, new ItemClickListener());
		}
		if (currentMessage.showNegative)
			builder.setNegativeButton(
						currentMessage.buttonIds[2], 
						new NegativeClickListener());
		if (currentMessage.showNeutral)
			builder.setNeutralButton(
						currentMessage.buttonIds[1], 
							new NeutralClickListener());
		if (currentMessage.showPositive)
			builder.setPositiveButton(
						currentMessage.buttonIds[0], 
							new PositiveClickListener());
		builder.setCancelable(currentMessage.cancelable);
		return builder.create();
	}
	

	private static Dialog createCustomDialog()
	{	
		Dialog dialog = null;
		// themeId is passed as the Dialog theme when it is not -1.
		if (currentMessage.themeId != -1)
			dialog = new Dialog(context, currentMessage.themeId);
		else dialog = new Dialog(context);
		
		if (currentMessage.titleId != -1)
			dialog.setTitle(currentMessage.titleId);
		// customView is installed only when showCustomView is true.
		if (currentMessage.showCustomView)
			dialog.setContentView(currentMessage.customView);
		dialog.setCancelable(currentMessage.cancelable);
		
		return dialog;
	}
	
	private static Dialog createProgressDialog()
	{
		ProgressDialog dialog = new ProgressDialog(context);
		
		if (currentMessage.titleId != -1)
			dialog.setTitle(currentMessage.titleId);
		if (currentMessage.message != null &&
		   currentMessage.message instanceof String)
		{
			String message = (String)currentMessage.message;
			dialog.setMessage(message);
		}
		else if (currentMessage.message != null &&
		   currentMessage.message instanceof Integer)
		{
			int messageId = (Integer)currentMessage.message;
			dialog.setMessage(context.getString(messageId));
		}
		dialog.setCancelable(currentMessage.cancelable);
		
		return dialog;
	}
}
