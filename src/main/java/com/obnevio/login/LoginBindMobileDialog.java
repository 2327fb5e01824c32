/*
 * Asks the user to add a phone number, with the message text and analytics events chosen by an
 * integer mode fixed at construction. onCreate inflates the layout, picks the text, logs show
 * events and makes this dialog the handler for both buttons. onClick then either opens
 * phone-number management or just closes, logging a mode-specific event.
 */
package com.obnevio.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.client.tracker.Tracker;
import com.obnevio.R;

public class LoginBindMobileDialog extends AlertDialog implements View.OnClickListener {

    public static final int DEFAULT_MODE = 0;

    private TextView messageView;

    private TextView cancelView;

    private TextView bindView;

    private Activity activity;

    /**
     * This is read in both onCreate and onClick, and it is set only in the constructor.
     */
    private int mode;

    /**
     * Modes 1, 2, 3 and 5 get special handling, and mode 4 the cloud-space text with the
     * note-share events. Any other value gets the note-share text and events.
     */
    protected LoginBindMobileDialog(@NonNull final Activity activity, final int mode) {
        super(activity, R.style.BindMobileDialog);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bind) {
            // The management screen opens only when an activity is held; the dialog is dismissed
            // and the event logged either way.
            if (activity != null) {
                LoginHelper.startPhoneNumberManagement(activity, "");
            }
            dismiss();
            // Every mode other than 1 and 3, mode 5 included, logs the note confirm event.
            if (mode == 1) {
                Tracker.trackEvent("share_note", "adding_phone_guide_chat", "confirm", null);
            } else if (mode == 3) {
                Tracker.trackEvent("ocr", "click_add_number", "verify_phone_number", null);
            } else {
                Tracker.trackEvent("share_note", "adding_phone_guide_note", "confirm", null);
            }
        } else if (id == R.id.cancel) {
            if (mode == 1) {
                Tracker.trackEvent("share_note", "adding_phone_guide_chat", "cancel", null);
            } else if (mode == 3) {
                Tracker.trackEvent("ocr", "click_cancel", "verify_phone_number", null);
            } else if (mode != 5) {
                Tracker.trackEvent("share_note", "adding_phone_guide_note", "cancel", null);
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loginbindmoblile);
        // Outside touches do not close the dialog, leaving the two buttons to dismiss it.
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.message);
        cancelView = (TextView) findViewById(R.id.cancel);
        bindView = (TextView) findViewById(R.id.bind);
        // These default text, category and key values serve any unlisted mode; mode 2 replaces all
        // three (notebook text, key work_chat, category share_single_notebook), while modes 1, 3,
        // 4 and 5 change only the text.
        int messageRes = R.string.mobile_bind_dialog_text_note_share;
        String category = "share_single_note";
        String key = "share_note";
        if (mode == 1) {
            messageRes = R.string.mobile_bind_dialog_text_work_chat;
        } else if (mode == 2) {
            messageRes = R.string.mobile_bind_dialog_text_notebook_share;
            key = "work_chat";
            category = "share_single_notebook";
        } else if (mode == 4) {
            messageRes = R.string.cspace_bind_mobile_first;
        } else if (mode == 3) {
            messageRes = R.string.ocr_mobile_bind_dialog_message;
        } else if (mode == 5) {
            messageRes = R.string.ever_hub_bind_mobile_tips;
        }
        // Modes 3 and 5 ignore the key and category: mode 3 logs its own OCR event and mode 5 logs
        // none.
        if (mode == 3) {
            Tracker.trackEvent("ocr", "show_ocr_dialog", "verify_phone_number", null);
        } else if (mode != 5) {
            Tracker.trackEvent("share_note", "show_adding_phone_guide", key, null);
            Tracker.trackEvent("share_note", category, "", null);
        }
        messageView.setText(messageRes);
        cancelView.setOnClickListener(this);
        bindView.setOnClickListener(this);
    }
}
