/*
 * Shows the saved search keywords for the search screen, or an empty-history message when there
 * are none. The list is loaded from SearchHistory when the view is built. Each change follows the
 * same steps: update the in-memory list and adapter, let updateEmptyState pick which views show,
 * then write to storage. A tap on a keyword hands it to the host search activity, which runs the
 * search.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker;
import com.obnevio.R;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchHistoryAdapter;
import com.obnevio.discoveryinxiang.util.SearchHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EverHubNoteSearchHistoryFragment extends BaseFragment {
    /**
     * Replaced in onCreateView by the list SearchHistory returns; the starting empty list is only
     * seen before that.
     */
    public List<String> historyList = new ArrayList<>();
    private TextView emptyHistoryView;
    private RecyclerView recyclerView;
    private EverhubSearchHistoryAdapter historyAdapter;
    private View headerLayout;
    private View rootView;

    /**
     * A null or empty list shows only the empty message. One or more keywords show the header with
     * its clear icon and the list.
     */
    private void updateEmptyState() {
        if (this.historyList != null && this.historyList.size() > 0) {
            this.emptyHistoryView.setVisibility(View.GONE);
            this.headerLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.VISIBLE);
        } else {
            this.emptyHistoryView.setVisibility(View.VISIBLE);
            this.headerLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * All three views start hidden, and updateEmptyState at the end decides which appear, so
     * nothing shows until the stored list has been read.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(this.getHostActivity()).inflate(R.layout.fragment_preview_search_history, container, false);
        this.emptyHistoryView = rootView.findViewById(R.id.tv_empty_history);
        this.emptyHistoryView.setVisibility(View.GONE);
        this.headerLayout = rootView.findViewById(R.id.ll_header_layout);
        this.headerLayout.setVisibility(View.GONE);
        ((ImageView)rootView.findViewById(R.id.iv_clear_history)).setOnClickListener(new View.OnClickListener() {
            // Empties the shown list before removing the stored key, so the screen clears at once;
            // apply writes the preference change without blocking.
            public void onClick(View view) {
                EverHubNoteSearchHistoryFragment.this.historyList.clear();
                EverHubNoteSearchHistoryFragment.this.historyAdapter.notifyDataSetChanged();
                EverHubNoteSearchHistoryFragment.this.updateEmptyState();
                AppPreferences.getAppPreferences(EverHubNoteSearchHistoryFragment.this.getHostActivity()).edit().remove("everhub_search_history").apply();
                HashMap params = new HashMap();
                params.put("ver", "2022");
                Tracker.trackEvent("discover", "search_page", "delete_history", null, params);
            }
        });
        this.recyclerView = rootView.findViewById(R.id.recyclerview);
        this.recyclerView.setVisibility(View.GONE);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getHostActivity()));
        this.historyAdapter = new EverhubSearchHistoryAdapter(this);
        historyAdapter.setOnItemListener(new SearchHistoryListener() {
            public void onItemClick(int index, String key) {
                // Only the search activity can run the keyword. Under any other host, or with no
                // host, the tap does nothing.
                if (EverHubNoteSearchHistoryFragment.this.getHostActivity() != null && EverHubNoteSearchHistoryFragment.this.getHostActivity() instanceof EverHubNoteSearchActivity) {
                    ((EverHubNoteSearchActivity) EverHubNoteSearchHistoryFragment.this.getHostActivity()).setSearchKeyword(key);
                }

            }

            // Adapter notifications come before the list removal, so the range uses the size
            // before removal: with four keywords and index 1, positions 1 to 3 are rebound. The
            // stored copy is updated last, by key rather than by index.
            public void onItemRemove(int index, String key) {
                EverHubNoteSearchHistoryFragment.this.historyAdapter.notifyItemRemoved(index);
                if (index != EverHubNoteSearchHistoryFragment.this.historyList.size()) {
                    EverHubNoteSearchHistoryFragment.this.historyAdapter.notifyItemRangeChanged(index, EverHubNoteSearchHistoryFragment.this.historyList.size() - index);
                }

                if (EverHubNoteSearchHistoryFragment.this.historyList != null) {
                    EverHubNoteSearchHistoryFragment.this.historyList.remove(index);
                }

                EverHubNoteSearchHistoryFragment.this.updateEmptyState();
                SearchHistory.removeSearchHistory(EverHubNoteSearchHistoryFragment.this.getHostActivity(), key);
            }
        });
        this.recyclerView.setAdapter(historyAdapter);
        // The list is replaced after the adapter is set, so the notify below makes the adapter
        // redraw once the stored keywords are in place.
        historyList = SearchHistory.getSearchHistory(this.getHostActivity());
        this.updateEmptyState();
        if (historyList.size() > 0) {
            if (this.historyAdapter != null) {
                this.historyAdapter.notifyDataSetChanged();
            }
        }
        return this.rootView;
    }

    public interface SearchHistoryListener {
        void onItemClick(int index, String key);

        void onItemRemove(int index, String key);
    }
}
