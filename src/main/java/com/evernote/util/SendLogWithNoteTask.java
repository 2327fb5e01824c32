package com.evernote.util;

import android.app.Activity;

import com.evernote.client.Account2;

import java.io.File;

/**
 * The activity log with one note's ENML file added (the note list's "export ENML"): zipped like
 * SendLogTask's and handed on the same way.
 */
public class SendLogWithNoteTask extends SendLogTask {

    private final Account2 account;
    private final String noteGuid;
    private final boolean isLinked;

    public SendLogWithNoteTask(Account2 account, Activity activity, String noteGuid, boolean isLinked) {
        super(activity);
        this.account = account;
        this.noteGuid = noteGuid;
        this.isLinked = isLinked;
    }

    @Override
    protected File doInBackgroundInternal() {
        return DiagnosticReport.zipNoteLogs(account, mContext, DiagnosticReport.buildReportText(mContext, false),
                noteGuid, isLinked);
    }
}
