package com.evernote.messages;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;

import logging2.Logger2;

/**
 * Confirms the account's email address with the service from the confirmation dialog ("this is still my
 * address"), on its own thread: the dialog finishes at once. The service's user is then read again so that the
 * stored date of the last confirmation moves on, and the prompt waits for the next interval.
 */
public class EmailConfirmTask extends Thread {

    private static final Logger2 LOGGER = Logger2.forClass(EmailConfirmTask.class);

    private final Account2 account;

    public EmailConfirmTask(EmailConfirmActivity activity) {
        super("EmailConfirmTask");
        this.account = activity.getAccount();
    }

    @Override
    public void run() {
        if (!account.isUsable()) {
            LOGGER.warn("run - account is not usable; not confirming", null);
            return;
        }
        AccountInfo2 info = account.getAccountInfo();
        try {
            EvernoteSession session = EvernoteService.getSession(Evernote.getAppContext(), info);
            session.confirmEmail();
            if (!info.updateEmailConfirmation(session.refreshUser(), true)) {
                // The service's user did not carry the date: the confirmation was made now.
                info.setLastEmailConfirm(System.currentTimeMillis());
            }
        } catch (Exception e) {
            LOGGER.error("run - confirming the email address failed", e);
        }
    }
}
