/*
 * Background job that gathers the thread list's data and writes each result straight into the
 * fragment's fields. It refreshes messaging and blocked state, then reads threads matching the
 * current search, blocked threads, and participants and suggested threads when needed. It then
 * posts a ThreadListUpdater to the UI thread, which reads those fields only after this run has
 * written them.
 */
package com.evernote.messaging;

import android.text.TextUtils;

import com.evernote.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class ThreadLoader implements Runnable {
    final MessageThreadListFragment fragment;
    /**
     * When true, participants are re-read even if the all-threads adapter exists. The updater also
     * passes this flag to setThreads.
     */
    final boolean refresh;

    ThreadLoader(MessageThreadListFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        fragment.getAccount().getMessagingManager().refreshMessagingState();
        fragment.getAccount().getMessagingManager().refreshBlockedState();
        fragment.threads = fragment.getAccount().getMessageUtil().getThreads(fragment.searchText);
        if (!CollectionUtil.isCollectionEmpty(fragment.threads)) {
            if (fragment.getAccount().isExpired()) {
                // hide threads whose title says the feature is unsupported in this version
                Iterator<ThreadSummary> iterator = fragment.threads.iterator();
                while (iterator.hasNext()) {
                    ThreadSummary threadSummary = iterator.next();
                    if (threadSummary != null && !TextUtils.isEmpty(threadSummary.threadName)) {
                        if (threadSummary.threadName.contains("当前版本不支持此功能")) {
                            iterator.remove();
                        }
                    }
                }
            }
        }

        // Blocked threads are read only when blocking is enabled and no search is active;
        // otherwise an empty list, not null, is stored.
        fragment.blockedThreads = fragment.getAccount().getMessagingManager().isBlockingEnabled() && TextUtils.isEmpty(fragment.searchText)
                ? fragment.getAccount().getMessageUtil().getBlockedThreads()
                : new ArrayList();
        HashMap participants = null;
        // Participants stay null when the adapter exists and refresh is false. A failed query is
        // logged and also leaves them null.
        if (fragment.allThreadsAdapter == null || refresh) {
            try {
                participants = fragment.getAccount().getMessageUtil().getThreadParticipants();
            } catch (Exception e) {
                MessageThreadListFragment.LOG.error("Failed to get thread participants:", e);
            }
        }

        // When this branch is skipped, allThreads is not reset, so the field keeps its previous
        // value.
        if (fragment.suggestedEnabled && TextUtils.isEmpty(fragment.searchText)) {
            MessageUtil messageUtil = fragment.getAccount().getMessageUtil();
            fragment.allThreads = messageUtil.getSuggestedThreads(fragment.contextType, fragment.noteGuid);
        }

        fragment.mActivity.runOnUiThread(new ThreadListUpdater(this, participants));
    }

}
