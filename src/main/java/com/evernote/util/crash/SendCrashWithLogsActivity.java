package com.evernote.util.crash;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.evernote.constants.Constants;
import com.evernote.messages.MessageCard;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.util.CrashReporter;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

/**
 * A dialog asking to send crash logs. Its message is either the legal-copy extra or a default
 * string, with the privacy-policy URL for the account's service formatted in. "Send" either sends
 * earlier crashes with `true` or, if a start-activity intent was forwarded, launches that intent
 * instead. "Cancel" sends with `false`.
 */
public class SendCrashWithLogsActivity extends MaterialDialogActivity {

    @Override
    protected boolean isLoginRequired() {
        // The dialog declares that no login is required.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDialogTitle(R.string.crash_dialog_send_logs_title);

        // The privacy-policy URL is built from the current account's service URL.
        final String au = Constants.getPrivacyPolicyUrl(getAccount().getAccountInfo().getServiceUrl());
        final String message;
        if (getIntent().hasExtra("EXTRA_CRASH_LEGAL_COPY")) {
            message = getIntent().getStringExtra("EXTRA_CRASH_LEGAL_COPY");
        } else {
            message = getString(R.string.crash_dialog_send_logs_content);
        }
        // The message is used as a format string with the URL as its only argument, and the result
        // is parsed as HTML so the link can be tapped.
        setLinkableMessage(Html.fromHtml(String.format(message, au)), true);

        // Null when the crash dialog forwarded no start activity; this picks which branch the send
        // button takes.
        final Intent i = getIntent().getParcelableExtra("EXTRA_START_ACTIVITY");

        setPositiveButton(R.string.crash_dialog_send_logs_send, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a start intent, crashes are sent and the dialog is dismissed with a
                // toast. With one, only that activity is started; nothing is sent and the dialog
                // is not dismissed here.
                if (i == null) {
                    CrashReportSender.sendPreviousCrashes(true);
                    dismissDialog();
                    ToastUtils.show(R.string.logs_sent_successfully);
                } else {
                    startActivity(i);
                }
            }
        });

        setNegativeButton(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling still calls `sendPreviousCrashes`, but with `false`.
                CrashReportSender.sendPreviousCrashes(false);
                dismissDialog();
            }
        });
    }

    @Override
    public MessageCard.CardShowContext getDismissEvent() {
        // Returns null, so there is no dismiss event for this dialog.
        return null;
    }
}
