/*
 * Checks that the search-suggestion content provider answers a query URI with the stored mails
 * that match its last path segment, maps subject, sender and mail id to the SearchManager
 * suggestion columns, and refuses a query that carries its own selection.
 */
package com.sina.free.sm.pro.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.model.MailItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search box's suggestions come from the stored mails. */
@RunWith(RobolectricTestRunner.class)
public class SinaMessageListQueryProviderTest {
    /**
     * The last segment is the typed text; it differs in case from the stored subject, so the
     * single match below also shows that the lookup ignores case.
     */
    private static final Uri SUGGEST = Uri.parse("content://SinaFreeMessageListSearch/search_suggest_query/Report");

    @After
    public void closeStore() {
        MailDatabase.closeDatabase();
    }

    @Test
    public void aStoredMailIsSuggestedAndASelectionIsRefused() {
        MailItem mail = new MailItem();
        mail.mailId = "m1";
        mail.account = "me@hosted.example";
        mail.fromAddr = "friend@other.example";
        mail.subject = "Quarterly report";
        mail.raw = new byte[0];
        // insertItem reports success as a boolean; asserting it keeps a failed insert from showing
        // up later only as a zero-count cursor.
        assertTrue(MailDataFacade.insertItem(mail));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        try (Cursor cursor = resolver.query(SUGGEST, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Quarterly report", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            assertEquals("friend@other.example", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
            assertEquals("m1", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        }
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(SUGGEST, null, "subject = ?", new String[] {"x"}, null));
    }
}
