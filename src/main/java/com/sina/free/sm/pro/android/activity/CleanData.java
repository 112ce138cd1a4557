/*
 * Lets the user tick two actions, a system reset and deletion of cached attachment files, stores
 * the ticked pair as one int, and runs the chosen actions when the dialog is confirmed. The
 * boolean array selections is shared by restoreSelections, the multi-choice list built in
 * onPrepareDialogBuilder and selectionToValue. onSetInitialValue fills the array from the
 * persisted int. onDialogClosed turns the array back into an int, persists it and then performs
 * the reset. The static resetAll runs both actions whatever is stored.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.store.AttachmentManager;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.task.InitTask;

import java.io.File;
import java.util.List;

public class CleanData extends DialogPreference implements MailEventListener {
    private final GlobalSetting settings;

    private final int noneValue;
    private final int resetOnlyValue;
    private final int cacheOnlyValue;
    private final int bothValue;

    /**
     * Index 0 is the system reset and index 1 the cache deletion; the same array is handed to the
     * dialog's list as its checked state.
     */
    boolean[] selections = new boolean[2];

    private final String TAG = CleanData.class.getSimpleName();

    public CleanData(Context context, AttributeSet attrs) {
        super(context, attrs);
        noneValue = -1;
        resetOnlyValue = 1;
        cacheOnlyValue = 2;
        bothValue = 0;

        // The context must be a GlobalSetting, or the cast throws ClassCastException; it is later
        // the context for the progress dialog and the reset task.
        settings = (GlobalSetting) context;
    }

    private void restoreSelections() {
        // The default of -1 means a preference never saved restores both boxes unchecked; any
        // other unknown value leaves the array as it was.
        int selection = getPersistedInt(-1);

        switch (selection) {
            case -1:
                selections[0] = false;
                selections[1] = false;
                break;
            case 0:
                selections[0] = true;
                selections[1] = true;
                break;
            case 1:
                selections[0] = true;
                selections[1] = false;
                break;
            case 2:
                selections[0] = false;
                selections[1] = true;
                break;
            default:
                break;
        }
    }

    /**
     * Runs both steps whatever selection is stored, on the main thread, where the reset task
     * shows its progress dialog (the push tunnel calls this from its listening thread).
     */
    public static void resetAll(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                deleteCacheFiles();
                resetSystem(context);
            }
        });
    }

    private void saveSelections() {
        int value = selectionToValue();
        persistInt(value);

        // The new value is persisted before any action runs, so the choice is kept even if an
        // action fails.
        performReset();
    }

    private static void resetSystem(Context context) {
        ShutdownEventListener resetting = new ShutdownEventListener();
        // Each call creates its own listener and task, so repeated resets do not share state.
        new InitTask(resetting, context, R.string.system_reset).execute(new Void[0]);
    }

    private void performReset() {
        ProgressDialog dialog = new ProgressDialog(settings);
        dialog.show();

        // Cache deletion, when ticked, runs before the reset task is started.
        if (selections[1]) {
            deleteCacheFiles();
        }
        if (selections[0]) {
            resetSystem(settings);
        }

        dialog.dismiss();
    }

    private static void deleteCacheFiles() {
        List<MailInfo> l = AttachmentManager.listAttachments();
        // Only entries with a non-blank summary are touched; the file is resolved as name inside
        // the storage directory and deleted only when it exists as a regular file, so directories
        // and missing paths are skipped.
        for (MailInfo i : l) {
            if (i.summary.trim().length() > 0) {
                File f = new File(i.storage, i.name);
                if (f.isFile() && f.exists() && f.isFile()) {
                    f.delete();
                }
            }
        }
    }

    // Persisted value: -1 nothing checked, 1 first item only, 2 second item only, 0 both
    private int selectionToValue() {
        // Traced with both ticked, the value goes -1, then 1, then 2, then 0, because the last
        // check overrides the other two.
        int selection = -1;

        if (selections[0]) {
            selection = resetOnlyValue;
        }

        if (selections[1]) {
            selection = cacheOnlyValue;
        }

        if (selections[0] && selections[1]) {
            selection = bothValue;
        }

        return selection;
    }

    @Override
    public void onEvent(int eventCode, Object data) {
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // The change listener gets the encoded value and can veto it; on cancel or veto nothing is
        // stored, deleted or reset.
        if (positiveResult && callChangeListener(selectionToValue())) {
            saveSelections();
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setMultiChoiceItems(R.array.reset_data_display, selections, new CleanDataChoiceListener(this));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoreValue is false, defaultValue is ignored and both boxes start unchecked.
        if (restoreValue) {
            restoreSelections();
        }
    }
}
