/*
 * Reads and writes the system clipboard through the app-wide context. Each operation catches every
 * exception, so callers never see a clipboard failure: a read returns null instead, and a write
 * shows a failure toast.
 */
package com.evernote.publicinterface;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.evernote.Evernote;
import com.evernote.util.DisplayUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import logging2.Logger2;

public class ClipboardUtils {
    protected static final Logger2 LOG = Logger2.forTag(ClipboardUtils.class.getSimpleName());

    public static CharSequence getClipboardText() {
        Context appContext = Evernote.getAppContext();
        try {
            ClipboardManager clipboardManager = DisplayUtil.getClipboardManager(appContext);
            if (clipboardManager.hasPrimaryClip()) {
                ClipData primaryClip = clipboardManager.getPrimaryClip();
                // Only the first item of the primary clip is read. Null comes back when there is
                // no clip, the clip has zero items, the item holds no text, or a manager call
                // throws.
                if (primaryClip != null && primaryClip.getItemCount() > 0) {
                    return primaryClip.getItemAt(0).getText();
                }
            }
        } catch (Exception e) {
            LOG.error("getClipBoard", e);
        }
        return null;
    }

    public static void copyToClipboard(CharSequence charSequence, boolean showToast) {
        Context appContext = Evernote.getAppContext();
        try {
            DisplayUtil.getClipboardManager(appContext).setPrimaryClip(ClipData.newPlainText(null, charSequence));
            LOG.debug("copied to clipboard", null);
            if (showToast) {
                ToastUtils.show(R.string.clipboard_copy_success, 0, 0);
            }
        } catch (Exception e) {
            // The failure toast is shown even when showToast is false.
            ToastUtils.show(R.string.operation_failed, 0, 0);
        }
    }
}
