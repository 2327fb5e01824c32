/*
 * Runs a paged keyword search for published notes against the signed-in account's service and
 * lists the hits. The keyword comes from a view model scoped to the host activity. reloadResults
 * clears the list, resets the paging cursor and starts the first page, and the scroll listener
 * asks loadNextPage for more when the last item is fully visible. Each page request sends the last
 * hit's id and score as the cursor, and isLoading keeps a second request from starting while one
 * is pending. needsRefresh defers a reload until the fragment is resumed, and RxBus count events
 * are passed to the adapter.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import httprequest.ApiRequest;

import app.net.callback.ResponseHandler;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.R;
import com.obnevio.ai.talk.FragmentObserver;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.EverhubSearchResultModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchResultAdapter;
import com.obnevio.discoveryinxiang.viewmodel.EverHubSearchResultViewModel;
import com.obnevio.rxbus.RxBusSubscribe;

import java.lang.reflect.Type;
import java.util.HashMap;

import com.obnevio.rxbus.RxBus;
import interceptor.AppEventBusHolder;

public class EverHubNoteSearchResultFragment extends BaseFragment {
    private TextView emptyResultView;
    private ProgressBar progressBar;
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView recyclerView;
    private EverhubSearchResultAdapter resultAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Paging cursor taken from the last hit of the previous page; 0 and "0" mean start from the
     * first page.
     */
    private int lastId = 0;
    private String lastScore = "0";
    /**
     * True from the start of a request until either callback runs, so scroll events during a
     * request do not start another.
     */
    private boolean isLoading = false;
    private View rootView;
    private EverHubSearchResultViewModel viewModel;
    /**
     * Set when a reload is wanted but cannot run yet; onResume reloads, and reloadResults clears
     * the flag.
     */
    private boolean needsRefresh = true;

    /**
     * Reloads at once when the fragment is resumed; otherwise it sets the flag so the next
     * onResume reloads.
     */
    public static void refreshSearch(EverHubNoteSearchResultFragment fragment, String keyword)
    {
        // The keyword itself is read from the shared view model when loading.
        if (fragment.isResumed()) {
            fragment.reloadResults();
        } else {
            fragment.needsRefresh = true;
        }
    }

    private void loadNextPage() {
        if (!this.isLoading) {
            this.isLoading = true;
            // Re-add so the listener is registered exactly once.
            this.recyclerView.removeOnScrollListener(this.scrollListener);
            this.recyclerView.addOnScrollListener(this.scrollListener);
            // The request URL is the current account's service URL plus a fixed path.
            String server = AccountUtils.accountManager().getAccount().getInfo().getServiceUrl();
            String urlmain = server + "/third/discovery/client/restful/public/search/blog-notes";
            ApiRequest accountSession = AppEventBusHolder.getInstance().newRequest();
            accountSession.setUrl(urlmain);
            accountSession.addHeader("with-clipper", "true");
            accountSession.addParam("keyword", this.viewModel.getKeyword().getValue());
            // lastId and lastScore form the cursor. With pageSize 5, a first page whose last hit
            // has id 42 and a score whose text is "7.5" makes the next request send lastId 42 and
            // lastScore "7.5".
            accountSession.addParam("lastId", String.valueOf(this.lastId));
            accountSession.addParam("lastScore", this.lastScore);
            accountSession.addParam("pageSize", "5");
            accountSession.addParam("searchTime", String.valueOf(System.currentTimeMillis()));
            // Hit highlighting: titles ask for one fragment of size 60, and content for three of
            // size 20, with each match wrapped in the given font tags.
            accountSession.addParam("highlightTitleConfig.numOfFragments", "1");
            accountSession.addParam("highlightTitleConfig.fragmentSize", "60");
            accountSession.addParam("highlightTitleConfig.preTags", "<font color='%230FB588'>");
            accountSession.addParam("highlightTitleConfig.postTags", "</font>");
            accountSession.addParam("highlightContentConfig.numOfFragments", "3");
            accountSession.addParam("highlightContentConfig.fragmentSize", "20");
            accountSession.addParam("highlightContentConfig.preTags", "<font color='%230FB588'>");
            accountSession.addParam("highlightContentConfig.postTags", "</font>");
            // reloadResults passes this same tag to cancelTag before it starts a new first page.
            accountSession.setTag("EverHubNoteSearchResultFragment");
            accountSession.execute(new ResponseHandler() {
                // Clearing isLoading lets a later scroll retry. The list is hidden and the empty
                // message shown even when earlier pages were loaded.
                public void onFailure(int code, String erroMsg) {
                    EverHubNoteSearchResultFragment.this.isLoading = false;
                    EverHubNoteSearchResultFragment.this.recyclerView.setVisibility(View.GONE);
                    EverHubNoteSearchResultFragment.this.progressBar.setVisibility(View.GONE);
                    EverHubNoteSearchResultFragment.this.emptyResultView.setVisibility(View.VISIBLE);
                }

                public void onSuccess(int code,String msg) {
                    // Gson maps the body onto the model. Primitives.wrap returns a non-primitive
                    // class unchanged, so the cast only types the result.
                    Object noteModel = (new Gson()).fromJson(msg, (Type) EverhubSearchResultModel.class);
                    EverhubSearchResultModel result = Primitives.wrap(EverhubSearchResultModel.class).cast(noteModel);
                    EverHubNoteSearchResultFragment.this.isLoading = false;
                    EverHubNoteSearchResultFragment.this.progressBar.setVisibility(View.GONE);
                    // A null result, a missing list or zero hits shows the empty message instead
                    // of the list.
                    if (result != null && result.hitBlogNote != null && result.hitBlogNote.size() > 0) {
                        // The adapter gets the cursor from before this page, which is 0 only for
                        // the first page after a reload.
                        EverHubNoteSearchResultFragment.this.resultAdapter.updateNotes(result.hitBlogNote, result.hasMore, EverHubNoteSearchResultFragment.this.lastId);
                        EverHubNoteSearchResultFragment.this.emptyResultView.setVisibility(View.GONE);
                        EverHubNoteSearchResultFragment.this.recyclerView.setVisibility(View.VISIBLE);
                        // With no more hits the scroll listener is removed, so scrolling to the
                        // end stops requesting; loadNextPage adds it back on the next reload.
                        if (!result.hasMore) {
                            EverHubNoteSearchResultFragment.this.recyclerView.removeOnScrollListener(EverHubNoteSearchResultFragment.this.scrollListener);
                        }
                        // The cursor moves to the last hit of this page, which the next
                        // loadNextPage sends.
                        if (result.hitBlogNote.size() - 1 >= 0) {
                            EverHubNoteSearchResultFragment.this.lastId = result.hitBlogNote.get(result.hitBlogNote.size() - 1).id;
                            EverHubNoteSearchResultFragment.this.lastScore = "" + result.hitBlogNote.get(result.hitBlogNote.size() - 1).score;
                        }
                    } else {
                        EverHubNoteSearchResultFragment.this.emptyResultView.setVisibility(View.VISIBLE);
                        EverHubNoteSearchResultFragment.this.recyclerView.setVisibility(View.GONE);
                    }

                }
            });
        }
    }

    /**
     * Resets everything for a new keyword: empties the adapter, scrolls to the top, restores the
     * start cursor and shows only the progress bar. isLoading is cleared so a pending request for
     * the old keyword cannot block the new first page, and that request's tag is cancelled before
     * loading.
     */
    private void reloadResults() {
        this.needsRefresh = false;
        this.resultAdapter.getNotes().clear();
        this.resultAdapter.notifyDataSetChanged();
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)this.recyclerView.getLayoutManager();
        linearLayoutManager.scrollToPositionWithOffset(0, 0);
        this.lastId = 0;
        this.lastScore = "0";
        this.isLoading = false;
        this.progressBar.setVisibility(View.VISIBLE);
        this.emptyResultView.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);
        AppEventBusHolder.getInstance().cancelTag("EverHubNoteSearchResultFragment");
        this.loadNextPage();
    }

    /**
     * Registered here and unregistered in onDestroy, so count events can arrive before the view
     * exists; refreshSavedCounts checks the adapter for that.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.getDefault().register(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_preview_search_result, container, false);
        progressBar = rootView.findViewById(R.id.circle_progress);
        progressBar.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setVisibility(View.GONE);
        emptyResultView = rootView.findViewById(R.id.tv_empty_result);
        emptyResultView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getHostActivity()));
        recyclerView.setAdapter(resultAdapter = new EverhubSearchResultAdapter() {
            // After a row is attached, the posted check reports a shown-note event when the
            // position one before the row has view type 0, using the note at that index. For
            // example, a row at adapter position 3 reports notes.get(2).
            public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
                super.onViewAttachedToWindow(holder);
                EverHubNoteSearchResultFragment.this.recyclerView.post(new Runnable() {
                    public void run() {
                        if (holder.getAdapterPosition() - 1 >= 0 && EverHubNoteSearchResultFragment.this.resultAdapter.getItemViewType(holder.getAdapterPosition() - 1) == 0) {
                            NoteFeedsItem noteFeedsItem = EverHubNoteSearchResultFragment.this.resultAdapter.getNotes().get(holder.getAdapterPosition() - 1);
                            if (noteFeedsItem != null) {
                                HashMap params = new HashMap();
                                if (noteFeedsItem.isWechatClipperType()) {
                                    params.put("articletype", "clipper");
                                    params.put("articlefrom", "weixin");
                                }
                                params.put("note_id", noteFeedsItem.noteGuid);
                                params.put("user_id", "" + AccountUtils.accountManager().getAccount().getInfo().getUserId());
                                params.put("ver", "2022");
                                Tracker.trackEvent("discover", "search_page", "show_note", null, params);
                            }
                        }

                    }
                });
            }
        });
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires on each scroll state change while the last item is fully visible; with 6
                // items that is position 5. loadNextPage itself ignores calls while a request is
                // pending.
                if (EverHubNoteSearchResultFragment.this.layoutManager.findLastCompletelyVisibleItemPosition() == EverHubNoteSearchResultFragment.this.resultAdapter.getItemCount() - 1) {
                    EverHubNoteSearchResultFragment.this.loadNextPage();
                }
            }

            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Every new view starts with a reload pending, so the first onResume fetches results.
        this.needsRefresh = true;
        if (this.viewModel == null) {
            // Taken from the activity's store, so this is the same instance the activity and its
            // other fragments get for this class, and the keyword outlives each fragment view.
            this.viewModel = new ViewModelProvider(this.requireActivity().getViewModelStore(), this.requireActivity().getDefaultViewModelProviderFactory()).get(EverHubSearchResultViewModel.class);
        }

        // Observed with the view lifecycle, so delivery stops when the view is destroyed, and each
        // new view adds its own observer.
        this.viewModel.getKeyword().observe(this.getViewLifecycleOwner(), new FragmentObserver(this, 1));
        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    /**
     * Runs the deferred reload, including the first load after onCreateView.
     */
    public void onResume() {
        super.onResume();
        if (this.needsRefresh) {
            this.reloadResults();
        }

    }

    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent event) {
        if (this.resultAdapter != null) {
            this.resultAdapter.updateNoteCount(event);
        }
    }
}
