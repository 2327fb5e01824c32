/*
 * Shows the discovery home feed as a pull-to-refresh list that joins a top recommendation module
 * with paged notes, card-holder entries and course recommendations. A refresh subscribes to the
 * top-module source and, at the same time, zips one note-flow request with one course request. All
 * three sources run on the IO scheduler and deliver on the main thread. The paging cursors live in
 * fragment fields: the static fetch methods read them and the zip observer writes them, so each
 * request continues from the previous response. The flags refreshing2 and loadingFeeds allow one
 * request of each kind in flight, and onCreate computes the page sizes before onActivityCreated
 * starts the first load.
 */
package com.obnevio.discoveryinxiang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obnevio.rxbus.RxBus;

import app.config2.ConfigManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;
import com.evernote.util.TabletUtils;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.model.NoteModelListResponse;
import com.obnevio.discoveryinxiang.model.RecommendCourseModel;
import com.obnevio.discoveryinxiang.model.RefreshRecommend;
import com.obnevio.discoveryinxiang.ui.EverhubUserSurveyDialog;
import com.obnevio.discoveryinxiang.ui.FollowersSnackbarHelper;
import com.obnevio.discoveryinxiang.ui.adapter.NoteFeedsAdapter;
import com.obnevio.discoveryinxiang.util.UserInfoManager;
import com.obnevio.rxbus.RxBusSubscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import interceptor.AppEventBusHolder;
import okhttp3.Response;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import schedulers.RxSchedulers;
import httprequest.ApiRequest;

//CHECKSTYLE:OFF
public class RedesignEverHubHomeFragment extends BaseFragment {
    /**
     * Left package-private; its spinner is stopped by the refresh observer when the refresh
     * completes or fails, or when the network check fails.
     */
    SwipeRefreshLayout refreshLayout;
    private RecyclerView feedsRecyclerView;
    private View rootView;
    private LinearLayoutManager layoutManager;
    private NoteFeedsModel feedsModel;
    private NoteFeedsAdapter feedsAdapter;
    private EverhubUserSurveyDialog userSurveyDialog;
    /**
     * Static, like the page sizes below, so every instance and the static fetch methods see the
     * values computed by the fragment created last.
     */
    public static int cardHolderInterval;// 每隔多少条feed插入一条鸡汤
    public static int curriculumInterval;//  每隔多少条feed插入一条课程推荐
    private int coursePageSize = 0;// 课程推荐每一页的大小，依据鸡汤间隔与课程间隔计算得出
    /**
     * Holds the largest fully visible adapter index seen so far; onDestroyView reports it as the
     * show_notecard tracker value.
     */
    private int maxVisiblePosition = 0;// 列表滑动， 展示数最大值

    /**
     * Shown in place of the list when the network is unreachable or a load fails; onHiddenChanged
     * also reads its visibility to decide whether to retry.
     */
    private Group netErrorGroup;

    /**
     * 鸡汤每一页的大小，依据鸡汤间隔与课程推荐间隔计算得出
     * 使得每一页最后一条为笔记卡片，每一页数据正好摆满
     */
    public static int cardHolderPageSize;
    /**
     * 笔记流每一页的大小，依据鸡汤间隔与课程间隔计算得出
     * 使得每一页最后一条为笔记卡片，每一页数据正好摆满
     */
    public static int notePageSize;

    /**
     * 刷新位点，第二页请求使用
     */
    private String notePageBreak;

    /**
     * 课程推荐位点，请求使用
     */
    private String coursePageBreak;

    /**
     * Set from the last card holder of each applied page and sent as the lastCardHolderId
     * parameter; cleared when the load-more config is on and the server reports no more card
     * holders.
     */
    private String lastCardHolderId;// 鸡汤位点 上一页最后一条鸡汤ID

    /**
     * Updated only while it is still true, so once a response has hasMoreCardHolder false, later
     * requests send false.
     */
    private boolean withCardHolder = true;// 当前分页是否需要加载鸡汤

    /**
     * Reset by reloadFeeds; with listLoaded it makes a later feed error show the full error screen
     * rather than a footer failure.
     */
    private boolean emptyResponse = false;// 结果为空？
    /**
     * Read from config in onCreate and passed on as the fromLoadMore argument of applyFeedsModel.
     */
    Boolean loadMoreEnabled = false;// 是否开启加载更多功能
    /**
     * Becomes true when the top-module refresh completes. Before that, feed pages are only stored
     * in feedsModel, and the refresh observer applies them after the top module.
     */
    private boolean listLoaded;

    /**
     * One listener serves the back, avatar, college, search and retry views; each navigation case
     * also sends a tracker event with ver=2022.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            HashMap<String, String> map;
            switch (view.getId()) {
                case R.id.ic_back:
                    // The host activity can be null once the fragment is detached, so the finish
                    // is skipped then.
                    if (getHostActivity() != null) {
                        getHostActivity().finish();
                    }
                    break;
                case R.id.user_img:
                    HomePageActivity.startOwnHomePage(view.getContext(), "home_top");
                    map = new HashMap<>();
                    map.put("source", "home_top");
                    map.put("ver", "2022");
                    Tracker.trackEvent("discover", "home_page", "click_homepage", null, map);
                    break;
                case R.id.hub_college:
                    EverHubCollegeActivity.Launcher.start(view.getContext(), "home");
                    map = new HashMap<>();
                    map.put("source", "feeds");
                    map.put("ver", "2022");
                    Tracker.trackEvent("discover", "shitang_business_courses", "active", null, map);
                    break;
                case R.id.hub_search:
                    Context context = view.getContext();
                    int searchMode = EverHubNoteSearchActivity.DEFAULT_MODE;
                    Intent intent = new Intent(context, EverHubNoteSearchActivity.class);
                    context.startActivity(intent);
                    ((AppCompatActivity) context).overridePendingTransition(0, 0);
                    map = new HashMap<>();
                    map.put("ver", "2022");
                    Tracker.trackEvent("discover", "shitang", "click_search", null, map);
                    break;
                case R.id.net_error_btn:
                    reloadFeeds();
                    break;
            }
        }
    };

    /**
     * Requests the next page when scrolling stops with the last item fully visible.
     * applyFeedsModel removes it when the note page break runs out, and reloadFeeds adds it back.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Example: with 20 items, a last fully visible index of 19 equals 20 - 1 and starts a
            // load; the loadingFeeds guard drops repeat calls while a page is pending.
            if (layoutManager.findLastCompletelyVisibleItemPosition() == feedsAdapter.getItemCount() - 1) {
                requestFeedsListData(true);
            }
            maxVisiblePosition = Math.max(maxVisiblePosition, layoutManager.findLastCompletelyVisibleItemPosition());
        }
    };

    /**
     * Built in onActivityCreated from TopModuleObservable and emits the top recommendation module
     * on the main thread.
     */
    private Observable<NoteModelListResponse> refreshObservable;

    /**
     * Cold source: each subscription runs fetchHomepageFlow again and reads the cursor fields as
     * they are at that moment.
     */
    private Observable<NoteFeedsModel> feedsObservable;

    private Observable<RecommendCourseModel> courseObservable;

    /**
     * Guards the top-module refresh, and is cleared on complete, on error and in onDestroyView.
     */
    private boolean refreshing2 = false;
    private boolean loadingFeeds = false;
    /**
     * Collects every subscription; onDestroyView clears it so late results never reach a destroyed
     * view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Holds the identifier from the latest top-module response.
     */
    String refreshIdentify = "";
    /**
     * Starts a full refresh: top module and first feed page together. With no network it shows the
     * error screen, stops the spinner and starts neither request.
     */
    private void requestRefreshListData() {
        if (DisplayUtils.isNetworkUnreachable(mActivity)) {
            netErrorGroup.setVisibility(View.VISIBLE);
            feedsRecyclerView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            return;
        }
        // Checked after the network test, so the error screen still appears while a refresh is
        // already running.
        if (refreshing2) return;
        refreshing2 = true;
        refreshObservable.subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Object o) {
                NoteModelListResponse response = (NoteModelListResponse) o;
                // A null response marks the refresh as empty. The error screen replaces the list
                // only if a feed page is already stored; otherwise the feed error handler decides
                // later using emptyResponse.
                if (response == null) {
                    emptyResponse = true;
                    if (feedsModel != null) {
                        netErrorGroup.setVisibility(View.VISIBLE);
                        feedsRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    netErrorGroup.setVisibility(View.GONE);
                    feedsRecyclerView.setVisibility(View.VISIBLE);
                    refreshIdentify = response.getRefreshIdentify();
                    // Wraps the top modules in a model with only recommendModule so the adapter
                    // shows them first. A feed page that arrived earlier, and was held because
                    // listLoaded was false, is applied next.
                    NoteFeedsModel model = new NoteFeedsModel();
                    model.recommendModule = response.getModules();
                    applyFeedsModel(RedesignEverHubHomeFragment.this, model, loadMoreEnabled);
                    if (feedsModel != null && feedsModel.blogNote != null) {
                        applyFeedsModel(RedesignEverHubHomeFragment.this, feedsModel, loadMoreEnabled);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                LOGGER.info("requestRefreshListData " + e.toString(), null);
                netErrorGroup.setVisibility(View.VISIBLE);
                feedsRecyclerView.setVisibility(View.GONE);
                // Clearing the flag and the spinner lets the next pull-to-refresh or retry start a
                // new request.
                refreshing2 = false;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onComplete() {
                refreshLayout.setRefreshing(false);
                // From here on, feed pages go straight to the adapter in the zip observer.
                listLoaded = true;
                refreshing2 = false;
            }
        });
        // Runs alongside the top-module request instead of after it; listLoaded sorts out which
        // result reaches the adapter first.
        requestFeedsListData(false);
    }

    /**
     * Removing before adding keeps exactly one registration of the scroll listener, since
     * addOnScrollListener would add a duplicate. The listener is also restored if paging had
     * removed it.
     */
    final void reloadFeeds() {
        feedsRecyclerView.removeOnScrollListener(scrollListener);
        feedsRecyclerView.addOnScrollListener(scrollListener);
        // Clearing the stored page stops the refresh observer from re-applying an old page.
        feedsModel = null;
        listLoaded = false;
        emptyResponse = false;
        feedsAdapter.resetRefresh();
        requestRefreshListData();
    }

    /**
     * Runs on the IO thread inside courseObservable. A null page break means the first request,
     * sent without a pageBreak parameter. An empty non-null one means the server has no more
     * courses, so an empty model is emitted without a network call.
     */
    public static void fetchCurriculumFeed(RedesignEverHubHomeFragment fragment, ObservableEmitter emitter) throws java.io.IOException {
        if (fragment.coursePageBreak != null && fragment.coursePageBreak.isEmpty()) {
            emitter.onNext(new RecommendCourseModel());
            emitter.onComplete();
            return;
        }
        ApiRequest session = AppEventBusHolder.getInstance().get();
        session.addHeader("auth", AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken());
        session.url(AccountUtils.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/curriculumAndAd/feed");
        session.addParam("pagination.pageSize", String.valueOf(fragment.coursePageSize));
        if (!StringUtils2.isEmpty(fragment.coursePageBreak)) {
            session.addParam("pagination.pageBreak", fragment.coursePageBreak);
        }
        // Synchronous call on the subscribing IO thread.
        Response response = session.execute();
        try {
            // A non-200 code or a parse failure emits an empty model instead of an error, so the
            // zip with the note flow still produces a page.
            if (response.body() != null && response.code() == 200) {
                String body = response.body().string();
                LOGGER.info("hub response noteRecommendCourseObservable  " + body, null);
                RecommendCourseModel result = new Gson().fromJson(body, RecommendCourseModel.class);
                emitter.onNext(result);
            } else {
                emitter.onNext(new RecommendCourseModel());
            }
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onNext(new RecommendCourseModel());
        } finally {
            // The body is closed and the stream completed on every path, success or failure.
            if (response.body() != null) {
                response.body().close();
            }
            emitter.onComplete();
        }
    }

    /**
     * Builds the note-flow request from the static page sizes and the fragment's cursors. Unlike
     * the course fetch, a failure is passed on through onError, which fails the whole zipped
     * request.
     */
    public static void fetchHomepageFlow(final RedesignEverHubHomeFragment fragment, ObservableEmitter emitter) throws java.io.IOException {
        String baseUrl = AccountUtils.accountManager().getCurrentAccount().getInfo().getServiceUrl();
        ApiRequest session = AppEventBusHolder.getInstance().get();
        session.url(baseUrl + "/third/discovery/client/restful/public/v2/discovery/homepage/flow");
        session.addHeader("with-clipper", "true");
        // This endpoint takes the auth token as a cookie, while the course request sends it as a
        // header.
        session.addHeader("Cookie", "auth=" + AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken());
        session.addParam("notePagination.pageSize", String.valueOf(notePageSize));
        session.addParam("clientType", String.valueOf(4));
        // The page break is added only once an earlier response has supplied a non-empty one, so
        // the first request fetches the first page.
        if (!TextUtils.isEmpty(fragment.notePageBreak)) {
            session.addParam("notePagination.pageBreak", String.valueOf(fragment.notePageBreak));
        }
        if (!TextUtils.isEmpty(fragment.lastCardHolderId)) {
            session.addParam("lastCardHolderId", fragment.lastCardHolderId);
        }
        // Always sent, so the server is told when the card holders have run out.
        session.addParam("withCardHolder", String.valueOf(fragment.withCardHolder));
        session.addParam("cardHolderPageSize", String.valueOf(cardHolderPageSize));

        Response response = session.execute();
        LOGGER.info("hub response noteFeedsListObservable  " + response, null);
        try {
            if (response.code() == 200) {
                String body = response.body().string();
                LOGGER.info("hub response noteFeedsListObservable  " + body, null);
                NoteFeedsModel result = new Gson().fromJson(body, NoteFeedsModel.class);
                emitter.onNext(result);
            } else {
                emitter.onError(new Exception("Response Failure."));
            }
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
            emitter.onComplete();
        }
    }

    /**
     * Fetches one page of notes and one page of courses and merges them into a single
     * NoteFeedsModel with RedesignHomeCourseMerger. fromLoadMore is true from the scroll listener
     * and false from a refresh.
     */
    private void requestFeedsListData(boolean fromLoadMore) {
        if (loadingFeeds) {
            return;
        }
        loadingFeeds = true;
        // zip emits only after both sources have emitted, and an error from either ends the
        // combined request.
        Observable.zip(feedsObservable, courseObservable, RedesignHomeCourseMerger.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(RxSchedulers.io())
                .subscribe(new Observer<NoteFeedsModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);

                    }

                    @Override
                    public void onNext(NoteFeedsModel feedsModel) {
                        // Stores the merged page and moves the note and course cursors forward
                        // from it, so the next fetch continues after this page.
                        RedesignEverHubHomeFragment.this.feedsModel = feedsModel;
                        if (RedesignEverHubHomeFragment.this.feedsModel.notePagination != null) {
                            RedesignEverHubHomeFragment.this.notePageBreak = RedesignEverHubHomeFragment.this.feedsModel.notePagination.pageBreak;
                        }
                        if (RedesignEverHubHomeFragment.this.withCardHolder) {
                            RedesignEverHubHomeFragment.this.withCardHolder = RedesignEverHubHomeFragment.this.feedsModel.hasMoreCardHolder;
                        }
                        if (RedesignEverHubHomeFragment.this.feedsModel.coursePagination != null) {
                            RedesignEverHubHomeFragment.this.coursePageBreak = RedesignEverHubHomeFragment.this.feedsModel.coursePagination.pageBreak;
                        }
                        if (RedesignEverHubHomeFragment.this.listLoaded) {
                            // Applied only after the refresh is done. The flag passed is true only
                            // when the config enables load-more and the call came from a refresh.
                            // Example: config on with a scroll load gives false; config on with a
                            // refresh gives true; config off always gives false.
                            applyFeedsModel(RedesignEverHubHomeFragment.this, RedesignEverHubHomeFragment.this.feedsModel, loadMoreEnabled && !fromLoadMore);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGGER.info("requestFeedsListData " + e.toString(), null);
                        loadingFeeds = false;
                        // If the refresh finished with an empty response, the whole screen
                        // switches to the error state; otherwise only the adapter is marked as
                        // failed.
                        if (listLoaded && emptyResponse) {
                            netErrorGroup.setVisibility(View.VISIBLE);
                            feedsRecyclerView.setVisibility(View.GONE);
                        } else {
                            feedsAdapter.setLoadingFailed(true);
                        }
                    }

                    @Override
                    public void onComplete() {
                        loadingFeeds = false;
                    }
                });
    }

    /**
     * Static entry used by both observers. It either restarts everything when the server reports a
     * login change, or hands the page to the adapter and updates the paging cursors and scroll
     * state.
     */
    static void applyFeedsModel(RedesignEverHubHomeFragment fragment, NoteFeedsModel feedsModel, boolean fromLoadMore) {
        if (feedsModel != null) {
            if (feedsModel.commonResponse != null && !TextUtils.isEmpty(feedsModel.commonResponse.commonCode)
                    && feedsModel.commonResponse.commonCode.equals("LOGIN_STATUS_CHANGED")) {
                // refreshing2 and loadingFeeds are cleared too, because reloadFeeds goes through
                // requestRefreshListData and requestFeedsListData, which return early while they are set.
                fragment.notePageBreak = "";
                fragment.refreshing2 = false;
                fragment.loadingFeeds = false;
                fragment.reloadFeeds();
            } else {
                fragment.feedsAdapter.updateFeeds(fromLoadMore, feedsModel);
                String lastNoteGuid = "";
                if (feedsModel.blogNote != null && feedsModel.blogNote.size() != 0) {
                    lastNoteGuid = feedsModel.blogNote.get(feedsModel.blogNote.size() - 1).noteGuid;
                }
                if (feedsModel.cardHolder != null && feedsModel.cardHolder.size() != 0) {
                    // The last card holder of this page becomes the cursor for the next request.
                    fragment.lastCardHolderId = String.valueOf(feedsModel.cardHolder.get(feedsModel.cardHolder.size() - 1).CardHolderId);
                }
                // Reads the config value again instead of the loadMoreEnabled field. When it is
                // on, cursors that are used up are cleared; when it is off, the adapter is told
                // whether more pages exist.
                if (ConfigManager.getInstance().getValue("discovery_home_list_pull_loadMore_enabled", Boolean.FALSE)) {
                    if (feedsModel.notePagination != null && TextUtils.isEmpty(feedsModel.notePagination.pageBreak)) {
                        fragment.notePageBreak = "";
                    }
                    if (!feedsModel.hasMoreCardHolder) {
                        fragment.lastCardHolderId = "";
                    }
                } else {
                    if (fragment.feedsModel != null && feedsModel.blogNote != null) {
                        // An empty page break means no more notes. The footer is told, and the
                        // scroll listener is detached so no further page requests are made.
                        fragment.feedsAdapter.setHasMore(feedsModel.notePagination != null && !TextUtils.isEmpty(feedsModel.notePagination.pageBreak));
                        if (feedsModel.notePagination != null && TextUtils.isEmpty(feedsModel.notePagination.pageBreak)) {
                            fragment.feedsRecyclerView.removeOnScrollListener(fragment.scrollListener);
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires the views, builds the three request sources, starts the first load, runs the
     * interest-survey check once per user, and then attaches the listeners.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        feedsRecyclerView = rootView.findViewById(R.id.feeds_rv);
        netErrorGroup = rootView.findViewById(R.id.net_error_layout);
        layoutManager = new LinearLayoutManager(getContext());
        feedsAdapter = new NoteFeedsAdapter(layoutManager);
        feedsRecyclerView.setLayoutManager(layoutManager);
        feedsRecyclerView.setAdapter(feedsAdapter);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.pull_to_refresh);
        // The spinner shows at once because the first load starts within this method.
        refreshLayout.setRefreshing(true);

        ImageView avatar = rootView.findViewById(R.id.user_img);
        Glide.with(avatar)
                .load(UserInfoManager.getInstance().getAvatarUrl())
                .apply(new RequestOptions().placeholder(R.drawable.ic_list_avatar))
                .into(avatar);

        TopModuleObservable topModuleObservable = new TopModuleObservable(this);
        refreshObservable = RxJavaPlugins.onAssembly(new ObservableCreate(topModuleObservable)).subscribeOn(RxSchedulers.io()).observeOn(AndroidSchedulers.mainThread());

        // Each lambda captures this fragment, so every subscription reruns the fetch with the
        // fragment's current cursors.
        ObservableOnSubscribe noteFeedsListObservable = emitter -> fetchHomepageFlow(this, emitter);
        feedsObservable = RxJavaPlugins.onAssembly(new ObservableCreate(noteFeedsListObservable)).subscribeOn(RxSchedulers.io()).observeOn(AndroidSchedulers.mainThread());

        ObservableOnSubscribe source = (ObservableOnSubscribe<RecommendCourseModel>) emitter -> fetchCurriculumFeed(this, emitter);
        courseObservable = RxJavaPlugins.onAssembly(new ObservableCreate(source)).subscribeOn(RxSchedulers.io()).observeOn(AndroidSchedulers.mainThread());

        requestRefreshListData();

        // The preference is keyed by user id and set to true right after the request is sent,
        // whatever the response, so this request goes out at most once per user.
        if (!AppPreferences.getPreferencesByName(String.valueOf(AccountUtils.accountManager().getCurrentAccount().getInfo().getUserId()))
                .getBoolean("pref_user_survey" + getAccount().getInfo().getUserId(), false)) {
            ApiRequest session = AppEventBusHolder.getInstance().get();
            session.addHeader("auth", AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken());
            String url = AccountUtils.accountManager().getCurrentAccount().getInfo().getServiceUrl()
                    + "/third/discovery/client/restful/public/blog-user/tags-of-interest";
            session.url(url);
            session.execute(new InitCheckCallback(this));
            AppPreferences.getPreferencesByName(String.valueOf(AccountUtils.accountManager().getCurrentAccount().getInfo().getUserId()))
                    .edit().putBoolean("pref_user_survey" + getAccount().getInfo().getUserId(), true).apply();
        }
        feedsRecyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        rootView.findViewById(R.id.user_img).setOnClickListener(clickListener);
        rootView.findViewById(R.id.hub_college).setOnClickListener(clickListener);
        rootView.findViewById(R.id.hub_search).setOnClickListener(clickListener);
        rootView.findViewById(R.id.net_error_btn).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ic_back).setOnClickListener(clickListener);
    }

    /**
     * Passes the orientation to an open survey dialog. On phones, landscape always uses large
     * images, and portrait uses them only with fewer than two recommend modules. Example: portrait
     * with 1 module gives large, with 3 gives normal.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (userSurveyDialog != null) {
            userSurveyDialog.onOrientationChanged(newConfig.orientation);
        }

        // 平板上图片样式不受影响
        if (TabletUtils.isTablet()) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            feedsAdapter.setLargeImgMode(true);
        } else {
            feedsAdapter.setLargeImgMode(feedsAdapter.getRecommendModuleCount() < 2);
        }
        // A full rebind makes the visible items pick up the new image mode.
        feedsAdapter.notifyDataSetChanged();
    }

    /**
     * Registers on RxBus, reads the config, and derives the page sizes so each page ends on a note
     * card. Both intervals must be non-zero, or the modulo or the later division throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.getDefault().register(this);
        loadMoreEnabled = ConfigManager.getInstance().getValue("discovery_home_list_pull_loadMore_enabled", Boolean.FALSE);
        cardHolderInterval = EverhubConfigManager.InstanceHolder.instance.getConfig().cardHolderInterval;
        curriculumInterval = EverhubConfigManager.InstanceHolder.instance.getConfig().curriculumInterval;
        // 两个间隔的最小公倍数
        int remainder = cardHolderInterval % curriculumInterval;
        // Least common multiple via gcd(b, a mod b) = gcd(a, b). Example: intervals 4 and 6 give
        // remainder 4 and gcd(6, 4) = 2, so 24 / 2 = 12. If the remainder is 0, such as 6 and 3,
        // dividing by 3 gives 6.
        int pageSizeTmp = ((cardHolderInterval * curriculumInterval)
                / (remainder != 0 ? java.math.BigInteger.valueOf(curriculumInterval).gcd(java.math.BigInteger.valueOf(remainder)).intValue() : curriculumInterval));
        int acceptNum = 10;
        // A cycle of at most 10 is repeated until the page is larger than 10. Example: intervals 2
        // and 3 give 6, so scale = 10 / 6 + 1 = 2, giving 12 notes, 6 card holders and 4 courses
        // per page. Intervals 4 and 6 give 12, so scale is 1: 12 notes, 3 card holders and 2
        // courses.
        int scale = pageSizeTmp <= acceptNum ? acceptNum / pageSizeTmp + 1 : 1;
        cardHolderPageSize = pageSizeTmp / cardHolderInterval * scale;
        coursePageSize = pageSizeTmp / curriculumInterval * scale;
        notePageSize = pageSizeTmp * scale;

        HashMap<String, String> params = new HashMap<>();
        params.put("ver", "2022");
        Tracker.trackEvent("discover", "shitang", "show_shitang", null, params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the host activity's inflater rather than the one passed in.
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_redesign_hub_recommend, container, false);
        return rootView;
    }

    @Override
    public int getDialogId() {
        return 6375;
    }

    /**
     * Unregisters from RxBus and drops pending results. The guard flags are reset so a recreated
     * view can request again, and the final max visible position is recorded for tracking.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.getDefault().unregister(this);
        disposables.clear();
        refreshing2 = false;
        loadingFeeds = false;
        maxVisiblePosition = Math.max(maxVisiblePosition, layoutManager.findLastCompletelyVisibleItemPosition());
        Tracker.trackEvent("discover", "shitang", "show_notecard", maxVisiblePosition);
    }

    /**
     * When shown again, the follower count is refreshed, and a reload starts if the error screen
     * was left showing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            FollowersSnackbarHelper.INSTANCE.loadFollowersCount(getHostActivity());
            if (netErrorGroup.getVisibility() == View.VISIBLE) {
                refreshLayout.setRefreshing(true);
                reloadFeeds();
            }
        }
    }

    @RxBusSubscribe
    @Keep
    public void refreshData(RefreshRecommend refreshRecommend) {
        if (refreshRecommend.getRefresh()) {
            refreshLayout.setRefreshing(true);
            reloadFeeds();
        }
    }

    /**
     * Returns early when the config has no interest tags. The stub can be inflated only once,
     * because after inflating it is no longer in the view hierarchy.
     */
    public void showUserSurvey() {
        if (EverhubConfigManager.InstanceHolder.instance.getConfig().tagOfInterestOption == null
                || EverhubConfigManager.InstanceHolder.instance.getConfig().tagOfInterestOption.size() == 0) {
            return;
        }
        ViewStub viewStub = rootView.findViewById(R.id.everhub_user_survey_view_stub);
        View view = viewStub.inflate();
        userSurveyDialog = view.findViewById(R.id.survey_dialog);
        userSurveyDialog.setOnDialogClickListener(new EverhubUserSurveyDialog.OnDialogClickListener() {
            @Override
            public void onRefresh() {
                // Submitting the survey reloads the feed so recommendations can reflect the chosen
                // interests.
                reloadFeeds();
            }
        });
    }

    @Override
    protected String getFragmentName() {
        return "NoteFeedsFragment";
    }

}
