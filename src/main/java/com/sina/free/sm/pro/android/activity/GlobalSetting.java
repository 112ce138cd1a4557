/*
 * Shows the global mail preferences screen and pushes any resulting sync-settings change out when
 * the screen closes. onCreate inflates the preference XML, snapshots the stored profile into
 * oldConfig, looks up each preference by key, attaches listeners and fills summaries, in that
 * order, since the later steps dereference the fields findPreferences sets. List changes turn the
 * chosen value into its label through findEntryValueIndex, which leaves that list's labels in the
 * shared entries field for the caller to index. The ringtone and attachment-folder choices come
 * back through onActivityResult under request codes 1000 and 900 and are written to
 * SharedPreferences. onDestroy re-reads the profile, saves it through SaveSettingsTask when it
 * changed, and broadcasts the old settings when a watched field differs.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.task.SaveSettingsTask;

import java.text.DecimalFormat;

public class GlobalSetting extends PreferenceActivity implements
        MailEventListener {
    /**
     * Pads a number to at least two digits, so 5 formats as "05" and 12 as "12".
     */
    private final DecimalFormat twoDigitFormat = new DecimalFormat("00");
    public final int defaultCheckPeriod = 3600;
    public final int maxCheckPeriod = 3700;
    public final int typeFirst = 1;
    public final int typeSecond = 2;

    /**
     * Minutes after midnight: 9 * 60 = 540, which is 09:00.
     */
    private final int workingStartMinutes = 9 * 60;
    /**
     * 18 * 60 = 1080 minutes, which is 18:00.
     */
    private final int workingEndMinutes = 18 * 60;

    /**
     * Each key must match a key declared in R.xml.global_setting, because findPreferences looks
     * the preferences up by these strings and the casts and listener setup work on whatever it
     * finds.
     */
    private final String attachmentsStorageKey = "global_attachments_storage";
    private final String mailNotifyRingtoneKey = "global_mail_notify_ringtone";
    private final String filterBlackKey = "global_filter_setting_black";
    private final String filterWhiteKey = "global_filter_setting_white";
    private final String checkFrequencyKey = "global_check_frequency";
    private final String keepMailsKey = "global_keep_mails";
    private final String filterTypeKey = "global_filter_type";
    private final String workingAlwaysOnlineKey = "global_working_time_always_online";
    private final String workingStartTimeKey = "global_working_time_start_time";
    private final String workingEndTimeKey = "global_working_time_end_time";
    private final String downloadKey = "global_download";

    private Preference attachmentsStoragePref;
    private Preference ringtonePref;

    private Preference filterWhitePref;
    private Preference filterBlackPref;
    ListPreference checkFrequencyPref;
    ListPreference keepMailsPref;
    ListPreference downloadPref;
    private Preference signaturePref;
    private CheckBoxPreference alwaysOnlinePref;

    private SharedPreferences sharedPrefs;

    private com.sina.free.sm.pro.model.SyncSettings oldConfig;
    private com.sina.free.sm.pro.model.SyncSettings newConfig;

    private PreferenceManager preferenceManager;

    /**
     * Overwritten by every findEntryValueIndex call, so both arrays always belong to the list that
     * was searched last; the change listeners index entries right after that call.
     */
    private CharSequence[] entryValues;
    CharSequence[] entries;

    /**
     * Scans the list's entry values with String.equals and returns the position of the match, or
     * -1 when nothing matches, in which case it sets the summary to the preference's current
     * label. The loop does not stop at a match, so with duplicate values the last one wins.
     * Example: values {"900", "3600"} and entryValue "3600" give 1, and the caller shows
     * entries[1] as the summary.
     */
    private int findEntryValueIndex(ListPreference listPreference,
            String entryValue) {

        this.entries = listPreference.getEntries();

        this.entryValues = listPreference.getEntryValues();
        int index = -1;
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValue.equals(entryValues[i]))
                index = i;
        }
        if (index == -1) {
            CharSequence entry = listPreference.getEntry();
            listPreference.setSummary(entry);
        }
        return index;
    }

    /**
     * Needs findPreferences to have run, since every statement here works on a preference field it
     * fills.
     */
    private void bindListeners() {
        attachmentsStoragePref
                .setOnPreferenceClickListener(new AttachmentsStorageClickListener(this));
        ringtonePref
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        openRingtonePicker();
                        return true;
                    }

                });
        // Converts the new stored value into its display label for the summary; returning true
        // lets the preference persist the new value.
        checkFrequencyPref
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference pref,
                            Object newValue) {
                        final String value = (String) newValue;
                        int index = GlobalSetting.this
                                .findEntryValueIndex(checkFrequencyPref, value);
                        pref.setSummary(GlobalSetting.this.entries[index]);
                        return true;
                    }
                });
        keepMailsPref
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference pref,
                            Object newValue) {
                        final String value = (String) newValue;
                        int index = GlobalSetting.this
                                .findEntryValueIndex(keepMailsPref, value);
                        pref.setSummary(GlobalSetting.this.entries[index]);
                        return true;
                    }
                });
        alwaysOnlinePref
                .setOnPreferenceChangeListener(new AlwaysOnlineChangeListener(this));
        downloadPref
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        final String value = (String) newValue;
                        int index = GlobalSetting.this.findEntryValueIndex(
                                downloadPref, value);
                        preference.setSummary(entries[index]);
                        return true;
                    }
                });
        // Tapping the signature entry starts the activity registered for this intent action; it
        // has no listener of its own.
        signaturePref.setIntent(new Intent("act_free_sina_signature"));

    }

    /**
     * commit writes synchronously before returning. Only the attachment-folder key also refreshes
     * a summary here; other keys, such as the ringtone, keep theirs.
     */
    private void saveStringPreference(String key, String value) {
        SharedPreferences prefs = sharedPrefs;
        Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
        if (key.equals(attachmentsStorageKey)) {
            attachmentsStoragePref.setSummary(value);
        }
    }

    /**
     * Opens the system ringtone picker for notification sounds, offering the default entry but no
     * silent entry. The choice comes back to onActivityResult under request code 1000.
     */
    final void openRingtonePicker() {
        Intent ringtoneIntent = new Intent(
                RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
                true);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                RingtoneManager.TYPE_NOTIFICATION);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
                false);
        // With nothing saved, the picker preselects the default notification sound, the one
        // NotificationHelper plays then.
        String currentUri = getSavedRingtoneUri();
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                currentUri != null ? Uri.parse(currentUri)
                        : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        startActivityForResult(ringtoneIntent, 1000);
    }

    /**
     * Reads through the ringtone preference's own SharedPreferences and key, returning null when
     * nothing has been saved yet.
     */
    private String getSavedRingtoneUri() {
        SharedPreferences prefs = ringtonePref.getSharedPreferences();
        String key = ringtonePref.getKey();
        return prefs.getString(key, null);
    }

    private void findPreferences() {
        attachmentsStoragePref = preferenceManager
                .findPreference(attachmentsStorageKey);
        ringtonePref = preferenceManager.findPreference(mailNotifyRingtoneKey);

        filterWhitePref = preferenceManager.findPreference(filterWhiteKey);
        filterBlackPref = preferenceManager.findPreference(filterBlackKey);
        checkFrequencyPref = (ListPreference) preferenceManager
                .findPreference(checkFrequencyKey);
        keepMailsPref = (ListPreference) preferenceManager
                .findPreference(keepMailsKey);
        alwaysOnlinePref = (CheckBoxPreference) preferenceManager
                .findPreference(workingAlwaysOnlineKey);
        downloadPref = (ListPreference) preferenceManager
                .findPreference(downloadKey);

        sharedPrefs = preferenceManager.getSharedPreferences();
        signaturePref = preferenceManager.findPreference("global_signature");

    }

    /**
     * Falls back to "/sdcard/ExampleApp" when no folder has been chosen.
     */
    final String getAttachmentsStoragePath() {
        return sharedPrefs.getString(attachmentsStorageKey, "/sdcard/ExampleApp");
    }

    /**
     * getEntry gives the label of each list's current value, so summaries show labels rather than
     * raw stored values.
     */
    private void updateSummaries() {

        checkFrequencyPref.setSummary(checkFrequencyPref.getEntry());
        keepMailsPref.setSummary(keepMailsPref.getEntry());
        attachmentsStoragePref.setSummary(getAttachmentsStoragePath());
        downloadPref.setSummary(downloadPref.getEntry());
    }

    /**
     * Snapshot taken once in onCreate; onDestroy compares the profile against it to decide whether
     * to save and broadcast.
     */
    private void loadOldConfig() {
        oldConfig = ProfileHelper.getProfile();
    }

    /**
     * Event 3200 sends the user to the login screen and closes this one; every other event is
     * ignored.
     */
    @Override
    public void onEvent(int event, Object data) {
        switch (event) {
        case 3200:
            startActivity(new Intent("act_free_sina_login"));
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Counts the differing fields among syncMode, workDays, workTimeOnly, workStart and workEnd,
     * and broadcasts only if at least one differs. Only the previous settings go into the intent,
     * under "pre_config".
     */
    public void broadcastConfigChange(com.sina.free.sm.pro.model.SyncSettings oldConfig,
            com.sina.free.sm.pro.model.SyncSettings newConfig) {
        Intent broadcast = new Intent("com.free.sina.sm.pro.action.CONFIG_CHANGE");
        // The count itself is never sent; only whether it is above zero decides the broadcast.
        int changeCount = 0;
        Bundle config = new Bundle();
        if (oldConfig.syncMode != newConfig.syncMode) {
            changeCount++;
        }
        if (oldConfig.workDays != newConfig.workDays) {
            changeCount++;
        }
        if (oldConfig.workTimeOnly != newConfig.workTimeOnly) {
            changeCount++;
        }
        if (oldConfig.workStart != newConfig.workStart) {
            changeCount++;
        }
        if (oldConfig.workEnd != newConfig.workEnd) {
            changeCount++;
        }
        if (changeCount > 0) {
            config.putSerializable("pre_config", oldConfig);
            broadcast.putExtras(config);
            sendBroadcast(broadcast);
        }
    }

    /**
     * Cancelled or failed results return early and leave the stored preferences untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
        // Request 900 returns the chosen attachment folder in the "url" extra.
        case 900:
            String path = data.getStringExtra("url");
            saveStringPreference(attachmentsStorageKey, path);
            attachmentsStoragePref.setSummary(path);
            break;
        // Request 1000 is the ringtone picker started by openRingtonePicker; the picked URI is
        // stored as a string under the ringtone preference's key.
        case 1000:
            Uri picked = data
                    .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            saveStringPreference(ringtonePref.getKey(), picked.toString());
            break;
        default:
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * The preferences must be inflated before findPreferences can look them up, and the profile
     * snapshot is taken before the user can change anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.global_setting);
        loadOldConfig();
        preferenceManager = getPreferenceManager();
        findPreferences();
        bindListeners();
        updateSummaries();
    }

    @Override
    protected void onDestroy() {
        // Re-reads the profile and compares it with the onCreate snapshot. A difference starts
        // SaveSettingsTask with (new, old). The broadcast is decided separately, on the five
        // fields it checks.
        newConfig = ProfileHelper.getProfile();
        if (!oldConfig.equals(newConfig)) {
            SaveSettingsTask task = new SaveSettingsTask(this, this);
            task.execute(new com.sina.free.sm.pro.model.SyncSettings[] { newConfig, oldConfig });
        }
        broadcastConfigChange(oldConfig, newConfig);
        super.onDestroy();
    }

    /**
     * Checked on every resume, so the screen closes whenever it comes back without a logged-in
     * session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!SessionManager.isLoggedIn()) {
            finish();
        }
    }
}
