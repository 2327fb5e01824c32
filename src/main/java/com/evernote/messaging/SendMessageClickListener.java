/*
 * Handles the send tap for a thread whose outbound send failed, doing the work on a new background
 * thread. It tries one of three repairs against fragment.failedOutboundThreadId, syncs that thread
 * when messages moved, and asks the sync service to send. It then posts the result to the
 * fragment's handler, which shows a retry toast or hides the composer. sendingInProgress is set
 * before the thread starts and cleared on both the normal and the exception path.
 */
package com.evernote.messaging;

import android.view.View;

import com.evernote.client.MessageSyncService;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import app.enums.ContactsSource;

import app.image.Contact2;

import java.util.ArrayList;
import java.util.List;

class SendMessageClickListener implements View.OnClickListener {
    final MessageThreadChatFragment fragment;

    SendMessageClickListener(MessageThreadChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.sendingInProgress = true;
        new Thread() {
            @Override
            public void run() {
                boolean failed = true;
                try {
                    boolean resolve;
                    // A threadIdValue of 0 or more means messages move from the failed outbound
                    // thread into that thread.
                    if(fragment.threadIdValue >= 0L) {
                        resolve = fragment.getAccount().getMessageUtil().moveOutboundMessages(fragment.failedOutboundThreadId, fragment.threadIdValue, false);
                        failed = !resolve;
                    } else {
                        // Otherwise they move to a different, existing outbound thread. The same
                        // id would be a move onto itself, so that case falls through to updating
                        // contacts.
                        if(fragment.outboundThreadIdValue >= 0L && fragment.outboundThreadIdValue != fragment.failedOutboundThreadId) {
                            resolve = fragment.getAccount().getMessageUtil().moveOutboundMessages(fragment.failedOutboundThreadId, fragment.outboundThreadIdValue, true);
                            failed = !resolve;
                        } else {
                            List<Contact2> participantContacts = new ArrayList<>(fragment.participants.size());

                            for (MessagingRecipient participant : fragment.participants) {
                                participantContacts.add(participant.contact);
                            }

                            if(fragment.getAccount().getMessageUtil().updateContacts(participantContacts, fragment.failedOutboundThreadId)) {
                                failed = false;
                            }

                            if(fragment.outboundThreadIdValue != fragment.failedOutboundThreadId) {
                                fragment.queueRefreshForThread(false, fragment.threadIdValue, fragment.failedOutboundThreadId);
                            }
                            // Updating contacts never triggers syncThread below, even when it
                            // succeeded.
                            resolve = false;
                        }
                    }

                    if(resolve) {
                        MessageSyncService.syncThread(fragment.getAccount(), fragment.failedOutboundThreadId);
                    }

                    if(!failed) {
                        fragment.threadFailType = ContactsSource.NONE;
                    }

                    fragment.sendingInProgress = false;
                    MessageSyncService.startAction(fragment.getAccount(), "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);
                } catch (Exception ex) {
                    MessageThreadChatFragment.LOG.error("Couldn't update contacts", ex);
                    fragment.sendingInProgress = false;
                } finally {
                    // failed starts true, so an exception before any step succeeds leaves
                    // showRetry true.
                    final boolean showRetry = failed;
                    fragment.handler.post(new Runnable() {
                        public void run() {
                            if(showRetry) {
                                ToastUtils.show(R.string.try_again, 0, 0);
                            } else {
                                // 8 is View.GONE, which hides the composer once the send was set
                                // up.
                                fragment.setComposerVisibility(8);
                            }

                        }
                    });
                }

            }
        }.start();
    }
}
