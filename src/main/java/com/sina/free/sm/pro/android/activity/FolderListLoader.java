/*
 * Specializes ListLoader so that the folder to load comes from the activity of the owning
 * ListLoadTask, looked up through lookupFolderId when it is resolved.
 */
package com.sina.free.sm.pro.android.activity;

import android.content.Intent;

import com.sina.free.sm.pro.support.ListLoader;

class FolderListLoader extends ListLoader {
	
	final ListLoadTask task;

	FolderListLoader(ListLoadTask task, int startIndex, Intent intent) {
		super(startIndex,intent);
		this.task = task;
	}

	@Override
	protected int resolveFolderId() {
		return lookupFolderId(task.activity.folder);
	}

}
