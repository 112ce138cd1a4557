/*
 * Moves mails to trash in the background under event code 1400, without needing a network. The
 * caller passes a map from a mail list to a folder id, and each moved mail records that id as its
 * original folder.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.NotificationHelper;
import com.sina.free.sm.pro.model.MailItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 删除邮件的ansyc任务类
 * 
 */
public class MoveToTrashTask extends BaseTask {

	public MoveToTrashTask(MailEventListener mailEventListener, Context context) {
		super(mailEventListener, context, R.string.moveToTrash);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void runInBackground(Object[] params) {
		Map<List<MailItem>, Integer>[] argsArray = (Map<List<MailItem>, Integer>[]) params;
		moveEntries(argsArray);
	}

	/**
	 * 删除邮件逻辑
	 * 
	 * @param argsArray
	 */
	@SuppressWarnings("unchecked")
	protected void moveEntries(Map<List<MailItem>, Integer>... argsArray) {
		List<MailItem> mailList = null;
		Integer newFolderId = null;
		// If the map has several entries, the last one iterated wins.
		for (Map.Entry<List<MailItem>, Integer> entry : argsArray[0].entrySet()) {
			mailList = entry.getKey();
			newFolderId = entry.getValue();
		}

		List<MailItem> mailItems = new ArrayList<MailItem>();
		for (int i = 0; i < mailList.size(); i++) { // 依次处理每个邮件对象,设置folder
			MailItem mailItem = mailList.get(i);
			// Only starred items are moved. Folder id 5, 6 or 7 is replaced by 0, and the
			// replacement sticks for later items: with id 6, every moved item records 0.
			if (mailItem.starred) {
				if (newFolderId == 5 || newFolderId == 6
						|| newFolderId == 7) { // 设置相应的folder
					newFolderId = 0;
				}
				mailItem.originalFolder = newFolderId;
				mailItems.add(mailItem);
				// The starred flag is cleared and the mail's new-mail notification is removed
				// before the batch goes to MailDataFacade.
				mailItem.starred = false;
				NotificationHelper.removeNewMail(mailItem.mailId);
			}
		}
		MailDataFacade.moveToTrash(mailItems);
	}
	
	@Override
	protected int getEventCode() {
		return 1400;
	}
	

	@Override
	protected boolean needsNetwork() {
		return false;
	}
}
