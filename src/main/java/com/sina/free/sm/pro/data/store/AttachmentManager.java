/*
 * Downloads a mail's attachment from the server and writes it into the folder named by the stored
 * profile. Only after the file is written is that folder recorded in MailDatabase. listAttachments
 * reads the stored attachment summaries back. downloadAttachment drives the flow: request, parse,
 * writeAttachment, then storeAttachment.
 */
package com.sina.free.sm.pro.data.store;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.f.IoException;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.g.MailDataRequest;
import com.sina.free.sm.pro.response.MailResponseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AttachmentManager {
    public static final String tag = AttachmentManager.class.getSimpleName();

    public static List listAttachments() {
        return MailDatabase.getAttachmentSummaries();
    }

    public static void downloadAttachment(MailInfo mailInfo) throws ProtocolException {
        // The target folder comes from the profile's storagePath field, read once per call.
        String downloadDir = ProfileHelper.getProfile().storagePath;
        try {
            MailDataRequest req = new MailDataRequest(mailInfo);
            MailResponseParser resp = (MailResponseParser) req.execute();
            // The parser fills the attachment bytes and returns the object that writeAttachment
            // saves.
            MailInfo mailInfo2 = resp.setAttachmentData(mailInfo);
            writeAttachment(mailInfo2, downloadDir);
            // storage and the database row change only after writeAttachment returns, so a failed
            // write leaves the record as it was.
            mailInfo.storage = downloadDir;
            storeAttachment(mailInfo);
        } catch (ProtocolException e) {
            if (e.code == 407) {
                if (SessionManager.autoLogin()) {
                    downloadAttachment(mailInfo);
                }
            } else if (e.code == 411) {
                throw new ProtocolException(e.code, AppUtils.getString(R.string.attach_download_email_send_not_support));
            }
        }
    }

    public static void writeAttachment(MailInfo amailInfo, String dir) {
        FileOutputStream fout = null;
        try {
            // name is appended to dir as it stands, so a name such as ../x can point outside dir.
            // The isInside check below refuses such a name before any file is opened.
            File target = new File(dir + "/" + amailInfo.name);
            if (!isInside(new File(dir + "/"), target)) {
                throw new IOException("attachment name outside download folder");
            }
            fout = new FileOutputStream(target);
            fout.write(amailInfo.data);
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                }
            }
        } catch (IOException e2) {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e3) {
                }
            }
            // Not written: the caller must not record the attachment as saved.
            throw new IoException();
        } catch (Throwable th) {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e4) {
                }
            }
            throw th;
        }
    }

    /**
     * Compares canonical paths, with a separator forced onto the base. Base /d/dl becomes /d/dl/,
     * so /d/dl/a passes, /d/dl2/a fails, and /d/dl/../x resolves to /d/x and fails.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    private static void storeAttachment(MailInfo mailInfo) {
        MailDatabase.updateAttachmentStorage(mailInfo);
    }
}
