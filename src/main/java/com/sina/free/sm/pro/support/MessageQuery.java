/*
 * Runs a mail search by name through MailDataFacade and always returns a list, never null.
 */
package com.sina.free.sm.pro.support;

import com.sina.free.sm.pro.data.store.MailDataFacade;

import java.util.Collections;
import java.util.List;

public class MessageQuery {
    
    /**
     * A null or blank name skips the search and gives an empty list, as does a null result; the
     * folder argument is not used. The method is synchronized on the class, so only one search
     * runs at a time.
     */
    public static synchronized List lookup(String name, int folder) {
        List messages;
        if (name != null && name.trim().length() != 0)
        {
            messages = MailDataFacade.search(name);
            if (messages == null)
                messages = Collections.EMPTY_LIST;
            
        }
        else messages = Collections.EMPTY_LIST;
        return messages;
    }
}
