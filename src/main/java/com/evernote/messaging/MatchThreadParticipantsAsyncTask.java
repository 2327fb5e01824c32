/*
 * Finds the threads whose participants match a given list and hands their ids to a callback. The
 * thread-to-participants map is either injected with setThreadToParticipantMap before execute or
 * loaded in the background; a load failure yields null. Only threads with the same participant
 * count are compared. Each wanted participant must be found, by identity id when it has one and
 * otherwise by contact type and id. The result goes to the weakly held callback as
 * onPostExecute(null, ids) and is dropped if the callback has been collected.
 */
package com.evernote.messaging;

import android.os.AsyncTask;

import com.evernote.asynctask.TaskCallback;
import com.evernote.client.Account2;
import logging2.Logger2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MatchThreadParticipantsAsyncTask extends AsyncTask<Void, Void, List<Long>> {

    protected static final Logger2 LOG = Logger2.forTag("MatchThreadParticipantsAsyncTask");

    /**
     * Held weakly so a pending task does not keep its callback, such as an activity, alive.
     */
    private WeakReference<TaskCallback> callback;
    private Account2 account;
    private List<MessagingRecipient> participants;
    private HashMap<Long, List<MessagingRecipient>> threadToParticipants;

    public MatchThreadParticipantsAsyncTask(Account2 account,
                                              List<MessagingRecipient> participants,
                                              TaskCallback taskCallback) {
        this.account = account;
        this.participants = participants;
        callback = new WeakReference<TaskCallback>(taskCallback);
    }

    /**
     * Supplying a map here skips the load in doInBackground; it must be called before execute.
     */
    public  void setThreadToParticipantMap(HashMap<Long, List<MessagingRecipient>> threadToParticipants) {
        this.threadToParticipants = threadToParticipants;
    }

    @Override
    protected List<Long> doInBackground(Void... paramArrayOfVoid) {

        if (threadToParticipants == null) {
            try {
                threadToParticipants = account.getMessageUtil().getThreadParticipants();
            } catch (Exception e) {
                LOG.debug("Failed to getAllThreadParticipants", e);
                // The callback then receives a null list.
                return null;
            }
        }

        // Collect the threads whose participants are exactly the given ones
        LinkedList<Long> matchingThreads = new LinkedList<Long>();
        for (Map.Entry<Long, List<MessagingRecipient>> entry : threadToParticipants.entrySet()) {
            // Threads with a different participant count are skipped before any keys are built.
            if (entry.getValue().size() != participants.size()) {
                continue;
            }

            // Keys are "typeValue_contactId" for every contact, plus the identity id as text when
            // it is non-zero. For example, type value 1, id 5 and identity 77 give "1_5" and "77".
            // A wanted recipient with identity 77 matches through "77"; one with identity 0 needs
            // "1_5".
            Set<String> existingRecipients = new HashSet<String>();
            for (MessagingRecipient recipient : entry.getValue()) {
                existingRecipients.add(recipient.contact.getType().getValue() + "_" + recipient.contact.getId());

                // match on the contact as well as on the identity, if there is one
                if (recipient.identityId != 0) {
                    existingRecipients.add("" + recipient.identityId);
                }
            }

            boolean contained = true;

            for (MessagingRecipient recipient : participants) {
                if (recipient.identityId == 0 && !existingRecipients.contains(recipient.contact.getType().getValue() + "_" + recipient.contact.getId())) {
                    contained = false;
                    break;
                }

                if (recipient.identityId != 0 && !existingRecipients.contains(recipient.identityId + "")) {
                    contained = false;
                    break;
                }
            }

            if (contained) {
                matchingThreads.add(entry.getKey());
            }
        }

        return matchingThreads;
    }

    @Override
    protected void onPostExecute(List<Long> l) {
        if (callback == null) {
            return;
        }
        TaskCallback t = callback.get();
        if (t == null) {
            return;
        }
        t.onPostExecute(null, l);
    }
}
