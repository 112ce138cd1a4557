/*
 * Loads one page of messages from MailDataFacade and reports whether more remain. The Intent's
 * action picks the query (by folder, marked, system info, sort rule or status), and its extras
 * supply the folder, rule, tag and status. Each page starts at the constructor's offset and holds
 * pageSize items. hasMore compares that offset with a count that getCountForFolder picks for each
 * folder; subclasses may override defaultPageSize and resolveFolderId.
 */
package com.sina.free.sm.pro.support;

import android.content.Intent;

import com.sina.free.sm.pro.data.store.MailDataFacade;

import java.util.Collections;
import java.util.List;

public class ListLoader
{
    private int pageSize = 0;
    private int limit;
    /**
     * Set only by the constructor, so every query from this loader reads the same page.
     */
    private int offset = 0;
    private int folder;
    /**
     * Holds the result of the last query and is what load returns; null until a query runs.
     */
    private List messages = null;
    private Intent intent;

    /**
     * Create a new ListLoader.
     *
     * @param offset The offset to start the loading from.
     */
    public ListLoader(int offset, Intent intent)
    {
        this.offset = offset;
        this.intent = intent;
        pageSize = defaultPageSize();
        // load and hasMore recompute this through resolveFolderId, which in a subclass may differ
        // from the value stored here.
        folder = intent.getIntExtra("shangmail.intent.extra.EMAIL_FOLDER", 0);
    }

    protected int defaultPageSize() {
        // Called from the constructor, before any subclass field initializers run, so an override
        // must not depend on subclass fields.
        return 50;
    }

    /**
     * The folder that load and hasMore use, asked for each time they run, so a subclass may answer
     * from fields set after the constructor. By default it is the intent's folder extra.
     */
    protected int resolveFolderId() {
        return intent.getIntExtra("shangmail.intent.extra.EMAIL_FOLDER", 0);
    }

    /**
     * The stored folder number of a folder shown on a screen; both use the same numbers.
     */
    protected int lookupFolderId(int folder) {
        return folder;
    }

    private List loadPage(int status, int folder)
    {
        messages = MailDataFacade.queryPage(status, folder, offset, pageSize);
        return messages;
    }

    private List loadSorted(String rule, int folder, int tag)
    {
        messages = MailDataFacade.queryMessages(rule, folder, tag, offset, pageSize);
        return messages;
    }

    /**
     * Folder 6 loads status 0 within folder 0, folder 5 uses the range query, folder 7 (system
     * mails, a flag rather than a stored folder) the sminfo query, and every other folder is
     * queried by type.
     */
    private List loadFolder(int folder)
    {
    	switch(folder){
    		case 6: 
    			messages = loadPage(0, 0);
    			break;
    		
    		case 5:
    			messages = loadMarked();
    			break;
    			
    		case 7:
    			messages = loadSmInfo();
    			break;

    			default:
    				messages = MailDataFacade.queryByType(folder, offset, pageSize);
    				break;
    	}
        return messages;
    }

    private List loadSmInfo ()
    {
        messages = MailDataFacade.querySmInfo(offset, pageSize);
        return messages;
    }

    private List loadMarked ()
    {
        messages = MailDataFacade.queryMarked(offset, pageSize);
        return messages;
    }

    /**
     * Maps a screen folder to its count query: folders 0 to 3 and 8 count their stored folder, 4
     * counts trash, 5 counts marked inbox mail, 6 uses countOf(0) and 7 counts system info; any
     * other folder gives 0.
     */
    public int getCountForFolder(int folder)
    {
        int value;
        switch (folder)
        {
            case 0:
                value = MailDataFacade.countInFolder(0, 0);
                break;
			case 1:
                value = MailDataFacade.countInFolder(1, 0);
				break;
            case 2:
                value = MailDataFacade.countInFolder(2, 0);
                break;
            case 3:
                value = MailDataFacade.countInFolder(3, 0);
                break;
            case 4:
                value = MailDataFacade.countTrashed();
                break;
            case 5:
                value = MailDataFacade.countMarkedInbox();
                break;
            case 6:
                value = MailDataFacade.countOf(0);
                break;
            case 7:
                value = MailDataFacade.countSmInfo();
                break;
            case 8:
                value = MailDataFacade.countInFolder(8, 0);
                break;
            default:
                value = 0;
                break;
        }
        return value;
    }

    /**
     * The intent must carry an action, because equals is called on it. Folder, rule, tag and
     * status are read from the intent on each call: for example, LOAD_MESSAGE_LIST_FOLDER with
     * folder 6 and offset 0 runs queryPage(0, 0, 0, 50).
     */
    public List load()
    {
        folder = resolveFolderId();
        String action = intent.getAction();
        if(action.equals("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_FOLDER"))
        {
            loadFolder(folder);
        }
        else 
        if(action.equals("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_MARK"))
        {
            // The marked and system-info actions ignore the folder.
            loadMarked();
        }
        else
        if(action.equals("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_SMINFO"))
        {
            loadSmInfo();
        }
        else
        if(action.equals("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_SORT"))
        {
            String rule = intent.getStringExtra("shangmail.intent.extra.EMAIL_SORT_RULE");
            int tag = intent.getIntExtra("shangmail.intent.extra.EMAIL_DELETE_TAG", 0);
            // With no rule, or below with a status of -1, nothing is queried and the previous
            // result is returned, which is null on a first call.
            if (rule != null)
            loadSorted(rule, folder, tag);
        }
        else
		if(action.equals("com.free.sina.sm.pro.action.LOAD_MESSAGE_LIST_STATUS"))
		{
			int status = intent.getIntExtra("shangmail.intent.extra.EMAIL_STATUS", -1);
			if(status != -1)
				loadPage(status, folder);
		}
        else
        {
            // An unrecognized action yields an immutable empty list.
            messages = Collections.emptyList();
        }
        return messages;
    }

	/**
	 * True while the offset is below the folder's count: for a folder with 120 messages, offset 50
	 * gives true and offset 150 gives false. Folders outside 0 to 8 always give false, and limit
	 * keeps the last count read.
	 */
	public boolean hasMore()
	{
	    boolean result;
	    folder = resolveFolderId();
	    switch(folder){
			case 0:
				limit = getCountForFolder(folder);
				result = offset < limit;
				break;
			case 1: 
				limit = getCountForFolder(folder);
				result = offset < limit;
				break; 
			case 2:
				limit = getCountForFolder(folder);
				result = offset < limit;
				break;
			case 3:
				limit = getCountForFolder(folder);
				result = offset < limit;
				break;
			case 4:
				limit = getCountForFolder(folder);
				result = offset < limit;
				break;
			case 5:
				limit = getCountForFolder(folder);
				result = offset < limit;
				break;
			case 6:
				limit = getCountForFolder(folder);
				result = offset < limit;
				break;
			case 7:
				limit = getCountForFolder(folder);
				result = offset < limit;
				break;
			case 8:
				limit = getCountForFolder(folder);
				result = offset < limit;
				break;
			default:
				result = false;
				break;
				
		}
	    
	    return result;
	}
}
