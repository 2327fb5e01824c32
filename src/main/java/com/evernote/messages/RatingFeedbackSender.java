package com.evernote.messages;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;

import app.userclient.AppFeedback;
import logging2.Logger2;

/**
 * Sends what the user entered on the ratings screen to the service as app feedback (the ratings of each
 * category, then the written feedback), on the thread that runs it. Everything is read from the screen when
 * this is made, as the screen finishes at once.
 */
class RatingFeedbackSender implements Runnable {

    private static final Logger2 LOGGER = Logger2.forClass(RatingFeedbackSender.class);

    private final Account2 account;
    private final String feedback;

    RatingFeedbackSender(RatingsFullscreenDialogActivity activity) {
        account = activity.getAccount();
        StringBuilder text = new StringBuilder();
        for (int i = 0, n = activity.getRatingCount(); i < n; i++) {
            text.append(activity.getRatingKey(i)).append('=').append(activity.getRatingAt(i)).append('\n');
        }
        CharSequence written = activity.feedbackInput.getText();
        if (written != null && written.length() > 0) {
            text.append('\n').append(written);
        }
        feedback = text.toString();
    }

    @Override
    public void run() {
        if (account == null || !account.isLoggedIn()) {
            LOGGER.warn("run - no signed-in account; feedback not sent", null);
            return;
        }
        try {
            Context context = Evernote.getAppContext();
            AppFeedback appFeedback = new AppFeedback();
            appFeedback.setFeedback(feedback);
            appFeedback.setApplicationVersion(applicationVersion(context));
            EvernoteSession session = EvernoteService.getSession(context, account.getAccountInfo());
            session.sendAppFeedback(appFeedback);
        } catch (Exception e) {
            LOGGER.error("run - sending the ratings feedback failed", e);
        }
    }

    private static String applicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
