/*
 * Runs on the UI thread and applies what ThreadLoader fetched to MessageThreadListFragment. First
 * it chooses between the empty-state layout and the list, inflating the empty-state view once and
 * wiring a second search bar, search controller and new-chat button inside it. Then it creates or
 * updates the all-threads and blocked sections in the fragment's CompositeAdapter, restores the
 * selection and refreshes the search empty view. Last, it fills or empties the suggested-chats and
 * suggested-people sections. All state lives in fields the loader has just written.
 */
package com.evernote.messaging;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.ui.ToolbarSearchController;
import com.evernote.util.TabletUtils;
import com.obnevio.R;

import java.util.HashMap;

class ThreadListUpdater implements Runnable {
    final ThreadLoader threadLoader;
    /**
     * Maps thread ids to participants. It is null when the loader skipped the query or the query
     * failed.
     */
    final HashMap participants;

    ThreadListUpdater(ThreadLoader threadLoader, HashMap participants) {
        this.threadLoader = threadLoader;
        this.participants = participants;
    }

    public void run() {
        // Once the fragment has exited, the loaded results are dropped and no view is touched.
        if (!threadLoader.fragment.mbIsExited) {
            // Empty means no search text and no normal or blocked threads. A search with no hits
            // does not count and is left to updateEmptyView.
            boolean empty = TextUtils.isEmpty(threadLoader.fragment.searchText) &&
                    (threadLoader.fragment.threads == null || threadLoader.fragment.threads.isEmpty()) &&
                    (threadLoader.fragment.blockedThreads == null || this.threadLoader.fragment.blockedThreads.isEmpty());

            if (empty) {
                // The stub is inflated on the first empty result only. Later empty results reuse
                // the view and the controller built here.
                if (threadLoader.fragment.emptyStateView == null) {
                    threadLoader.fragment.emptyStateView = ((ViewStub) (threadLoader.fragment.rootView.findViewById(R.id.no_messages_stub))).inflate();

                    // These assignments replace the fragment's searchBar, searchButton,
                    // newThreadButton and searchController with the ones in the empty-state view.
                    // Later calls such as handleKeyDown and onSaveInstanceState then act on this
                    // controller.
                    threadLoader.fragment.searchBar = threadLoader.fragment.emptyStateView.findViewById(R.id.empty_search_header);
                    TextView searchHintTv = (TextView) threadLoader.fragment.searchBar.findViewById(R.id.search_hint);
                    searchHintTv.setText(R.string.message_search_hint);
                    threadLoader.fragment.searchButton = threadLoader.fragment.searchBar.findViewById(R.id.search_button);
                    threadLoader.fragment.newThreadButton = threadLoader.fragment.searchBar.findViewById(R.id.new_thread_button);
                    threadLoader.fragment.searchController = new ToolbarSearchController(threadLoader.fragment.mActivity, threadLoader.fragment, threadLoader.fragment.mActivity.getString(R.string.message_search_hint), threadLoader.fragment.searchWatcher, threadLoader.fragment.searchBar, threadLoader.fragment.searchButton, threadLoader.fragment.listView);

                    threadLoader.fragment.newThreadButton.setOnClickListener(threadLoader.fragment.newChatClickListener);
                    threadLoader.fragment.searchController.setOffsetProvider(new SearchSizeCallback(this));
                    threadLoader.fragment.searchController.setCloseCallback(new CloseCallback(this));
                    threadLoader.fragment.searchController.setActionModeCallback(new ActionModeCallback(this));
                    threadLoader.fragment.searchButton.setOnClickListener(threadLoader.fragment.searchController);

                    threadLoader.fragment.emptyStateButton = threadLoader.fragment.emptyStateView.findViewById(R.id.message_btn_empty_state);
                    // Only tablets get a working empty-state button. On phones, new chats start
                    // from the new-thread button in the search bar.
                    if (TabletUtils.isTablet()) {
                        threadLoader.fragment.emptyStateButton.setOnClickListener(threadLoader.fragment.newChatClickListener);
                    } else {
                        threadLoader.fragment.emptyStateButton.setVisibility(View.GONE);
                    }

                    threadLoader.fragment.fleCardContainer = threadLoader.fragment.emptyStateView.findViewById(R.id.fle_card);
                    ImageView imageView = new ImageView(threadLoader.fragment.getContext());
                    imageView.setImageResource(R.drawable.my_message_empty);
                    threadLoader.fragment.fleCardContainer.addView(imageView, -1, -2);
                }

                threadLoader.fragment.emptyStateView.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the list's layout space while the empty state is shown.
                threadLoader.fragment.listView.setVisibility(View.INVISIBLE);
            } else {
                if (threadLoader.fragment.emptyStateView != null) {
                    threadLoader.fragment.emptyStateView.setVisibility(View.GONE);
                }

                threadLoader.fragment.listView.setVisibility(View.VISIBLE);
            }

            // Each section is registered under a string key. isAllThreadsPosition looks up
            // ALL_THREADS_ADAPTER to tell which section a row belongs to.
            if (threadLoader.fragment.allThreadsAdapter == null) {
                threadLoader.fragment.allThreadsAdapter = new MessageThreadListAdapter(threadLoader.fragment.mActivity, threadLoader.fragment.getAccount(), threadLoader.fragment.threads, threadLoader.fragment.mActivity.getString(R.string.all_chats));
                threadLoader.fragment.adapter.addAdapter(1, "ALL_THREADS_ADAPTER", threadLoader.fragment.allThreadsAdapter);
                // A new adapter always receives participants, even null ones. An existing adapter
                // receives them only on a refresh, the only case in which an existing adapter's
                // participants are fetched.
                threadLoader.fragment.allThreadsAdapter.setParticipants(participants);
            } else {
                threadLoader.fragment.allThreadsAdapter.setThreads(threadLoader.fragment.threads, threadLoader.refresh, true);
                if (threadLoader.refresh) {
                    threadLoader.fragment.allThreadsAdapter.setParticipants(participants);
                }
            }

            if (threadLoader.fragment.blockedAdapter == null) {
                threadLoader.fragment.blockedAdapter = new MessageThreadListAdapter(threadLoader.fragment.mActivity, threadLoader.fragment.getAccount(), threadLoader.fragment.blockedThreads, threadLoader.fragment.mActivity.getString(R.string.blocked_chats));
                threadLoader.fragment.adapter.addAdapter(3, "BLOCKED_THREADS_ADAPTER", threadLoader.fragment.blockedAdapter);
                threadLoader.fragment.blockedAdapter.setParticipants(participants);
            } else {
                threadLoader.fragment.blockedAdapter.setThreads(threadLoader.fragment.blockedThreads, threadLoader.refresh, true);
                if (threadLoader.refresh) {
                    threadLoader.fragment.blockedAdapter.setParticipants(participants);
                }
            }

            // Selection is restored after the adapters hold the new rows, because
            // restoreListSelection reads items through ListView positions.
            threadLoader.fragment.restoreListSelection(!TextUtils.isEmpty(threadLoader.fragment.searchText));
            threadLoader.fragment.updateEmptyView();
            // Suggestions apply only in a note or notebook context with no search. Otherwise
            // existing sections are emptied, not removed: suggested threads get null and people
            // are loaded for an empty notebook id.
            if (!threadLoader.fragment.suggestedEnabled || !TextUtils.isEmpty(threadLoader.fragment.searchText)) {
                if (threadLoader.fragment.suggestedAdapter != null) {
                    threadLoader.fragment.suggestedAdapter.setThreads(null, false, true);
                }

                if (threadLoader.fragment.suggestedPeopleAdapter != null) {
                    threadLoader.fragment.suggestedPeopleAdapter.loadForNotebook("");
                }

            } else {
                if (threadLoader.fragment.suggestedAdapter == null) {
                    threadLoader.fragment.suggestedAdapter = new MessageThreadListAdapter(threadLoader.fragment.mActivity, threadLoader.fragment.getAccount(), threadLoader.fragment.allThreads, threadLoader.fragment.mActivity.getString(R.string.suggested_chats));
                    threadLoader.fragment.suggestedAdapter.setParticipants(participants);
                    threadLoader.fragment.adapter.addAdapter(0, "SUGGESTED_THREADS_ADAPTER", threadLoader.fragment.suggestedAdapter);
                } else {
                    // Unlike the other adapters, this one always receives true as the second
                    // argument, whatever threadLoader.refresh is.
                    threadLoader.fragment.suggestedAdapter.setThreads(threadLoader.fragment.allThreads, true, true);
                }

                // People are suggested only while there are fewer than five normal threads: 3
                // threads loads them, 5 does not. With five or more, an existing people section
                // keeps whatever it last loaded.
                if (threadLoader.fragment.threads == null || threadLoader.fragment.threads.size() < 5) {
                    if (threadLoader.fragment.suggestedPeopleAdapter == null) {
                        threadLoader.fragment.suggestedPeopleAdapter = new MessageThreadListFragment.SuggestedPeopleAdapter(threadLoader.fragment.mActivity);
                        threadLoader.fragment.adapter.addAdapter(2, "SUGGESTED_PEOPLE_ADAPTER", threadLoader.fragment.suggestedPeopleAdapter);
                    }

                    threadLoader.fragment.suggestedPeopleAdapter.loadForNotebook(threadLoader.fragment.notebookGuid);
                }

            }
        }
    }
}
