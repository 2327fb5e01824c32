package com.evernote.util.crash;

import android.content.Context;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.util.AccountUtils;
import com.evernote.util.DiagnosticReport;

import app.userclient.SupportTicket;
import logging2.Logger2;

/**
 * Sends the report of the crash the app went down with (CrashDialogHandler logs it, with its causes, to the log
 * files) as a support ticket of the signed-in account: the device report and the breadcrumbs of what the app did;
 * with logs, the zipped log files too (only when the user agreed in SendCrashWithLogsActivity). Runs off the main
 * thread; clears the flag that asks for the crashes to be sent at the next start.
 */
public final class CrashReportSender {

    private static final Logger2 LOG = Logger2.forClass(CrashReportSender.class);

    private CrashReportSender() {
    }

    public static void sendPreviousCrashes(final boolean withLogs) {
        AppPrefs.sendCrashesOnStartup.setValue(false);
        new Thread("CrashReportSender") {
            @Override
            public void run() {
                send(withLogs);
            }
        }.start();
    }

    private static void send(boolean withLogs) {
        if (!AccountUtils.accountManager().hasActiveAccount()) {
            LOG.info("sendPreviousCrashes(): no account signed in, the crash report stays in the logs", null);
            return;
        }
        Context context = Evernote.getAppContext();
        Account2 account = AccountUtils.accountManager().getAccount();
        try {
            SupportTicket ticket;
            if (withLogs) {
                ticket = DiagnosticReport.buildFeedbackReport(account, context, null, false);
            } else {
                ticket = new SupportTicket();
                ticket.setIssueDescription(DiagnosticReport.buildReportText(context, false));
            }
            ticket.setSubject(withLogs ? "Crash Report with logs" : "Crash Report");
            ticket.addToTags("crash");
            EvernoteService.getSession(context, account.getAccountInfo()).fileSupportTicket(ticket);
            LOG.info("sendPreviousCrashes(): crash report sent, withLogs=" + withLogs, null);
        } catch (Exception e) {
            LOG.error("sendPreviousCrashes(): could not send the crash report", e);
        }
    }
}
