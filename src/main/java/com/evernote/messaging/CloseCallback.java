package com.evernote.messaging;

import android.widget.ListView;

/**
 * Closing the empty-state search bar's search scrolls the thread list back to its top, as the
 * list header's search does (MessageThreadListFragment.onCreateView).
 */
class CloseCallback implements Runnable {
    final ThreadListUpdater threadListUpdater;

    CloseCallback(ThreadListUpdater threadListUpdater) {
        this.threadListUpdater = threadListUpdater;
    }

    @Override
    public void run() {
        final ListView listView = threadListUpdater.threadLoader.fragment.listView;
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });
        }
    }
}
