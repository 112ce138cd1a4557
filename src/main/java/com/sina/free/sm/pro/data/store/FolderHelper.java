/*
 * Fetches the folder list from the server and sends a folder list back. Both methods answer a 407
 * by calling SessionManager.autoLogin and repeating themselves when it succeeds.
 */
package com.sina.free.sm.pro.data.store;

import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.Attachment;
import com.sina.free.sm.pro.g.ConfigRequest;
import com.sina.free.sm.pro.g.MailDataRequest;
import com.sina.free.sm.pro.response.MailResponseParser;

import java.util.List;

public class FolderHelper {
    /**
     * Returns the parsed channel list. It returns null when autoLogin cannot clear a 407, and
     * every other code is rethrown.
     */
    public static List fetchFolders() throws ProtocolException {
        List list;
        try {
            MailResponseParser rspParser = (MailResponseParser) new MailDataRequest(new Attachment()).execute();
            list = rspParser.getChannels();
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            if (pe.code == 407) {
                if (SessionManager.autoLogin()) {
                    list = fetchFolders();
                } else {
                    list = null;
                }
            } else {
                throw pe;
            }
        }
        return list;
    }

    /**
     * If the automatic login after a 407 fails, the 407 is rethrown, as is any other code.
     */
    public static void syncFolders(List folders) throws ProtocolException {
        try {
            new ConfigRequest(folders).execute();
        } catch (ProtocolException e) {
            ProtocolException pe = e;
            if (pe.code == 407 && SessionManager.autoLogin()) {
                syncFolders(folders);
            } else {
                throw pe;
            }
        }
    }
}
