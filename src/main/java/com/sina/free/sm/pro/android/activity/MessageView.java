/*
 * Shows one mail in a screen with its header, body and attachment rows, and carries out the
 * actions on it: reply, forward, edit, send, delete or move to trash, and stepping to the previous
 * or next mail. `loadMail` starts a background task for the mail id taken from the intent.
 * `showContent` puts the body into a WebView whose network images stay blocked until the user or
 * the profile allows them. Attachment downloads start in `requestAttachDownload`. Start and finish
 * events reach `MessageHandler` and, when one is registered, the "Preview" handler; `FilterUtil`
 * holds the set of attachments still downloading, so both screens can grey out their buttons. The
 * `mail` field and the registered `handler` are the shared state that the nested listeners and
 * runnables act on.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.adapter.AttachmentAdapter;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.NotificationHelper;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.callback.ActionListener;
import com.sina.free.sm.pro.callback.AttachmentMessenger;
import com.sina.free.sm.pro.callback.AttachmentParcel;
import com.sina.free.sm.pro.callback.MailMessenger;
import com.sina.free.sm.pro.model.Apn;
import com.sina.free.sm.pro.model.DialogParams;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.task.DeleteMessagesTask;
import com.sina.free.sm.pro.task.DownloadAttachmentTask;
import com.sina.free.sm.pro.task.MoveToTrashTask;
import com.sina.free.sm.pro.support.ActionCallback;
import com.sina.free.sm.pro.support.DialogFactory;
import com.sina.free.sm.pro.support.FileIcons;
import com.sina.free.sm.pro.support.FilterUtil;
import com.sina.free.sm.pro.support.HandlerRegistry;
import com.sina.free.sm.pro.support.IntentUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageView extends Activity implements View.OnClickListener,
        View.OnTouchListener, MailEventListener {
    /**
     * Tag for the log line written in `createOpenIntent`.
     */
    private final String logTag = this.getClass().getSimpleName();
    private final int requestCode = 100;
    /**
     * The mail on screen; the nested listeners and most actions below read or change it.
     */
    public MailItem mail;
    TextView folderText;// 邮件所属文件夹
    TextView fromAddrText;// 发信人
    TextView ccAddrText;// 抄送人
    TextView toAddrText;// 收信人
    TextView subjectText;// 邮件主题
    TextView dateText;// 邮件日期
    WebView contentWebView;// 邮件内容
    LinearLayout attachList;// 附件列表
    Button replyButton;
    Button replyAllButton;
    private Button forwardButton;
    private Button deleteButton;
    private Button editButton;
    private Button sendButton;
    private Button loadImageButton;
    ImageView attachIcon;
    CheckBox markCheckBox;
    ScrollView scrollView;
    RelativeLayout floatingButtonLayout;// 浮动按钮布局
    private LinearLayout noBodyFloatingLayout;// 没有邮件正文实体时的浮动按钮

    private ImageView leftArrow;
    private ImageView rightArrow;

    /**
     * Filled from the profile's `htmlMails` flag; when true, `updateImageBlocking` lets network
     * images load without showing the load-image button.
     */
    private boolean autoLoadImages;
    /**
     * Set by `updateImageBlocking` to whether the body text contains an "<img" tag.
     */
    private boolean hasImages;
    private View draftBar;
    private View inboxBar;
    View ccContainer;
    Button loadContentButton;
    Button toAddrContextButton;
    Button ccAddrContextButton;
    WebSettings webSettings;

    private AttachmentAdapter attachAdapter;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    ProgressBar loadingBar;
    boolean toExpanded = false;
    boolean ccExpanded = false;
    /**
     * `showContent` does nothing while this is false.
     */
    boolean contentLoadEnabled = true;
    /**
     * Filled from the profile's `deleteConfirm` flag; when true, `onDeleteClicked` asks through a
     * dialog before deleting or trashing, and when false it acts at once.
     */
    private boolean moveToTrashEnabled = true;
    /**
     * Kept so that `cancelTasks` can cancel the body-fetch task started by `loadMailDetail`.
     */
    private AsyncTask loadMailTask;
    /**
     * Kept so that `cancelTasks` can cancel the task started by `loadMail`.
     */
    private AsyncTask loadContentTask;
    /**
     * The attachment whose "already saved" dialog was last shown; the back key resets its row
     * button and its download state.
     */
    private MailInfo pendingAttachment;
    /**
     * APN settings read only on mobile data; their proxy user and password are handed to the
     * WebView for HTTP authentication.
     */
    private Apn httpCredentials;
    /**
     * Posted with a three-second delay by `showFloatingButtons`, and removed again on each new
     * touch.
     */
    private HideFloatingButtonsRunnable hideFloatingTask;

    /**
     * Registered under "MessageView" in `initViews` and unregistered in `onDestroy`; it also runs
     * the delayed hide task and carries `MailSendRunnable` back to the UI thread.
     */
    public Handler handler = new MessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_view);
        hideFloatingTask = new HideFloatingButtonsRunnable(this);
        loadAnimations();
        initViews();
        // Read once per creation, so a profile change only takes effect the next time this screen
        // is created.
        moveToTrashEnabled = ProfileHelper.getProfile().deleteConfirm;
        hideFloatingTask = new HideFloatingButtonsRunnable(this);
        // The intent must carry extras with an "id" string; `getExtras()` returning null would
        // throw here.
        loadMail(getIntent().getExtras().getString("id"));
        // `showDraftBar` must run before `bindDraftButtons`, which binds edit and send only when
        // the draft bar is already visible.
        showDraftBar();
        bindDraftButtons();
        // Any touch on the body brings the floating buttons back through `onTouch`.
        contentWebView.setOnTouchListener(this);
        contentWebView.setOnClickListener(this);
        NotificationHelper.cancelCustomNotification();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in `initViews`; after this, the registry holds no handler
        // under "MessageView" for other components to post to.
        HandlerRegistry.unregister("MessageView");
    }

    /**
     * Maps a folder id to its label: 0 inbox, 8 unread, 2 sent, 1 outbox, 4 trash. Any other id,
     * for example 3, returns null.
     */
    String folderName(int id) {
        String folderName = null;
        if (id == 0) {
            folderName = getString(R.string.email_inbox);
        } else if (id == 8) {
            folderName = getString(R.string.view_folder_unread);
        } else if (id == 2) {
            folderName = getString(R.string.email_sent);
        } else if (id == 1) {
            folderName = getString(R.string.email_outbox);
        } else if (id == 4) {
            folderName = getString(R.string.email_trash);
        }
        return folderName;
    }

    private void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.msg_view_init_loading);
        attachList = (LinearLayout) findViewById(R.id.message_view_attach_list);
        loadImageButton = (Button) findViewById(R.id.message_view_load_image);
        floatingButtonLayout = (RelativeLayout) findViewById(R.id.message_view_floatingBtn);
        noBodyFloatingLayout = (LinearLayout) findViewById(R.id.message_view_noBodyfloatingBtn);
        markCheckBox = (CheckBox) findViewById(R.id.message_view_mark);
        attachIcon = (ImageView) findViewById(R.id.message_view_attach);
        scrollView = (ScrollView) findViewById(R.id.message_view_scroll);
        folderText = (TextView) findViewById(R.id.message_view_folder);
        fromAddrText = (TextView) findViewById(R.id.message_view_fromaddr);
        ccAddrText = (TextView) findViewById(R.id.message_view_ccaddr);
        ccContainer = findViewById(R.id.cc_container);
        toAddrText = (TextView) findViewById(R.id.message_view_toaddr);
        subjectText = (TextView) findViewById(R.id.message_view_subject);
        dateText = (TextView) findViewById(R.id.message_view_date);
        contentWebView = (WebView) findViewById(R.id.message_view_content);
        replyButton = (Button) findViewById(R.id.message_view_reply);
        replyAllButton = (Button) findViewById(R.id.message_view_reply_all);
        forwardButton = (Button) findViewById(R.id.message_view_forward);
        deleteButton = (Button) findViewById(R.id.message_view_delete);
        editButton = (Button) findViewById(R.id.message_view_edit);
        sendButton = (Button) findViewById(R.id.message_view_send);
        leftArrow = (ImageView) findViewById(R.id.message_view_left);
        // Alpha 50 out of 255 draws both navigation arrows faint over the content.
        leftArrow.setAlpha(50);
        rightArrow = (ImageView) findViewById(R.id.message_view_right);
        rightArrow.setAlpha(50);
        draftBar = findViewById(R.id.message_view_draft_bar);
        inboxBar = findViewById(R.id.message_view_inbox_bar);
        loadContentButton = (Button) findViewById(R.id.message_view_load_content);
        toAddrContextButton = (Button) findViewById(R.id.toaddr_view_context);
        toAddrContextButton
                .setOnClickListener(new ToAddressToggleListener(this));
        ccAddrContextButton = (Button) findViewById(R.id.ccaddr_view_context);
        ccAddrContextButton
                .setOnClickListener(new CcAddressToggleListener(this));

        autoLoadImages = ProfileHelper.getProfile().htmlMails;
        // From here on, other components can reach this screen through
        // `HandlerRegistry.getHandler("MessageView")`.
        HandlerRegistry.register("MessageView", handler);
        contentWebView.setWebViewClient(new ContentWebViewClient(this));
        // Only when connected but not on Wi-Fi; a null APN or a blank proxy host skips the
        // credentials. The realm argument is null.
        if (AppUtils.isNetworkConnected() && !AppUtils.isWifiConnected()) {
            httpCredentials = AppUtils.getCurrentApn();
            if (httpCredentials != null
                    && httpCredentials.proxy != null
                    && httpCredentials.proxy.trim().length() > 0) {
                contentWebView.setHttpAuthUsernamePassword(httpCredentials.proxy, null,
                        httpCredentials.user, httpCredentials.password);
            }
        }
        webSettings = contentWebView.getSettings();
        // The mail body is shown with file: access and JavaScript turned off, and with pinch and
        // built-in zoom turned on.
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Must follow the `findViewById` calls above, because every listener is set on a view
        // found there.
        setListeners();
    }

    final void syncMailState() {
        // Writes the mail's current `marked` value through `MailDataFacade`; `MarkCheckedListener`
        // sets the field first.
        MailDataFacade.updateMark(mail);
    }

    final void loadMailDetail() {
        loadMailTask = new LoadMailTask(this).execute();
    }

    /**
     * Builds one row per attachment, in list order, and does nothing when `hasAttach` is false or
     * the list is null or empty. The row at child index i of `attachList` is adapter position i,
     * which the enable, disable, refresh and reset methods rely on.
     */
    final void showAttachments() {
        if (!mail.hasAttach || mail.attachments == null
                || mail.attachments.size() <= 0) {
            return;
        }
        attachAdapter = new AttachmentAdapter(MessageView.this,
                R.layout.attach_item, mail.attachments);
        // Clears rows left from a previously shown mail, so that child indexes line up with
        // adapter positions again.
        attachList.removeAllViews();
        // 从上到下，顺序添加附件到列表中
        for (int i = 0; i < mail.attachments.size(); i++) {
            View item = attachAdapter.getView(i, null, null);
            item.setOnClickListener(this);
            attachList.addView(item);
            MailInfo attach = (MailInfo) mail.attachments.get(i);
            // An attachment still being downloaded keeps its button disabled; otherwise
            // `refreshAttachButton` labels it Open if the file is already saved.
            if (FilterUtil.isObserved(attach)) {
                disableAttachButton(attach);
            } else {
                refreshAttachButton(attach);
            }
        }
    }

    private void loadAnimations() {
        slideInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_left);
        slideOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_right);
    }

    /**
     * Stops the WebView load and cancels both tasks with interruption; a task that was never
     * started is skipped.
     */
    final void cancelTasks() {
        contentWebView.stopLoading();
        if (loadMailTask != null) {
            loadMailTask.cancel(true);
        }
        if (loadContentTask != null) {
            loadContentTask.cancel(true);
        }
    }

    final void deleteForever() {
        // The activity is passed as both arguments, as it is to `MoveToTrashTask` and
        // `DownloadAttachmentTask`.
        DeleteMessagesTask task = new DeleteMessagesTask(this, this);
        ArrayList<MailItem> list = new ArrayList<MailItem>();
        list.add(mail);
        mail.starred = true;
        // The task takes its input as an array of lists; here that is a single one-item list.
        task.execute(new List[]{list});
    }

    final void forwardMail() {
        Intent intent = new Intent("act_free_sina_message_forward");
        intent.putExtra("forward", true);
        intent.putExtra("Email", mail);
        startActivity(intent);
    }

    /**
     * Uses the same action as `replyMail`; the "forwardall" extra instead of "reply" tells the
     * target which mode to open in.
     */
    final void forwardAllMail() {
        Intent intent = new Intent("act_free_sina_message_allreply");
        intent.putExtra("forwardall", true);
        intent.putExtra("Email", mail);
        startActivity(intent);
    }

    final void replyMail() {
        Intent intent = new Intent("act_free_sina_message_allreply");
        intent.putExtra("reply", true);
        intent.putExtra("Email", mail);
        startActivity(intent);
    }

    final void editMail() {
        Intent intent = new Intent("act_free_sina_message_edit");
        intent.putExtra("edit", true);
        intent.putExtra("Email", mail);
        startActivity(intent);
    }

    final void addContact() {
        // The sender address becomes a mailto: URI, which the contacts app shows or offers to save
        // as a new contact.
        Uri data = Uri.fromParts("mailto", mail.fromAddr, null);
        Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
        intent.setData(data);
        startActivity(intent);
    }

    final void moveToTrash() {
        MoveToTrashTask task = new MoveToTrashTask(this, this);
        List<MailItem> mailList = new ArrayList<MailItem>();
        mail.starred = true;
        mailList.add(mail);
        // Maps the one-item list to the mail's current folder id, so the task receives the folder
        // the mail is leaving.
        Map<List<MailItem>, Integer> arg = new HashMap<List<MailItem>, Integer>();
        arg.put(mailList, mail.folder);
        task.execute(new Map[]{arg});
    }

    /**
     * A tap on an attachment row (its tag is the attachment) previews it; without a preview address
     * the "no preview" notice shows.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof MailInfo) {
            MailInfo att = (MailInfo) v.getTag();
            onEvent(1900, att.uri != null && att.uri.length() > 0 ? att : null);
        }
    }

    private void setListeners() {
        replyButton.setOnClickListener(new MessageActionListener(this));
        replyAllButton.setOnClickListener(new ReplyAllClickListener(this));
        forwardButton.setOnClickListener(new ForwardClickListener(this));
        fromAddrText.setOnClickListener(new FromAddrClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        leftArrow.setOnClickListener(new PrevMailClickListener(this));
        rightArrow.setOnClickListener(new NextMailClickListener(this));
        loadContentButton
                .setOnClickListener(new LoadContentClickListener(this));
        markCheckBox.setOnCheckedChangeListener(new MarkCheckedListener(this));
        noBodyFloatingLayout.setOnTouchListener(new NoBodyTouchListener(this));
        loadImageButton.setOnClickListener(new LoadImageClickListener(this));
    }

    /**
     * Edit and send get listeners only when the draft bar is showing, that is, when `showDraftBar`
     * found folder 1.
     */
    private void bindDraftButtons() {
        if (draftBar.getVisibility() == View.VISIBLE) {
            editButton.setOnClickListener(new EditClickListener(this));
            sendButton.setOnClickListener(new SendClickListener(this));
        }
    }

    final void showDraftBar() {
        // Folder 1 is the outbox in `folderName`; only there is the reply bar swapped for the edit
        // and send bar.
        if (mail.folder == 1) {
            inboxBar.setVisibility(View.GONE);
            draftBar.setVisibility(View.VISIBLE);
        }
    }

    public void showPreviousMail() {
        // The current mail's attachment list and flag are cleared before the lookup, even when no
        // previous mail exists.
        mail.attachments = null;
        mail.hasAttach = false;
        MailItem prev = FilterUtil.getPrevious(mail);
        if (prev != null) {
            // The list row of the first mail no longer names the one shown; -1 makes the list
            // find it by id.
            getIntent().removeExtra("shangmail.intent.extra.ADAPTER_POSITION");
            // Animates the outgoing content before the placeholders and the new load.
            scrollView.startAnimation(slideInAnimation);
            loadMail(prev.mailId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelTasks();
            resetAttachButton(pendingAttachment);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later `getIntent()` calls, in `startMailSync` and
        // `MailSendRunnable`, see the new extras; the new id is then loaded into this same screen.
        setIntent(intent);
        loadMail(intent.getExtras().getString("id"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void enableAttachButton(MailInfo att) {
        if (attachAdapter == null || att == null) {
            return;
        }
        // A position of -1 means the attachment is not in the adapter, and a missing child means
        // its row was not built; either case leaves the button alone.
        int pos = attachAdapter.getPosition(att);
        if (pos != -1) {
            View entry = attachList.getChildAt(pos);
            if (entry != null) {
                Button btn = (Button) entry
                        .findViewById(R.id.btn_attach_download);
                btn.setEnabled(true);
            }
        }
    }

    private void disableAttachButton(MailInfo att) {
        if (attachAdapter == null || att == null) {
            return;
        }
        int pos = attachAdapter.getPosition(att);
        if (pos != -1) {
            View entry = attachList.getChildAt(pos);
            if (entry != null) {
                Button btn = (Button) entry
                        .findViewById(R.id.btn_attach_download);
                btn.setEnabled(false);
            }
        }
    }

    private void refreshAttachButton(MailInfo attach) {
        if (attachAdapter == null || attach == null) {
            return;
        }
        int pos = attachAdapter.getPosition(attach);
        if (pos == -1) {
            return;
        }
        View entry = attachList.getChildAt(pos);
        if (entry != null) {
            Button btn = (Button) entry
                    .findViewById(R.id.btn_attach_download);
            // Looks for the saved file at `storage`/`name`. If it exists the label becomes Open;
            // otherwise the label is left as it was. Either way the button is enabled.
            File saveFile = new File(attach.storage, attach.name);
            if (saveFile.exists() && saveFile.isFile()) {
                btn.setText(R.string.btnOpen);
            }
            btn.setEnabled(true);
        }
    }

    private void resetAttachButton(MailInfo attach) {
        int pos = -1;
        if (attachAdapter != null && attach != null) {
            pos = attachAdapter.getPosition(attach);
            // 把下载状态复位
            FilterUtil.removeObserver(attach);
        }
        if (pos != -1) {
            View entry = attachList.getChildAt(pos);
            if (entry != null) {
                Button btn = (Button) entry
                        .findViewById(R.id.btn_attach_download);
                btn.setText(R.string.btnDownload);
                btn.setEnabled(true);
            }
        }
    }

    /**
     * Checks run in order: network, then mounted storage, then a bare file name. The first failure
     * shows its toast and stops. An existing file under the profile's storage path asks before
     * downloading again; otherwise the download starts at once.
     */
    public void requestAttachDownload(MailInfo att, int i) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, R.string.net_error_info_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppUtils.isStorageMounted()) {
            Toast.makeText(this, R.string.sdcard_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isPlainFileName(att.name)) {
            Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        String externalStoragePath = ProfileHelper.getProfile().storagePath;
        File saveFile = new File(externalStoragePath, att.name);
        if (saveFile.exists()) {
            // Remembered so that pressing back while this dialog is up can reset this attachment's
            // row.
            pendingAttachment = att;
            DialogParams params = new DialogParams();
            params.iconId = android.R.drawable.ic_dialog_alert;
            params.titleId = R.string.btnDownload;
            params.message = R.string.attach_already_saved;
            params.buttonIds = new int[]{R.string.attach_download_again,
                    R.string.cancel};
            params.showPositive = true;
            params.showNeutral = true;
            params.cancelable = true;
            params.callback = new ResendAttachListener(this, att);
            DialogFactory.create(11200, this, params).show();
        } else {
            startAttachDownload(att);
        }
    }

    private void startAttachDownload(MailInfo att) {
        // An attachment with a null `uri` is not downloaded.
        if (att.uri != null) {
            // The start event goes to this screen and, if it is registered, to the "Preview"
            // screen, so that both mark the attachment as downloading and disable its button
            // before the task runs.
            dispatchAttachAction(att, 6, handler);
            Handler h = HandlerRegistry.getHandler("Preview");
            if (h != null) {
                dispatchAttachAction(att, 6, h);
            }
            new DownloadAttachmentTask(this, this).execute(new MailInfo[]{att});
        }
    }

    // 6: download started, 7: download finished
    private void dispatchAttachAction(MailInfo att, int action, Handler handler) {
        // The target handler is wrapped for `AttachmentMessenger`, whose message code is the same
        // number `MessageHandler` routes to `handleAttachMessage`. Any action other than 6 or 7
        // sends nothing.
        MessageViewHandlerProvider holder = new MessageViewHandlerProvider(this, handler);
        ActionListener l = new AttachmentMessenger(-1412567291, holder);
        switch (action) {
            case 6:
                l.onStart(att);
                break;
            case 7:
                l.onFinish(att);
                break;
            default:
                break;
        }
    }

    public void openAttachment(String fileName) {
        Intent intent = createOpenIntent(fileName);
        // No intent means the name was rejected or the file is not on storage; an intent that no
        // installed app handles gets its own toast.
        if (intent == null) {
            Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
        } else if (!IntentUtils.canHandle(getApplicationContext(), intent)) {
            Toast.makeText(this, R.string.application_not_avalilable, Toast.LENGTH_SHORT)
                    .show();
        } else {
            startActivity(intent);
        }
    }

    /**
     * Accepts only a non-empty name with no directory part. "a.pdf" passes; "docs/a.pdf" fails
     * because `getName()` returns "a.pdf". "." and ".." are checked by hand because `getName()`
     * returns them unchanged.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0
                && name.equals(new File(name).getName())
                && !name.equals(".") && !name.equals("..");
    }

    private Intent createOpenIntent(String filename) {
        if (!isPlainFileName(filename)) {
            return null;
        }
        String extName = FileIcons.getMimeType(filename);
        String prefixPath = "file://"
                + ProfileHelper.getProfile().storagePath + "/" + filename;
        Intent i = null;
        // Returns null when the file is not there, so `openAttachment` shows "file not found"
        // instead of starting a viewer.
        if (!new File(ProfileHelper.getProfile().storagePath + "/"
                + filename).exists()) {
            return null;
        }
        i = new Intent(Intent.ACTION_VIEW);
        Log.i(logTag, "prefix = " + prefixPath + "  extName = " + extName);
        i.setDataAndType(Uri.parse(prefixPath), extName);
        return i;
    }

    public void showNextMail() {
        mail.attachments = null;
        mail.hasAttach = false;
        MailItem next = FilterUtil.getNext(mail);
        // Like `showPreviousMail`, but it steps forward and uses the other slide animation; with
        // no next mail, only the attachment fields are cleared.
        if (next != null) {
            getIntent().removeExtra("shangmail.intent.extra.ADAPTER_POSITION");
            scrollView.startAnimation(slideOutAnimation);
            loadMail(next.mailId);
        }
    }

    @Override
    public synchronized void onEvent(int code, Object payload) {
        // Codes 1400 and 3000 are handled alike: the list screen is told the mail is gone, then
        // this screen moves to the previous mail, or closes when there is none. Code 1800 is a
        // finished download, and code 1900 is a preview request.
        switch (code) {
            case 1400:
            case 3000:
                Handler h = HandlerRegistry.getHandler("MessageList");
                if (h != null) {
                    startMailSync(h, getIntent());
                }
                MailItem prev = FilterUtil.getPrevious(mail);
                if (prev != null) {
                    showPreviousMail();
                } else {
                    finish();
                }
                break;
            case 1800:
                if (payload != null && payload instanceof MailInfo) {
                    MailInfo att = (MailInfo) payload;
                    // A finished download posts a notification with the file name and sends the
                    // finish event to this screen and, if it is open, to "Preview".
                    NotificationHelper.notifyAttachment(att.name);
                    dispatchAttachAction(att, 7, handler);
                    Handler preview = HandlerRegistry.getHandler("Preview");
                    if (preview != null) {
                        dispatchAttachAction(att, 7, preview);
                    }
                }
                break;
            case 1900:
                if (payload != null && payload instanceof MailInfo) {
                    MailInfo att = (MailInfo) payload;
                    Intent intent = new Intent("act_free_sina_preview");
                    // The preview screen is told whether this attachment is still downloading.
                    // REORDER_TO_FRONT brings an existing preview activity forward instead of
                    // stacking a new one.
                    intent.putExtra("shangmail.intent.extra.ATTACH_DOWNLOADING",
                            FilterUtil.isObserved(att));
                    intent.putExtra("Attachment", att);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    // The string id itself is the message code, and `MessageHandler` turns it into
                    // the "no preview" toast.
                    handler.sendEmptyMessage(R.string.email_preview_no);
                }
                break;
            default:
                break;
        }
    }

    private void startMailSync(Handler h, Intent intent) {
        MessageViewHandlerHolder holder = new MessageViewHandlerHolder(this, h);
        MailMessenger messenger = new MailMessenger(intent,
                R.string.updateing, holder);
        // Tells the list handler, through the current intent's data, that this mail was removed.
        messenger.sendDelete(mail);
    }

    final void onDeleteClicked() {
        // Four cases. Outside trash (folder 4) with confirmation on, a dialog appears; without it,
        // the mail moves to trash. In trash with confirmation on, a dialog appears; without it,
        // the mail is deleted for good.
        if (mail.folder != 4) {
            if (moveToTrashEnabled) {
                confirmDelete(R.string.email_move_to_trash_notice);
            } else {
                moveToTrash();
            }
        } else if (moveToTrashEnabled) {
            confirmDelete(R.string.email_delete_notice);
        } else {
            deleteForever();
        }
    }

    private void confirmDelete(int messageTag) {
        DialogParams params = new DialogParams();
        String msg;
        // The dialog text is chosen again by folder; `messageTag` reaches only the callback.
        if (mail.folder != 4) {
            msg = getString(R.string.email_delete) + "? "
                    + (getResources().getString(R.string.email_move_to_trash_notice));
        } else {
            msg = getString(R.string.email_delete) + "? "
                    + (getResources().getString(R.string.email_delete_all_in_trash_notice));
        }
        params.iconId = android.R.drawable.ic_dialog_alert;
        params.titleId = R.string.mail_delete_confirm;
        params.message = msg;
        params.buttonIds = new int[]{R.string.confirm, R.string.cancel};
        params.showPositive = true;
        params.showNeutral = true;
        // `MessageNoticeConfirmAction` receives the notice id that `onDeleteClicked` chose.
        params.callback = new MessageNoticeConfirmAction(this,
                messageTag);
        DialogFactory.create(11200, this, params).show();
    }

    protected void openEditAndFinish() {
        // Same intent as `editMail`, but this screen closes once the editor starts.
        Intent intent = new Intent("act_free_sina_message_edit");
        intent.putExtra("edit", true);
        intent.putExtra("Email", mail);
        startActivity(intent);
        finish();
    }

    /**
     * Attachment data is filled on the calling thread before the background send starts, so the
     * runnable always sees it.
     */
    protected void startSend() {
        // Dialog id 1 is built by `onCreateDialog` and dismissed by `MailSendRunnable` on the UI
        // thread.
        showDialog(1);
        decodeAttachments();
        new Thread(new MailSendRunnable(this)).start();
    }

    /**
     * Attachments with a blank summary are read from their local storage path; all others get an
     * empty array.
     */
    private void decodeAttachments() {
        if (mail.attachments != null && mail.attachments.size() > 0) {
            for (MailInfo att : (ArrayList<MailInfo>) mail.attachments) {
                // Each attachment must have a non-null `summary`. For a blank one, `storage` is
                // opened as the file path and `length` sets the buffer size.
                if (att.summary.trim().length() == 0) {
                    att.data = readFileBytes(att.storage, att.length);
                } else {
                    att.data = new byte[0];
                }
            }
        }
    }

    /**
     * Reads up to `size` bytes with one `read` call into a buffer of that size. When the file
     * cannot be opened the result is null. Any exception, including the close of a stream that
     * never opened, is swallowed.
     */
    private byte[] readFileBytes(String fileName, long size) {
        int totalLen = 0;
        FileInputStream stream = null;
        byte[] total = null;
        try {
            stream = new FileInputStream(fileName);
            totalLen = (int) size;
            total = new byte[totalLen];
            stream.read(total);
        } catch (Exception e) {
        } finally {
            try {
                stream.close();
            } catch (Exception ex) {
            }
        }
        return total;
    }

    void markRead(MailItem mailItem) {
        if (FilterUtil.mailList != null) {
            // Sets `state` to 1 on the first entry of the shared list that equals the given mail;
            // a null list changes nothing.
            for (Object item : FilterUtil.mailList) {
                MailItem entry = (MailItem) item;
                if (entry.equals(mailItem)) {
                    entry.state = 1;
                    break;
                }
            }
        }
    }

    void showAlertDialog(int titleId, String message) {
        DialogParams params = new DialogParams();
        params.titleId = titleId;
        params.message = message;
        // A single confirm button; the dialog type 11200 is the same one used for the delete and
        // "already saved" prompts.
        params.iconId = R.drawable.ic_alert;
        params.showPositive = true;
        params.buttonIds = new int[]{R.string.confirm};
        DialogFactory.create(11200, this, params).show();
    }

    private void handleAttachMessage(Message msg) {
        Bundle data = msg.getData();
        // The parcel must be present, since `getValue()` is called before any null check. The
        // event name sits under the key string shown, and a message without it is ignored.
        AttachmentParcel parcel = data.getParcelable("shangmail.intent.extra.ATTACH_INSTANCE");
        String event = data.getString("com.free.sina.sm.pro.action.MAIL_EXPIRE");
        MailInfo att = (MailInfo) parcel.getValue();
        if (event != null) {
            if (event.equals("com.free.sina.sm.pro.action.ATTACH_DOWN_START")) {
                // Start marks the attachment as downloading and greys its button; finish clears
                // the mark and lets `refreshAttachButton` label it Open.
                FilterUtil.addObserver(att);
                disableAttachButton(att);
            } else if (event.equals("com.free.sina.sm.pro.action.ATTACH_DOWN_FINISH")) {
                FilterUtil.removeObserver(att);
                refreshAttachButton(att);
            } else if (event.equals("com.free.sina.sm.pro.action.ERROR")) {
                // 重新设置附件下载按钮，
                resetAttachButton(att);
            }
        }
    }

    /**
     * The left arrow shows when a previous mail exists and the right arrow when a next one exists,
     * as setListeners binds them.
     */
    void updateNavArrows(String mailId) {
        // Both arrows are computed from the current `mail` field.
        leftArrow.setVisibility(FilterUtil.getPrevious(mail) == null ? View.GONE
                : View.VISIBLE);
        rightArrow.setVisibility(FilterUtil.getNext(mail) == null ? View.GONE
                : View.VISIBLE);
    }

    void showContent(String content) {
        // A null body, or loading turned off, leaves the WebView as it was.
        if (content == null || !contentLoadEnabled) {
            return;
        }
        updateImageBlocking(content);
        contentWebView.loadDataWithBaseURL("email://", content, (mail.html ? "text/html"
                : "text/plain "), "utf-8", null);
    }

    private void updateImageBlocking(String content) {
        // Auto-loading unblocks images and records the mail id through `blockSender`, which is the
        // same record that `isBlocked` checks below.
        if (autoLoadImages) {
            webSettings.setBlockNetworkImage(false);
            loadImageButton.setVisibility(View.GONE);
            FilterUtil.blockSender(mail.mailId);
        } else {
            hasImages = content.contains("<img");
            // A body with "<img" whose id is not recorded gets blocked images and a visible load
            // button, until `LoadImageClickListener` records the id. A body without images, or one
            // already recorded, loads normally.
            if (!hasImages || FilterUtil.isBlocked(mail.mailId)) {
                loadImageButton.setVisibility(View.GONE);
                webSettings.setBlockNetworkImage(false);
            } else {
                loadImageButton.setVisibility(View.VISIBLE);
                webSettings.setBlockNetworkImage(true);
            }
        }
    }

    private void loadMail(String mailId) {
        // Every header field shows the loading text until the task fills it.
        fromAddrText.setText(R.string.loading);
        folderText.setText(R.string.loading);
        ccAddrText.setText(R.string.loading);
        toAddrText.setText(R.string.loading);
        subjectText.setText(R.string.loading);
        dateText.setText(R.string.loading);
        // The task is kept in `loadContentTask` so that `cancelTasks` can stop it when back is
        // pressed.
        loadContentTask = new LoadMailDetailTask(this, mailId).execute();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        showFloatingButtons();
        // The floating buttons are shown first; then the result of the activity's own
        // `onTouchEvent` decides whether the WebView still gets the event.
        return super.onTouchEvent(event);
    }

    public void showFloatingButtons() {
        floatingButtonLayout.setVisibility(View.VISIBLE);
        // Removing the pending hide first means repeated touches push the hide back to three
        // seconds after the last touch, instead of queueing several hides.
        handler.removeCallbacks(hideFloatingTask);
        handler.postDelayed(hideFloatingTask, 3000L);
    }

    /**
     * Dialog 1 is the progress shown while startSend sends the mail.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Every id other than 1 goes to the default handling.
        if (id != 1) {
            return super.onCreateDialog(id);
        }
        DialogParams params = new DialogParams();
        params.message = R.string.email_sending;
        return DialogFactory.create(11100, this, params);
    }

    /**
     * The handler registered as "MessageView": attachment download events, the "no preview" notice
     * and the app shutdown.
     */
    static final class MessageHandler extends Handler {
        final MessageView view;

        MessageHandler(MessageView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The code passed to `AttachmentMessenger` in `dispatchAttachAction`.
                case -1412567291:
                    view.handleAttachMessage(msg);
                    break;
                case R.string.email_preview_no:
                    Toast.makeText(view, R.string.email_preview_no, Toast.LENGTH_SHORT).show();
                    break;
                case R.string.handler_message_type_system_shut_down:
                    view.finish();
                    break;
            }
        }
    }

    /**
     * Links in the mail body open in the app that handles them (a browser, or the editor for
     * mailto:), so the mail stays on screen.
     */
    static final class ContentWebViewClient extends WebViewClient {
        final MessageView view;

        ContentWebViewClient(MessageView view) {
            this.view = view;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (IntentUtils.canHandle(view, intent)) {
                view.startActivity(intent);
            }
            // Returning true stops the WebView from loading the link itself, even when no app can
            // open it; in that case the tap does nothing.
            return true;
        }
    }

    /**
     * In the sent folder the button reads "send again" and opens the mail in the editor.
     */
    static final class ReplyAllClickListener implements View.OnClickListener {
        final MessageView view;

        ReplyAllClickListener(MessageView view) {
            this.view = view;
        }

        public void onClick(View v) {
            // Folder 2 is the sent folder in `folderName`.
            if (view.mail.folder == 2) {
                view.editMail();
            } else {
                view.forwardAllMail();
            }
        }
    }

    /**
     * Opens the forward editor for the shown mail.
     */
    static final class ForwardClickListener implements View.OnClickListener {
        final MessageView view;

        ForwardClickListener(MessageView view) {
            this.view = view;
        }

        public void onClick(View v) {
            view.forwardMail();
        }
    }

    /**
     * Tapping the sender's address opens the contacts screen for that address.
     */
    static final class FromAddrClickListener implements View.OnClickListener {
        final MessageView view;

        FromAddrClickListener(MessageView view) {
            this.view = view;
        }

        public void onClick(View v) {
            view.addContact();
        }
    }

    /**
     * Delete goes through the folder- and profile-dependent choice in `onDeleteClicked`.
     */
    static final class DeleteClickListener implements View.OnClickListener {
        final MessageView view;

        DeleteClickListener(MessageView view) {
            this.view = view;
        }

        public void onClick(View v) {
            view.onDeleteClicked();
        }
    }

    /**
     * Each tap on an arrow moves at most one mail; at the end of the list, `FilterUtil` returns
     * null and the screen stays put.
     */
    static final class PrevMailClickListener implements View.OnClickListener {
        final MessageView view;

        PrevMailClickListener(MessageView view) {
            this.view = view;
        }

        public void onClick(View v) {
            view.showPreviousMail();
        }
    }

    static final class NextMailClickListener implements View.OnClickListener {
        final MessageView view;

        NextMailClickListener(MessageView view) {
            this.view = view;
        }

        public void onClick(View v) {
            view.showNextMail();
        }
    }

    /**
     * Fetches the whole body of a mail whose body was not downloaded.
     */
    static final class LoadContentClickListener implements View.OnClickListener {
        final MessageView view;

        LoadContentClickListener(MessageView view) {
            this.view = view;
        }

        public void onClick(View v) {
            view.loadMailDetail();
        }
    }

    /**
     * The star box: the new state is stored as the mail's mark.
     */
    static final class MarkCheckedListener implements CompoundButton.OnCheckedChangeListener {
        final MessageView view;

        MarkCheckedListener(MessageView view) {
            this.view = view;
        }

        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // The field is set before syncing, because `syncMailState` stores the mail as it is.
            view.mail.marked = isChecked;
            view.syncMailState();
        }
    }

    /**
     * Touches on the no-body layout also show the floating buttons.
     */
    static final class NoBodyTouchListener implements View.OnTouchListener {
        final MessageView view;

        NoBodyTouchListener(MessageView view) {
            this.view = view;
        }

        public boolean onTouch(View v, MotionEvent event) {
            view.showFloatingButtons();
            // Returning false leaves the touch unconsumed, so the layout's own handling still
            // runs.
            return false;
        }
    }

    /**
     * Allows network images for this mail, as updateImageBlocking does for an allowed one.
     */
    static final class LoadImageClickListener implements View.OnClickListener {
        final MessageView view;

        LoadImageClickListener(MessageView view) {
            this.view = view;
        }

        public void onClick(View v) {
            // Recording the id makes `updateImageBlocking` let images through the next time this
            // mail is shown.
            FilterUtil.blockSender(view.mail.mailId);
            view.webSettings.setBlockNetworkImage(false);
            view.loadImageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the draft in the editor and closes this screen.
     */
    static final class EditClickListener implements View.OnClickListener {
        final MessageView view;

        EditClickListener(MessageView view) {
            this.view = view;
        }

        public void onClick(View v) {
            view.openEditAndFinish();
        }
    }

    /**
     * Sends the outbox mail shown.
     */
    static final class SendClickListener implements View.OnClickListener {
        final MessageView view;

        SendClickListener(MessageView view) {
            this.view = view;
        }

        public void onClick(View v) {
            view.startSend();
        }
    }

    /**
     * The "already saved" dialog: download again, or leave the button as it was.
     */
    static final class ResendAttachListener extends ActionCallback {
        final MessageView view;
        final MailInfo att;

        ResendAttachListener(MessageView view, MailInfo att) {
            this.view = view;
            this.att = att;
        }

        @Override
        public void onConfirm() {
            // Downloads again over the saved copy's name.
            view.startAttachDownload(att);
        }

        @Override
        public void onCancel() {
            // Cancelling re-enables the row button without starting a download.
            view.enableAttachButton(att);
        }
    }

    /**
     * Sends the mail off the UI thread, then posts itself to the handler to finish on the UI
     * thread: the list is told and the screen closes, or the error is shown.
     */
    static final class MailSendRunnable implements Runnable {
        final MessageView view;
        /**
         * False on the first run, on the worker thread, and true on the second run, after
         * `handler.post`, on the UI thread.
         */
        private boolean sent = false;
        private Exception error;

        MailSendRunnable(MessageView view) {
            this.view = view;
        }

        public void run() {
            if (!sent) {
                sent = true;
                try {
                    MailDataFacade.sendItem(view.mail);
                } catch (Exception e) {
                    // The exception is kept, so that the UI-thread run can show its message in the
                    // error dialog.
                    error = e;
                }
                view.handler.post(this);
                return;
            }
            // Runs on the UI thread. The progress dialog closes whether the send worked or failed.
            view.dismissDialog(1);
            if (error != null) {
                view.showAlertDialog(R.string.error, error.getMessage());
                return;
            }
            Handler h = HandlerRegistry.getHandler("MessageList");
            if (h != null) {
                // The list screen is told of the sent mail only when its handler is registered;
                // this screen closes either way.
                new MailMessenger(view.getIntent(), R.string.updateing,
                        new MessageViewHandlerHolder(view, h)).send(view.mail);
            }
            view.finish();
        }
    }
}
