/*
 * Runs the mail editor screen for new mails, saved drafts, replies, forwards, shared content,
 * mailto links and feedback. onCreate loads the account list, binds the views and listeners, and
 * fills the fields from the launching intent in loadIntentData; only then does it take the text
 * snapshot that isEdited compares against, and then it settles the mail's id. Saving copies the
 * views into email via fillEmailFromViews, stores it through MailDataFacade and posts a refresh to
 * the list screens registered in HandlerRegistry. Sending validates the address fields, hands the
 * filled mail to SendEmailTask and closes. The email object, the attachments list,
 * selectedAccountIndex and the static draftSaved flag are shared by all of these paths.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.adapter.AttachmentAdapter;
import com.sina.free.sm.pro.android.adapter.RecipientSuggestionAdapter;
import com.sina.free.sm.pro.callback.HandlerProvider;
import com.sina.free.sm.pro.callback.MailMessenger;
import com.sina.free.sm.pro.config.Constants;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.DeviceInfo;
import com.sina.free.sm.pro.model.DialogParams;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.model.SyncSettings;
import com.sina.free.sm.pro.support.ActionCallback;
import com.sina.free.sm.pro.support.DialogFactory;
import com.sina.free.sm.pro.support.FileIcons;
import com.sina.free.sm.pro.support.HandlerRegistry;
import com.sina.free.sm.pro.support.Logger;
import com.sina.free.sm.pro.support.TimeUtils;
import com.sina.free.sm.pro.task.SendEmailTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Email edit activity: compose, edit drafts, reply and forward.
 */
public class MessageEdit extends Activity implements MailEventListener {

  /**
   * Set once by saveSnapshot, after the intent data has filled the views, so prefilled text does
   * not count as an edit in isEdited.
   */
  private String savedSubject;
  private String savedTo;
  private String savedCc;
  private String savedBody;
  private final String logTag = getClass().getSimpleName();
  private EditText contentField, subjectField;
  private MultiAutoCompleteTextView toField, ccField, bccField;
  private Button saveButton, sendButton, cancelButton;
  private View accountStatBar;
  private TextView titleText;
  /**
   * Stays null until initViews runs; selectAccountInSpinner returns early while it is null.
   */
  private ArrayAdapter spinnerAdapter = null;
  private boolean bccVisible = false;
  /**
   * Creation time in milliseconds, fixed for this instance; onCreate gives it to new mails and to
   * the copies it re-keys, so each save from one editor session carries the same mailId.
   */
  private final String sessionId = String.valueOf(System.currentTimeMillis());
  /**
   * Static, so the flag is shared by every instance of this activity. Once true, saveAndNotify
   * stops overwriting email.folder.
   */
  public static boolean draftSaved = false;

  /**
   * Null until loadIntentData reads the "Email" extra or onCreate creates a new MailItem; saving,
   * sending and the attachment checks dereference it.
   */
  MailItem email = null;
  /**
   * Together with matchedKey, set by selectAccountFromAddresses to the map value and key of the
   * first account found among a mail's recipients.
   */
  private String selectedAddress = null;
  private String matchedKey = null;
  /**
   * Contact objects from AccountManager.listAccounts; onCreate must load it before initViews,
   * which calls size() on it.
   */
  private List accounts = null;
  private LinearLayout attachList;
  private AttachmentAdapter attachAdapter = null;
  /**
   * onCreate starts it as an empty ArrayList and the forward path replaces it with the stored
   * attachments; fillEmailFromViews casts it to ArrayList.
   */
  private List attachments;
  private Spinner accountSpinner;
  private View sendAddressBar;

  /**
   * Index into both accounts and the spinner items, which share the same order; changed by
   * extractAccountNames, the spinner listener and selectAccountInSpinner.
   */
  int selectedAccountIndex = 0;
  /**
   * Read once when the activity object is built; its signature is appended whenever a body is
   * prefilled.
   */
  SyncSettings settings = ProfileHelper.getProfile();

  private String getAttachmentName(final ContentResolver cr, final Uri uri) {
    // A last segment that has a dot anywhere is kept unchanged; only a dot-less one, such as "42",
    // gets "." plus whatever FileIcons.getExtension returns for the resolver's MIME type.
    String name = uri.getLastPathSegment();
    if (name.lastIndexOf(".") == -1) {
      final String type = cr.getType(uri);
      name = name + "." + FileIcons.getExtension(type);
    }
    return name;
  }

  /**
   * Builds an attachment from the content behind the given uri.
   * 
   * @param data Intent that carried the uri.
   * 
   * @param attachmentUri Uri of the content to attach.
   * 
   * @return The attachment, or null if it cannot be read or is too large.
   */
  private MailInfo buildAttachment(final Intent data, final Uri attachmentUri) {
    // Returned as null when either the intent or the uri is null.
    MailInfo localAttachment = null;
    if (data != null) {
      if (attachmentUri != null) {
        final ContentResolver contentResolver = this.getContentResolver();
        localAttachment = new MailInfo();
        localAttachment.uri = attachmentUri.toString();
        final String[] proj = {
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE
        };
        // Asks the provider for the display name and size columns; when the provider returns no
        // cursor, the else branch below derives both from the uri instead.
        final Cursor returnCursor = this.managedQuery(
            attachmentUri,
            proj,
            null,
            null,
            null);
        if (returnCursor != null) {
          if (returnCursor.moveToFirst()) {
            final String displayName = returnCursor.getString(0);
            // The size is read as an int, and 0 is treated as unknown and recounted below.
            final int size = returnCursor.getInt(1);
            localAttachment.name = displayName;
            localAttachment.length = size;

            if (localAttachment.name == null) {
              localAttachment.name = getAttachmentName(contentResolver, attachmentUri);
            }

            if (localAttachment.length == 0) {
              localAttachment.length = getAttachmentSize(contentResolver, attachmentUri);
            }
            returnCursor.close();
            // The size is checked before the content is read, so oversized content is never
            // loaded; checkAttachmentSize shows the warning itself.
            if (!checkAttachmentSize(localAttachment.length)) {
              return null;
            }

            // Any failure while opening or reading, including OutOfMemoryError, drops the whole
            // attachment.
            try {
              final InputStream inputStream = contentResolver.openInputStream(attachmentUri);
              localAttachment.data = readStream(inputStream);
            } catch (final FileNotFoundException e) {
              return null;
            } catch (final OutOfMemoryError e) {
              return null;
            } catch (final Exception e) {
              return null;
            }
            // readStream swallows its own errors and signals them by returning null.
            if (localAttachment.data == null) {
              return null;
            }

            localAttachment.summary = "";
          } else {
            // A cursor without rows also yields no attachment.
            return null;
          }
        } else {
          // Without a cursor the content is read before the size check, and a
          // FileNotFoundException is only logged, leaving data null while the attachment can still
          // be returned.
          localAttachment.name = getAttachmentName(contentResolver, attachmentUri);
          localAttachment.length = getAttachmentSize(contentResolver, attachmentUri);
          try {
            final InputStream inputStream = contentResolver.openInputStream(attachmentUri);
            localAttachment.data = readStream(inputStream);
          } catch (final FileNotFoundException e) {
            Logger.debugError(logTag, e.getLocalizedMessage(), e);
          }
          // checkAttachmentSize already shows the warning
          if (!checkAttachmentSize(localAttachment.length)) {
            return null;
          }
        }
      }
    }
    return localAttachment;
  }

  // 判断两个串是否包含匹配(邮件地址或显示名称,如果是返回Key)
  private String findMatchingKey(final String addr, final Map releventAddress) {
    final String[] addrParts = addr.trim().split("\"|<|>");
    final Set entryset = releventAddress.entrySet();
    for (final String part : addrParts) {
      for (final Iterator iterator = entryset.iterator(); iterator.hasNext();) {
        final Map.Entry entry = (Map.Entry) iterator.next();
        if (entry.getKey().equals(part) || entry.getValue().equals(part)) {
          return (String) entry.getKey();
        }
      }
    }
    return null;
  }

  private List extractAccountNames(final List accounts) {
    // Builds the spinner labels in account order; selectedAccountIndex ends at the last account
    // flagged defaultSet, or keeps its prior value (0 at start) when none is flagged.
    final List emails = new LinkedList();
    int index = 0;
    for (final Iterator it = accounts.iterator(); it.hasNext(); index++) {
      final Contact account = (Contact) it.next();
      emails.add(account.address);
      if (account.defaultSet) {
        selectedAccountIndex = index;
      }
    }
    return emails;
  }

  private void handleSendIntent(final Intent intent) {
    final Bundle extras = intent.getExtras();

    // Handles ACTION_SEND: shared subject and text go into the fields, and a shared stream becomes
    // an attachment.
    final String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

    if (subject != null) {
      subjectField.setText(subject);
    }

    if (extras != null) {
      final String body = extras.getString(Intent.EXTRA_TEXT);

      if (body != null) {
        // Body text, three line breaks and the signature; with extras but no text only two line
        // breaks and the signature; with no extras the body is left alone.
        contentField.setText(body + "\n\n\n" + settings.signature);
      } else {
        contentField.setText("\n\n" + settings.signature);
      }

    }

    if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
      // Cleared so that the first save of this mail assigns its folder in saveAndNotify.
      draftSaved = false;
      final Uri attachmentUri = extras.getParcelable(Intent.EXTRA_STREAM);
      // A file uri pointing inside this app's own data directory is refused; any other uri goes
      // through buildAttachment.
      final MailInfo localAttachment =
          isAppPrivateFile(attachmentUri) ? null : buildAttachment(intent, attachmentUri);
      if (localAttachment != null) {
        attachments.add(localAttachment);
        refreshAttachmentList();
      }
    }
  }

  // Whether the uri is a file inside this application's own data directory
  private boolean isAppPrivateFile(final Uri uri) {
    // Only file-scheme uris with a path are checked; content uris and others return false and are
    // accepted.
    if (uri == null || !"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
      return false;
    }
    try {
      // Canonical paths resolve ".." and links before comparing. The added separator keeps a data
      // directory ending in "/app" from matching a file under "/app2/".
      final String path = new File(uri.getPath()).getCanonicalPath();
      final String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
      return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
    } catch (final IOException e) {
      // If a path cannot be resolved it is treated as private, so the attachment is refused.
      return true;
    }
  }

  /**
   * Asks the screen behind the given handler to refresh its list.
   */
  private void refreshLists(Handler handler) {
    // Wraps the list's handler so that MailMessenger can reach it, then posts the current mail
    // with the updating message id.
    RefreshListCallback callback = new RefreshListCallback(this, handler);
    MailMessenger messenger = new MailMessenger(getIntent(), R.string.updateing, callback);
    messenger.post(email);
  }

  private void refreshListsWithMessage(Handler handler, int what, Intent extra) {
    // Called from onEvent; the message id given as what goes into the messenger, which sends the
    // current mail to the wrapped handler.
    UpdateListCallback callback = new UpdateListCallback(this, handler);
    MailMessenger messenger = new MailMessenger(what, callback);
    messenger.send(email);
  }

  private void appendAddress(final MultiAutoCompleteTextView toView, final String to) {
    // 如果to的长度为零，那么返回，不是 再拼地址
    if (to.length() == 0) {
      return;
    }
    toView.append(to + ", ");
  }

  /**
   * Helper function that adds all the addresses in the specified array using
   * {@link #appendAddress}.
   * 
   * @param toView The UI element that the address will be appended to.
   * @param addrs An array of email addresses to append.
   */
  private void appendAddresses(final MultiAutoCompleteTextView toView, final String[] addrs) {
    // Nothing to append for a null or empty array
    if (addrs == null || addrs.length == 0) {
      return;
    }
    for (final String addr : addrs) {
      appendAddress(toView, addr);
    }
  }

  /**
   * This is called when an email is loaded
   */
  private void onEmailLoaded(final MailItem email) {

  }

  private void selectAccountFromAddresses(
      final String addresses[],
      final String ccAddresses[],
      final Map accounts) {
    // To addresses are tried first and the first match returns at once; cc addresses are tried
    // only when no To address matched.
    for (final String addr : addresses) {
      final String key = findMatchingKey(addr, accounts);
      if (key != null) {
        selectedAddress = (String) accounts.get(key);
        matchedKey = key;
        return;
      }
    }

    // 如果主收件没有指定，继续指定邮件地址
    if (selectedAddress == null && ccAddresses != null) {
      for (final String addr : ccAddresses) {
        final String key = findMatchingKey(addr, accounts);
        if (key != null) {
          selectedAddress = (String) accounts.get(key);
          matchedKey = key;
          break;
        }
      }

    }

    // If no matching email address was found, use the current default.
    if (selectedAddress == null) {
    }
  }

  private boolean validateAddresses() {
    // The To list must be present and valid; cc and bcc are checked only when visible and
    // non-empty. The first failing field gets a format error and false is returned.
    String addressList = toField.getText().toString().trim();
    // validate addressList
    if (!isValidAddressList(addressList)) {
      toField.setError(getString(R.string.format_error));
      return false;
    }

    if (ccField.getVisibility() == View.VISIBLE) {
      addressList = ccField.getText().toString().trim();
      if (addressList.length() != 0 && !isValidAddressList(addressList)) {
        ccField.setError(getString(R.string.format_error));
        return false;

      }
    }

    if (bccField.getVisibility() == View.VISIBLE) {
      addressList = bccField.getText().toString().trim();
      if (addressList.length() != 0 && !isValidAddressList(addressList)) {
        bccField.setError(getString(R.string.format_error));
        return false;
      }
    }
    // validate successfully.
    return true;
  }

  private boolean checkAttachmentSize(final long size) {
    // Two limits apply, Constants.maxAttachmentSize and free storage from AppUtils; a size exactly
    // equal to a limit passes, and either failure shows the warning dialog.
    if (size > Constants.maxAttachmentSize) {
      showSizeWarning();
      return false;
    }
    final long availableSpace = AppUtils.getAvailableStorageSize();

    if (size > availableSpace) {
      showSizeWarning();
      return false;
    }

    return true;
  }

  private boolean isValidAddressList(String addressList) {

    if (addressList == null || addressList.trim().length() == 0) {
      return false;
    }
    // 去除双引号之间的子串,非贪婪
    final Pattern dquotedp = Pattern.compile("\".*?\"");
    Matcher m = dquotedp.matcher(addressList.trim());
    addressList = m.replaceAll("");
    final String addresses[] = addressList.split("(,|;)");
    // Group 1 takes everything between the first "<" and the last ">".
    final Pattern emailPattern = Pattern.compile("<(.*)?>");

    for (final String address : addresses) {
      String addr = address.trim();
      // 如果找到尖括号
      m = emailPattern.matcher(addr);
      if (m.find()) {
        addr = m.group(1);
      }
      // The first pattern accepts a local part of word characters, "-", ".", "\" or "+", then
      // either a bracketed numeric prefix or dotted labels, ending in 2 to 4 letters or 1 to 3
      // digits; the second accepts a quoted name before an angle-bracketed address.
      final boolean invalid = !addr.trim()
          .matches(
              "([\\w-\\.\\\\+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$") &&
          !addr.trim()
              .matches(
                  // address with a quoted display name
                  "((\".*\")|('.*'))(\\s)*<(\\s)*(\\w+((-|_|\\.)\\w+)*)@(\\w+\\.([a-zA-Z]+)(\\.\\w+)?)(\\s)*>");

      if (invalid) {
        return false;
      }
    }
    return true;
  }

  /**
   * Helper function to safely read a stream and return the results as a byte
   * array.
   * 
   * @param is InputStream
   * @return byte array with the contents or null if not successful
   */
  private byte[] readStream(InputStream is) {
    // Returns null on any failure, including OutOfMemoryError; the stream is closed only after a
    // full read.
    byte[] result = null;
    try {
      result = IOUtils.toByteArray(is);
      is.close();
    } catch (final FileNotFoundException e) {
    } catch (final OutOfMemoryError oome) {
    } catch (final Exception e) {
    }
    return result;
  }

  // Size of the content behind the uri, or 0 if it cannot be read
  private long getAttachmentSize(ContentResolver cr, Uri uri) {
    // The uri string must contain "//", otherwise 0. The size is whatever available() reports on
    // the freshly opened stream, and any open or read failure also gives 0.
    InputStream fis;
    final int index = uri.toString().lastIndexOf("//");
    if (-1 != index) {
      final String localPath = uri.toString().substring(index + 1);
      try {
        fis = cr.openInputStream(uri);

      } catch (final FileNotFoundException e) {
        return 0;
      }
      try {
        final int size = fis.available();
        fis.close();
        return size;
      } catch (final IOException e) {
        return 0;
      }
    }
    return 0;
  }

  private String buildHeaderText(MailItem email) {
    // Sender, received time, To, cc and subject, each followed by a blank line; it heads the
    // quoted original in HTML replies and forwards.
    return this.getString(R.string.msg_view_sender) + email.fromAddr + "\n\n" +
        this.getString(R.string.emailRecDateLabel) + TimeUtils.formatTime(email.time) + "\n\n" +
        this.getString(R.string.email_to) + email.toAddr + "\n\n" +
        this.getString(R.string.email_cc) + email.cc + "\n\n" +
        this.getString(R.string.email_subject) + " : " + email.subject + "\n\n";
  }

  private void saveAndNotify(int folder) {
    // A mail saved to folder 3 gets original folder 1 and sent status 0.
    if (folder == 3) {
      email.originalFolder = 1;
      email.sentStatus = 0;
    }
    // The folder is set only on the first save while draftSaved is false. Later saves keep it.
    if (!draftSaved) {
      email.folder = folder;
      draftSaved = true;
    }
    // The views are copied in after the folder logic and before the store call, so the stored mail
    // holds the current text, sender and attachments.
    fillEmailFromViews();
    MailDataFacade.saveItem(email);

    // notify refresh messageList
    Handler handler = HandlerRegistry.getHandler("MessageList");
    if (handler != null) {
      refreshLists(handler);
    }
    handler = HandlerRegistry.getHandler("ViewFolders");
    if (handler != null) {
      refreshLists(handler);
    }
  }

  private void handleViewIntent(final Intent intent) {
    // Handles ACTION_VIEW: address arrays from the extras are appended to To, cc and bcc, then the
    // data uri adds more, either parsed as mailto or split on commas into To.
    final Bundle extras = intent.getExtras();
    final String[] recepientAddr = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
    if (recepientAddr != null) {
      appendAddresses(toField, recepientAddr);
    }

    final String[] ccAddrStr = intent.getStringArrayExtra(Intent.EXTRA_CC);

    if (ccAddrStr != null) {
      appendAddresses(ccField, ccAddrStr);
    }

    final String[] bccAddrStr = intent.getStringArrayExtra(Intent.EXTRA_BCC);
    if (bccAddrStr != null) {
      appendAddresses(bccField, bccAddrStr);
    }
    final String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

    if (subject != null) {
      subjectField.setText(subject);
    }
    final Uri dataUri = intent.getData();
    if (dataUri != null) {
      if ("mailto".equals(dataUri.getScheme())) {
        parseMailto(dataUri.toString());
      } else {
        final String ssp = dataUri.getSchemeSpecificPart();
        if (ssp != null) {
          appendAddresses(toField, ssp.split(","));
        }
      }
    }

    // The body is set only when the intent has extras, with the same layout as in
    // handleSendIntent.
    if (extras != null) {
      final String bodyText = extras.getString(Intent.EXTRA_TEXT);
      if (bodyText != null) {
        contentField.setText(bodyText + "\n\n\n" + settings.signature);
      } else {
        contentField.setText("\n\n" + settings.signature);
      }
    }
  }

  private void parseMailto(String mailto) {
    int index = mailto.indexOf("?");
    int length = "mailto".length() + 1;
    String to = "";
    try {
      if (index == -1) {
        to = decodeUrl(mailto.substring(length));
      } else {
        to = decodeUrl(mailto.substring(length, index));
      }
      appendAddresses(toField, to.split(" ,"));
    } catch (UnsupportedEncodingException e) {

    }
    Uri uri = Uri.parse("foo://" + mailto);
    List<String> cc = uri.getQueryParameters("cc");
    appendAddresses(ccField, cc.toArray(new String[cc.size()]));

    List<String> toList = uri.getQueryParameters("to");
    appendAddresses(toField, toList.toArray(new String[toList.size()]));

    List<String> bcc = uri.getQueryParameters("bcc");
    appendAddresses(bccField, bcc.toArray(new String[bcc.size()]));

    List<String> subject = uri.getQueryParameters("subject");
    if (subject.size() > 0) {
      subjectField.setText(subject.get(0));
    }

    List<String> body = uri.getQueryParameters("body");
    if (body.size() > 0) {
      contentField.setText(body.get(0));
    }
  }

  final boolean hasContent() {
    // Line breaks are removed from the body before comparing. A new mail prefilled with only line
    // breaks and a signature that has no line breaks of its own counts as empty unless it has a
    // subject, so Save just closes.
    final String content = contentField.getText().toString().replace("\n", "");
    final String subject = subjectField.getText().toString().trim();
    if (!subject.equals("") || !content.equals(settings.signature)) {
      return true;
    }
    return false;
  }

  private String decodeUrl(String url) throws UnsupportedEncodingException {
    return URLDecoder.decode(url, "UTF-8");
  }

  private void loadIntentData() {
    // Get the Intent that started this Activity.
    final Intent intent = getIntent();
    // Dispatches on the intent action: SENDTO, VIEW and SEND each have a handler; any other action
    // uses the extras to open a stored mail, a feedback form or a blank mail.
    final String action = intent.getAction();
    final Bundle extras = intent.getExtras();
    final String type = intent.getType();
    // check send mail to action
    if (Intent.ACTION_SENDTO.equals(action)) {
      handleSendToIntent(intent);

    } else if (Intent.ACTION_VIEW.equals(action)) {
      handleViewIntent(intent);

    } else if (Intent.ACTION_SEND.equals(action)) {
      // share action
      handleSendIntent(intent);
    } else {
      if (extras != null) {
        // A non-null "Email" extra means an existing mail; the "edit" flag loads it as is,
        // otherwise it becomes a forward or reply.
        email = (MailItem) extras.get("Email");
        if (email != null) {
          // check if this is a saved draft message
          if (extras.getBoolean("edit")) {
            onEmailLoaded(email);
            // Set so that later saves keep this draft's existing folder instead of overwriting it.
            draftSaved = true;
            subjectField.setText(email.subject == null ? "" : email.subject);
            toField.setText(email.toAddr == null ? "" : email.toAddr);
            ccField.setText(email.cc == null ? "" : email.cc);
            // The cc row is shown only when the draft has a non-blank cc.
            ccField.setVisibility(email.cc == null || email.cc.trim().length() <= 0 ? View.GONE
                : View.VISIBLE);
            final String body = email.raw == null ? "" : (new String(email.raw));

            // For these mail types line breaks become <BR> and the body is shown as HTML
            if (email.folder == 3
                || email.folder == 1) {
              // Newlines become <BR> so that Html.fromHtml keeps the line breaks while it turns
              // markup into styled text.
              final String content = body.replace("\n", "<BR>");
               Spanned spannedText = Html.fromHtml(content);
               contentField.setText(spannedText);
            } else {
               contentField.setText(body);
            }

            // The sender picker is shown only when there is more than one account to choose from.
            sendAddressBar.setVisibility(accounts.size() > 1 ? View.VISIBLE : View.GONE);

            // Points the spinner and selectedAccountIndex at the draft's own account.
            selectAccountInSpinner();// 选定账户。
            // loading attachments info
            if (email.attachments != null) {
              final Iterator it = email.attachments.iterator();
              while (it.hasNext()) {
                final MailInfo info = (MailInfo) it.next();
                attachments.add(info);
              }
              refreshAttachmentList();
            }
            // 焦点至邮件地址
            toField.requestFocus();
          } else {
            // Reloaded from the store by id to get the full mail. email.toAddr must be non-null here.
            email = MailDataFacade.queryItem(email.mailId);
            // Addresses are split on commas or semicolons for account matching and for rebuilding
            // the recipient lists.
            final String tos[] = email.toAddr.trim().split("(,|;)");
            String ccs[] = null;
            if (email.cc != null && email.cc.trim().length() > 0) {
              ccs = email.cc.trim().split("(,|;)");
            }
            // Map of own accounts, matched by findMatchingKey on either key or value.
            final Map accounts = AccountManager.getAddressMap();
            selectAccountFromAddresses(tos, ccs, accounts);
            // 转发
            if (extras.getBoolean("forward")) {
              draftSaved = false;
              email.forwarded = true;
              subjectField.setText(getString(R.string.email_forward_title) + email.subject);
              // 得到消息附件
              attachments = MailDataFacade.queryAttachments(email.mailId);
              refreshAttachmentList();
              // 焦点至邮件地址
              toField.requestFocus();

              // check if need reply message.
            } else if (extras.getBoolean("reply")) {
              // 设定发件人
              selectAccountInSpinner();
              draftSaved = false;

              email.replied = true;
              // A reply goes to the original sender only, and attachments are not carried over.
              toField.setText(email.fromAddr);// 设定收件人邮件地址
              subjectField.setText(this.getString(R.string.email_reply_title) + email.subject);
              contentField.requestFocus();

              // clear and delete unsend attachment
              email.attachments = null;
              email.hasAttach = false;

              // if need reply all
            } else if (extras.getBoolean("forwardall")) {
              selectAccountInSpinner();
              draftSaved = false;
              email.replied = true;
              // delete unsend attachment
              email.attachments = null;
              email.hasAttach = false;
              subjectField.setText(this.getString(R.string.email_reply_title) + email.subject);
              String tolist = email.fromAddr;
              // rebuild receipt list and cc list
              for (final String to : tos) {
                final String user = findMatchingKey(to, accounts);
                if (user == null && this.isValidAddressList(to)) {
                  tolist += ";" + to;
                }
              }
              toField.setText(tolist);

              if (ccs != null) {
                String ccList = "";

                // cc keeps every entry that matches no own account, without validation, joined by
                // ";" only between entries.
                for (final String receipt : ccs) {
                  final String user = findMatchingKey(receipt, accounts);
                  if (user == null) {
                    ccList += ccList.length() > 0 ? ";" + receipt : receipt;
                  }
                }

                ccField.setText(ccList);
                ccField.setVisibility(View.VISIBLE);
              } else {
                ccField.setVisibility(View.GONE);
              }

              contentField.requestFocus();
            }

            // The original body decoded as UTF-8, left empty if decoding fails.
            String oringinalBody = "";
            try {
              oringinalBody = new String(email.raw, "utf-8");
            } catch (final UnsupportedEncodingException e2) {

            }
            contentField.setText("\n\n" + email.subject + "\n\n" + email.cc + "\n\n" + email.time +
                "\n\n");
            String headerText = buildHeaderText(email);

            // HTML mails get the signature, quote note, header block and a plain-text form of the
            // body with carriage returns removed; plain mails get a separator, the quote note and
            // the raw body, with no signature or header. This runs for forward, reply and any
            // other extras alike.
            if (email.html) {
              contentField.setText("\n\n\n" + settings.signature + "\n" +
                  this.getString(R.string.quote_note) + "\n\n" + headerText + "\n"
                  + TimeUtils.toPlainText(oringinalBody).replaceAll("\r", ""));
            } else {
              contentField.setText("\n\n" + "<-------------------->" +
                  "\n\n" +
                  this.getString(R.string.quote_note) + "\n" +
                  oringinalBody.replace("\r", ""));
            }
          }
        } else if ("feedback".equals(extras.getString("type"))) {
          // Feedback mode fixes and hides both the recipient and the subject, fills the body with
          // app version, OS version, model, network type and locale lines, and puts the cursor at
          // the end.
          toField.setText(Constants.contactEmail);
          toField.setVisibility(View.GONE);
          subjectField.setText(R.string.user_feedback);
          subjectField.setVisibility(View.GONE);
          final DeviceInfo devpro = AppUtils.buildDeviceInfo();
          String temp =AppUtils.getString(R.string.device_profile_soft_version) + ":" +
          AppUtils.getAppVersion() + "\n\n" +
          AppUtils.getString(R.string.device_profile_systent_version) + ":" +
          devpro.osVersion + "\n\n" +
          AppUtils.getString(R.string.device_profile_model) + ":" +
          devpro.model + "\n\n" +
          AppUtils.getString(R.string.device_profile_network_type) + ":" +
          devpro.networkType + "\n\n" +
          AppUtils.getString(R.string.device_profile_local) + ":" +
          devpro.locale + "\n\n" +
          AppUtils.getString(R.string.device_profile_feedback) + ":" +
          "\n\n";
          contentField.setText(temp);
          contentField.setFocusable(true);
          contentField.setSelection(temp.length());
          draftSaved = false;
          if (titleText != null) {
            titleText.setText(R.string.user_feedback);
          }
        }
      } else {
        // No extras means a blank new mail; here the signature is added only when useSignature is
        // set.
        sendAddressBar.setVisibility(accounts.size() > 1 ? View.VISIBLE : View.GONE);
        if (settings.useSignature) {
          contentField.setText("\n\n\n" + settings.signature);
        }
        draftSaved = false;
        toField.requestFocus();
      }

    }

  }

  private void handleSendToIntent(final Intent data) {
    // 当点击mailto启动：
    draftSaved = false;
    final String sendToString = data.getDataString();
    if (sendToString != null) {
      final String trimmedString = sendToString.trim();
      final String lowerCaseMailto = trimmedString.toLowerCase();
      final String addressList = lowerCaseMailto.replaceFirst("mailto:(.*)", "$1");
      toField.setText(Uri.decode(addressList));
      contentField.setText("\n\n" + settings.signature);
    }
  }

  private void showSizeWarning() {
    // A cancelable error dialog with one confirm button; SizeWarningListener handles its button.
    final DialogParams p = new DialogParams();
    p.iconId = R.drawable.ic_alert;
    p.titleId = R.string.error;
    p.message = R.string.attach_size_huge;
    p.cancelable = true;
    p.buttonIds = new int[]{R.string.confirm};
    p.showPositive = true;
    p.callback = new SizeWarningListener(this);
    DialogFactory.create(
        11200,
        this,
        p).show();
  }

  private void initViews() {
    // Needs accounts loaded: an empty list shows the account status bar and disables Send.
    attachList = ((LinearLayout) findViewById(R.id.message_edit_attach_list));

    toField = ((MultiAutoCompleteTextView) findViewById(R.id.message_edit_autotext_to));
    ccField = ((MultiAutoCompleteTextView) findViewById(R.id.message_edit_autotext_cc));
    bccField = ((MultiAutoCompleteTextView) findViewById(R.id.message_edit_autotext_bcc));
    subjectField = ((EditText) findViewById(R.id.message_edit_edittext_sujbect));
    contentField = ((EditText) findViewById(R.id.message_edit_edittext_content));
    saveButton = ((Button) findViewById(R.id.message_edit_button_save));
    sendButton = ((Button) findViewById(R.id.message_edit_button_send));
    cancelButton = ((Button) findViewById(R.id.message_edit_button_cancel));
    /* Initialize handles to account states. */
    accountStatBar = findViewById(R.id.account_stat_bar);
    sendAddressBar = findViewById(R.id.send_address_select_bar);
    accountSpinner = (Spinner) findViewById(R.id.sp_send_account);
    if (accounts.size() < 1) {
      accountStatBar.setVisibility(View.VISIBLE);
    } else {
      accountStatBar.setVisibility(View.GONE);
    }
    final RecipientSuggestionAdapter suggestionAdapter =
        RecipientSuggestionAdapter.getInstance(this);
    // All three address fields share one suggestion adapter and a comma tokenizer, which matches
    // the ", " that appendAddress writes.
    toField.setAdapter(suggestionAdapter);
    toField.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

    ccField.setAdapter(suggestionAdapter);
    ccField.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

    bccField.setAdapter(suggestionAdapter);
    bccField.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
    titleText = (TextView) findViewById(R.id.message_list_title_bar_text);
    final List accountlist = extractAccountNames(accounts);
    spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, accountlist);
    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    accountSpinner.setAdapter(spinnerAdapter);
    // The index was just set by extractAccountNames on the line above, so the spinner opens on the
    // default account.
    accountSpinner.setSelection(selectedAccountIndex);
    if (accounts.size() > 0) {
      sendButton.setEnabled(true);
    } else {
      sendButton.setEnabled(false);
    }
  }

  private boolean hasAttachmentChanges() {
    String filename;
    boolean result = false;
    // One side null counts as a change only if the other side is non-empty. With both present,
    // storage paths are compared after trimming, with null as "". Example: saved [a, b] and
    // current [b, a] is no change; current [a, c] is a change.
    if (attachments == null && email.attachments == null) {
      result = false;
    } else if (email.attachments != null && attachments == null) {
      result = email.attachments.size() > 0;
    } else if (email.attachments == null && attachments != null) {
      result = attachments.size() > 0;
    } else {
      List savedList = new ArrayList();
      List currentList = new ArrayList();
      for (final Iterator it = attachments.iterator(); it.hasNext();) {
        filename = ((MailInfo) it.next()).storage;
        if (filename == null) {
          filename = "";
        }
        currentList.add(filename.trim());
      }

      for (final Iterator it = email.attachments.iterator(); it.hasNext();) {
        filename = ((MailInfo) it.next()).storage;
        if (filename == null) {
          filename = "";
        }
        savedList.add(filename.trim());
      }

      if (savedList.size() == currentList.size()) {
        final Iterator it = savedList.iterator();
        while (it.hasNext()) {
          if (!currentList.contains(it.next())) {
            return true;
          }
        }
        return false;
      } else {
        result = true;
      }
    }

    return result;
  }

  /**
   * Returns whether or not this message has been edited (i.e. whether the user
   * has made changes to it yet).
   */
  private boolean isEdited() {
    // Compares subject, To (trimmed), cc and body with the snapshot, then the attachments; bcc is
    // not compared.
    if (!subjectField.getText().toString().equals(savedSubject)) {
      return true;
    }

    if (!toField.getText().toString().trim().equals(savedTo.trim())) {
      return true;
    }

    if (!ccField.getText().toString().equals(savedCc)) {
      return true;
    }

    if (!contentField.getText().toString().equals(savedBody)) {
      return true;
    }

    if (hasAttachmentChanges()) {
      return true;
    }
    return false;
  }

  private boolean shouldConfirmExit() {
    return isEdited();
  }

  final void confirmExit() {

    // When edits exist, shows the save-or-discard dialog whose buttons are handled by
    // SaveConfirmListener; otherwise closes at once.
    if (shouldConfirmExit()) {
      final DialogParams params = new DialogParams();
      params.message = R.string.email_save_confirm;
      params.buttonIds = new int[]{R.string.confirm, R.string.cancel};
      params.cancelable = true;
      params.showPositive = true;
      params.showNeutral = true;
      params.callback = new SaveConfirmListener(this);
      DialogFactory.create(
          11200,
          this,
          params).show();
    } else {
      finish();
    }
  }

  /**
   * Sends only after all visible address fields validate; on failure the error stays on the field
   * and the screen stays open.
   */
  final void onSendClicked() {
    if (validateAddresses()) {
      sendEmail();
    }
  }

  private void bindListeners() {
    saveButton.setOnClickListener(new SaveClickListener(this));
    sendButton.setOnClickListener(new SendClickListener(this));
    cancelButton.setOnClickListener(new CancelClickListener(this));
    accountSpinner.setOnItemSelectedListener(new AccountSelectedListener(this));
  }

  final void fillEmailFromViews() {
    /* Copy the fields and the sender account into the email. */
    email.subject = subjectField.getText().toString();
    email.toAddr = toField.getText().toString();
    email.cc = ccField.getText().toString();
    email.bcc = bccField.getText().toString();
    if (accounts.size() > 0) {
      email.account = ((Contact) accounts.get(selectedAccountIndex)).address;
      email.fromAddr = ((Contact) accounts.get(selectedAccountIndex)).formatWithName();
    } else {
      email.account = "";
      email.fromAddr = "";
    }

    try {
      // Size is the UTF-8 byte count, so a body "hé" gives size 3.
      email.raw = contentField.getText().toString().getBytes("utf-8");
    } catch (final UnsupportedEncodingException e) {
      email.raw = new byte[0];
    }
    email.time = System.currentTimeMillis();
    email.size = email.raw.length;
    email.hasContent = true;// just for Outgoing Mail
    if (attachments != null) {

      // Each attachment is tagged with the current mailId, which onCreate has already finalised. A
      // non-null list, even an empty one, marks the mail as having attachments.
      for (final Iterator it = attachments.iterator(); it.hasNext();) {
        final MailInfo attachment = (MailInfo) it.next();
        attachment.email = email.mailId;
      }

      email.hasAttach = true;
      email.attachments = (ArrayList) attachments;

    }
  }

  private void selectAccountInSpinner() {

    // If either widget hasn't been initialized yet, don't try to set values.
    if (spinnerAdapter == null || accountSpinner == null) {
      return;
    }

    // Selects the first spinner item equal to the mail's account after trimming; with no match the
    // selection is unchanged. email.account must be non-null.
    final int count = spinnerAdapter.getCount();
    for (int index = 0; index < count; ++index) {
      if (((String) spinnerAdapter.getItem(index)).trim().equals(email.account.trim())) {
        accountSpinner.setSelection(index);
        selectedAccountIndex = index;
        return;
      }
    }
  }

  private void sendEmail() {
    // The views are copied in before the task runs. The activity is passed as both constructor
    // arguments, since it is also the MailEventListener, and it finishes right after starting the
    // task.
    fillEmailFromViews();
    final SendEmailTask sender = new SendEmailTask(this, this);
    sender.execute(new MailItem[] { email });
    finish();
  }

  private void refreshAttachmentList() {
    if (attachments != null) {
      if (attachments.size() > 0) {

        // The adapter is created once, over the attachments list that exists at that moment; each
        // call rebuilds every row view.
        if (attachAdapter == null) {
          attachAdapter = new AttachmentAdapter(this, R.layout.attach_item,
              attachments);
        }

        attachList.setVisibility(View.VISIBLE);
        attachList.removeAllViews();

        for (int index = 0; index < attachments.size(); index++) {
          final View localView = attachAdapter.getView(index, null, null);
          attachList.addView(localView);
        }
        attachAdapter.notifyDataSetChanged();
      } else {
        // An empty list hides the attachment area; a null list leaves it as it is.
        attachList.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Stash a copy of the fields we care about in the current state of an email.
   */
  private void saveSnapshot() {
    savedSubject = subjectField.getText().toString();
    savedTo = toField.getText().toString();
    savedCc = ccField.getText().toString();
    savedBody = contentField.getText().toString();
  }

  /**
   * Event 2000 refreshes whichever list screens currently have a handler registered.
   */
  @Override
  public void onEvent(final int requestCode, final Object arg) {
    switch (requestCode) {
      case 2000:
        final Handler listHandler = HandlerRegistry.getHandler("MessageList");
        final Handler folderHandler = HandlerRegistry.getHandler("ViewFolders");
        // 如果messageList没有启动，那么，为空
        if (listHandler != null) {
          refreshListsWithMessage(listHandler, R.string.updateing, this.getIntent());
        }

        // Same for the folder view
        if (folderHandler != null) {
          refreshListsWithMessage(folderHandler, R.string.updateing, this.getIntent());
        }
        break;
    }

  }

  /**
   * Removes the attachment at the given index; returns false if the index is out of range.
   */
  public boolean removeAttachment(final int index) {
    // Out-of-range indexes return false; the number fields of the remaining attachments are left
    // as they were.
    if (index >= 0 && index < attachments.size()) {
      attachments.remove(index);
      refreshAttachmentList();
      return true;
    }
    return false;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int responseCode, final Intent data) {
    super.onActivityResult(requestCode, responseCode, data);

    switch (requestCode) {
      // The request code is the resource id used when the attachment browser is started from the
      // menu.
      case R.string.attach_select:

        switch (responseCode) {

          case RESULT_OK:
            final Bundle extras = data.getExtras();

            // The browser returns the file path under "Attachment" and its size as a Long under
            // "size".
            final String path = (String) extras.get("Attachment");
            final long size = (Long) extras.get("size");
            final MailInfo localAttachment = new MailInfo();
            localAttachment.storage = path;
            localAttachment.length = size;
            localAttachment.summary = "";

            // add to attachments
            if (attachments == null) {
              attachments = new ArrayList();
            }
            // number is the position of the attachment at the time it was appended.
            localAttachment.number = attachments.size();
            attachments.add(localAttachment);
            refreshAttachmentList();
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.message_edit);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
        R.layout.message_list_title_bar);
    final TextView titletext = (TextView) findViewById(R.id.message_list_title_bar_text);
    titletext.setText(R.string.email_edit);
    // Accounts and the attachment list must exist before initViews and loadIntentData use them.
    accounts = AccountManager.listAccounts();
    attachments = new ArrayList();
    // Get a handle to all of the fields we will need to read or write.
    initViews();
    bindListeners();
    loadIntentData();

    // Stash a snapshot of the starting message contents.
    saveSnapshot();

    // A new mail gets originalFolder 1 and the session id as its mailId.
    if (email == null) {
      email = new MailItem();
      email.originalFolder = 1;

      // record sessionId
      email.mailId = sessionId;

    } else {
      // The mail is marked unsent. Folder 1 with sentStatus 2, replies and forwards outside folder
      // 3, and folder 2 all keep the old id in originalId and take the session id as mailId.
      email.sent = false;
      if ((email.folder == 1) &&
          (email.sentStatus == 2)) {
        email.originalId = email.mailId;
        email.mailId = sessionId;
      } else if (email.replied || email.forwarded) {
        // Reply and forward get a new key unless the mail type is 3
        if (email.folder != 3) {
          email.originalId = email.mailId;
          email.mailId = sessionId;
        }
      } else if (email.folder == 2) {
        email.originalId = email.mailId;
        email.mailId = sessionId;
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.mail, menu);
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // If BACK was pressed, do same as the Cancel button.
    boolean res = false;
    // Back with edits opens the confirm dialog and consumes the key; otherwise the default
    // handling runs.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && shouldConfirmExit()) {
      confirmExit();
      res = true;
    } else {
      res = super.onKeyDown(keyCode, event);
    }
    return res;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {

    switch (item.getItemId()) {
      case R.id.email_bcc:
        // Show or hide the "Bcc" box.
        bccVisible = true;
        // Shows both cc and bcc and disables the menu item, so this is a one-time action.
        ccField.setVisibility(bccVisible ? View.VISIBLE
            : View.INVISIBLE);
        bccField.setVisibility(bccVisible ? View.VISIBLE
            : View.INVISIBLE);
        item.setEnabled(false);
        break;

      // action.attach
      case R.id.email_attach:
        // The attachment browser is started only when storage is mounted, and its result comes
        // back to onActivityResult.
        if (AppUtils.isStorageMounted()) {
          final Intent intent = new Intent(
              "act_free_sina_browse_attachment");
          startActivityForResult(intent,R.string.attach_select);
        } else {
          Toast.makeText(this, getString(R.string.sdcard_not_available), Toast.LENGTH_LONG).show();
        }
        break;

    }
    return true;
  }

  /**
   * Saves the mail as a draft when it holds anything, then closes the editor.
   */
  static final class SaveClickListener implements View.OnClickListener {
    final MessageEdit editor;

    SaveClickListener(MessageEdit editor) {
      this.editor = editor;
    }

    public void onClick(View v) {
      // Saves to folder 3.
      if (editor.hasContent()) {
        editor.saveAndNotify(3);
      }
      editor.finish();
    }
  }

  /**
   * Checks the addresses and sends.
   */
  static final class SendClickListener implements View.OnClickListener {
    final MessageEdit editor;

    SendClickListener(MessageEdit editor) {
      this.editor = editor;
    }

    public void onClick(View v) {
      editor.onSendClicked();
    }
  }

  /**
   * Cancel behaves like Back: it asks before discarding edits.
   */
  static final class CancelClickListener implements View.OnClickListener {
    final MessageEdit editor;

    CancelClickListener(MessageEdit editor) {
      this.editor = editor;
    }

    public void onClick(View v) {
      editor.confirmExit();
    }
  }

  /**
   * The sender spinner keeps selectedAccountIndex in step with the chosen account.
   */
  static final class AccountSelectedListener implements AdapterView.OnItemSelectedListener {
    final MessageEdit editor;

    AccountSelectedListener(MessageEdit editor) {
      this.editor = editor;
    }

    /**
     * The position indexes both the spinner labels and accounts, since extractAccountNames kept
     * the same order.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      editor.selectedAccountIndex = position;
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
  }

  /**
   * The attachment size warning has only an OK button, which just closes it.
   */
  static final class SizeWarningListener extends ActionCallback {
    final MessageEdit editor;

    SizeWarningListener(MessageEdit editor) {
      this.editor = editor;
    }
  }

  /**
   * The "save to drafts?" dialog on leaving: confirm saves, cancel discards; both close the editor.
   */
  static final class SaveConfirmListener extends ActionCallback {
    final MessageEdit editor;

    SaveConfirmListener(MessageEdit editor) {
      this.editor = editor;
    }

    @Override
    public void onConfirm() {
      editor.saveAndNotify(3);
      editor.finish();
    }

    @Override
    public void onCancel() {
      editor.finish();
    }
  }

  /**
   * Hands the handler it was given to the messenger that tells a list of a saved mail.
   */
  static class RefreshListCallback implements HandlerProvider {
    /**
     * Keeps the editor and the target list's handler; getHandler returns that handler.
     */
    final MessageEdit editor;
    final Handler handler;

    RefreshListCallback(MessageEdit editor, Handler handler) {
      this.editor = editor;
      this.handler = handler;
    }

    public Handler getHandler() {
      return handler;
    }
  }

  /**
   * The same, for the messenger that tells a list of a sent mail.
   */
  static final class UpdateListCallback extends RefreshListCallback {
    UpdateListCallback(MessageEdit editor, Handler handler) {
      super(editor, handler);
    }
  }
}
