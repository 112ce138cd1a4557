/*
 * Checks, under Robolectric, what reaches the callback when a dialog built by DialogFactory.create
 * is clicked: which ActionCallback method runs and the index found in DialogFactory.selectedChoice
 * at that moment. Each test fills a DialogParams the way a screen would and shows the dialog on a
 * set-up Activity through show(). It then taps a row or a button and asserts on what Recorder
 * captured. The row tap uses the Robolectric shadow, while button clicks go through click(), which
 * also drains the main looper.
 */
package com.sina.free.sm.pro.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.model.DialogParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DialogFactory's alerts hand their clicks to the ActionCallback in DialogParams.callback, with
 * the chosen index in DialogFactory.selectedChoice, built as the screens build them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogFactoryTest {

	/**
	 * Keeps only the last event, so each assertion sees what the final click produced. The choice
	 * is copied inside the callback because selectedChoice is static and shared by every dialog,
	 * so it is read at the same moment the event fires.
	 */
	static class Recorder extends ActionCallback {
		String event;
		int choice;

		@Override
		public void onConfirm() {
			record("confirm");
		}

		@Override
		public void onCancel() {
			record("cancel");
		}

		@Override
		public void onSelect() {
			record("select");
		}

		private void record(String what) {
			event = what;
			choice = DialogFactory.selectedChoice;
		}
	}

	/**
	 * Built and taken through setup (create, start, resume) so that it can host shown dialogs.
	 * JUnit makes a new test instance per test method, so each test gets its own Activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private AlertDialog show(DialogParams params) {
		// The cast holds only if create returns an AlertDialog for these params; otherwise the
		// test fails with a ClassCastException rather than an assertion.
		AlertDialog dialog = (AlertDialog) DialogFactory.create(11200, activity, params);
		// An AlertDialog creates its buttons when shown, so getButton in click() would find
		// nothing without this call.
		dialog.show();
		return dialog;
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// AlertDialog delivers a button's click listener through a message on the main looper, so
		// idling runs that listener before the assertions read the Recorder.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void confirmingARadioListCarriesTheCheckedRow() {
		// The sort dialog of SinaMessageList.showSortDialog.
		DialogParams params = new DialogParams();
		// showList together with choicesId gives a single-choice (radio) list with a confirm
		// button, as the sort dialog has.
		params.showList = true;
		params.titleId = R.string.email_sort_rule;
		params.buttonIds = new int[] { R.string.confirm };
		params.showPositive = true;
		params.choicesId = R.array.mail_sort;
		Recorder recorder = new Recorder();
		params.callback = recorder;
		AlertDialog dialog = show(params);

		// Tapping row 2 only checks it. The event is expected from the confirm button that
		// follows, carrying index 2 (the third row).
		shadowOf(dialog).clickOnItem(2);
		click(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals("confirm", recorder.event);
		assertEquals(2, recorder.choice);
	}

	@Test
	public void theSecondButtonCancels() {
		// A confirm dialog: labels {confirm, cancel}, the cancel one being the neutral button.
		DialogParams params = new DialogParams();
		params.message = R.string.delete_email_account_message;
		// Two labels with showPositive and showNeutral are expected to map to the positive and
		// neutral buttons in that order, so the second label, cancel, sits on the neutral button.
		params.buttonIds = new int[] { R.string.confirm, R.string.cancel };
		params.showPositive = true;
		params.showNeutral = true;
		Recorder recorder = new Recorder();
		params.callback = recorder;

		click(show(params), AlertDialog.BUTTON_NEUTRAL);

		assertEquals("cancel", recorder.event);
		// With no list in the dialog, the reported index is expected to be -1, not a value left in
		// the static field by an earlier dialog.
		assertEquals(-1, recorder.choice);
	}

	@Test
	public void anItemOfAListSelectsItsIndex() {
		// The move-to-folder list of SearchActivity.moveToFolder.
		DialogParams params = new DialogParams();
		// itemsId, with no buttons, gives a plain list in which a tap selects at once.
		params.showList = true;
		params.itemsId = R.array.move_to_folder;
		Recorder recorder = new Recorder();
		params.callback = recorder;

		// No button click follows: the row tap alone must fire onSelect and report index 1.
		shadowOf(show(params)).clickOnItem(1);

		assertEquals("select", recorder.event);
		assertEquals(1, recorder.choice);
	}
}
