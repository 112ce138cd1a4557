/*
 * Tests FilterUtil's two checks: whether a recipient string is a list of valid addresses, and
 * whether a mail involves the address of the saved account. The second test first saves
 * credentials through PreferenceStore, since matchesAccount is expected to compare the mail's
 * fields with that stored login name.
 */
package com.sina.free.sm.pro.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.model.MailItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The recipient check of the editor and the send task, and the inbox or "other" choice the
 * parser and the lists make for a mail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterUtilTest {

	@Test
	public void anAddressListIsValidOnlyWhenEveryEntryIsAnAddress() {
		// A single bare address is a valid list of one entry.
		assertTrue(FilterUtil.isValidAddressList("a@b.com"));
		// A comma inside a quoted name does not split the list.
		assertTrue(FilterUtil.isValidAddressList("\"Doe, John\" <john.doe@mail.example.cn>; x_y@z.org"));

		// Null, blank input, a list holding one bare name, and an address whose domain has no dot
		// are all rejected. One bad entry, such as "john", fails the whole list. The valid case
		// above also shows that ";" works as a separator.
		assertFalse(FilterUtil.isValidAddressList(null));
		assertFalse(FilterUtil.isValidAddressList("  "));
		assertFalse(FilterUtil.isValidAddressList("a@b.com, john"));
		assertFalse(FilterUtil.isValidAddressList("a@b"));
	}

	@Test
	public void aMailBelongsToTheInboxWhenTheSessionAddressTakesPart() {
		// The store is given the test application before saveAccount writes to it.
		PreferenceStore.init(RuntimeEnvironment.getApplication());
		Credentials account = new Credentials();
		account.loginName = "me@hosted.example";
		account.secret = "secret";
		PreferenceStore.saveAccount(account);

		MailItem mail = new MailItem();
		mail.fromAddr = "friend@other.example";
		// The account address is the second entry of a comma list, so the match is expected to
		// look at every entry of To, not only the first.
		mail.toAddr = "a@other.example, me@hosted.example";
		assertTrue(FilterUtil.matchesAccount(mail));

		mail.toAddr = "a@other.example";
		// With the address only in Bcc, the mail is still expected to count, so Bcc is checked as
		// well as To.
		mail.bcc = "me@hosted.example";
		assertTrue(FilterUtil.matchesAccount(mail));

		// Now From, To and Bcc all lack the account address, so the mail is expected not to match.
		mail.bcc = null;
		assertFalse(FilterUtil.matchesAccount(mail));
	}
}
