/*
 * Shows a paged feed in a RecyclerView built from two request streams: a header, zipped from three
 * sources whose banner, follower and recommended-article parts are merged into one model, and a
 * flow page, zipped from the homepage flow request and a course request. onActivityCreated builds
 * the cold Observables and calls loadFeeds, which starts the header and then loadMoreFeeds; later
 * pages come from scrolling to the last item, and refreshFeeds resets state and starts over.
 * Cursor fields are sent by the next request and updated from each response, while loadingHeader
 * and loadingFlow keep one request of each kind in flight. A flow page that arrives before the
 * header is kept in flowModel and appended once the header is shown.
 */
package com.obnevio.discoveryinxiang;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import interceptor.AppEventBusHolder;

import httprequest.ApiRequest;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;
import com.evernote.util.TabletUtils;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.model.RecommendCourseModel;
import com.obnevio.discoveryinxiang.model.RefreshRecommend;
import com.obnevio.discoveryinxiang.ui.EverhubUserSurveyDialog;
import com.obnevio.discoveryinxiang.ui.FollowersSnackbarHelper;
import com.obnevio.discoveryinxiang.ui.adapter.NoteFeedsAdapter;
import com.obnevio.rxbus.RxBusSubscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import rx.android.AndroidSchedulers;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;

import io.reactivex.functions.Function3;

import okhttp3.Response;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.schedulers.Schedulers;

import app.config2.ConfigManager;

import com.obnevio.rxbus.RxBus;

import java.util.List;

public class EverHubRecommendFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private NoteFeedsAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Number of courses asked for per course request, derived in onCreate from the two intervals.
     */
    private int coursePageSize = 0;
    /**
     * Note cursor for the flow request. An empty or null value makes fetchHomepageFlow omit the
     * pageBreak parameter, so the next flow request starts from the first page.
     */
    private String notePageBreak;
    String recommendPageBreak;
    /**
     * Course cursor. Null means no course page has been fetched yet, so the request goes out. An
     * empty string makes the course source emit an empty RecommendCourseModel without any network
     * call.
     */
    private String coursePageBreak;
    private String lastCardHolderId;
    private RecyclerView.OnScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View rootView;
    private Group netErrorGroup;
    /**
     * Highest fully visible adapter position seen, reported to the tracker when the view is
     * destroyed.
     */
    private int maxVisiblePosition = 0;
    /**
     * Sent as withCardHolder on each flow request. Once a response reports no more card holders it
     * is set to false, and onNext never sets it back to true.
     */
    private boolean withCardHolder = true;
    private EverhubUserSurveyDialog userSurveyDialog;
    private boolean firstResume = true;

    private Observable<NoteFeedsModel> bannerObservable;
    private Observable<NoteFeedsModel> followerObservable;
    private Observable<NoteFeedsModel> recommendArticleObservable;
    private Observable<NoteFeedsModel> homepageFlowObservable;
    private Observable<RecommendCourseModel> courseObservable;
    /**
     * Latest flow page. The header's onNext appends it if it arrived before the header, and
     * handleFeedsResult uses it to decide whether to stop paging.
     */
    private NoteFeedsModel flowModel;
    /**
     * Set only in the header's onComplete. Until then, flow pages are stored in flowModel but not
     * shown.
     */
    private boolean headerLoaded;
    private boolean headerEmpty = false;
    /**
     * Read once from remote config in onCreate. When true, header and flow results are passed with
     * clearAll set, except flow pages loaded by scrolling.
     */
    private Boolean pullLoadMoreEnabled = false;
    private boolean loadingHeader = false;
    private boolean loadingFlow = false;
    /**
     * Static, so they are shared by every instance. fetchHomepageFlow reads notePageSize and
     * cardHolderPageSize from these fields rather than from the instance.
     */
    public static int cardHolderInterval = 0;
    public static int curriculumInterval = 0;
    public static int cardHolderPageSize = 0;
    public static int notePageSize = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rootView is set in onCreateView, which runs before this method, so the lookups here find
        // the inflated layout.
        recyclerView = rootView.findViewById(com.obnevio.R.id.feeds_rv);
        netErrorGroup = rootView.findViewById(com.obnevio.R.id.net_error_layout);
        rootView.findViewById(com.obnevio.R.id.net_error_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshFeeds();
            }
        });

        layoutManager = new LinearLayoutManager(getContext());
        adapter = new NoteFeedsAdapter(layoutManager);
        adapter.setMainActivityHost(mainActivityCallback);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Each source is a cold ObservableCreate: every zip subscription runs its subscribe body
        // again on the io scheduler, so each loadFeeds or loadMoreFeeds call sends new requests.
        bannerObservable = RxJavaPlugins.onAssembly(new ObservableCreate<>(new BannerFeedsSubscriber(this)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        followerObservable = RxJavaPlugins.onAssembly(new ObservableCreate<>(new RecommendFeedsSource(this)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        recommendArticleObservable = RxJavaPlugins.onAssembly(new ObservableCreate<>(new OfflineFileStore(this)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        homepageFlowObservable = RxJavaPlugins.onAssembly(new ObservableCreate<>((ObservableOnSubscribe<NoteFeedsModel>) (ObservableOnSubscribe) new VocabularySyncOnSubscribe(this, 0)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Course source for loadMoreFeeds. Failures never reach the zip as errors: a non-200
        // status, a missing body or a parse exception all emit an empty model, so a failed course
        // call still lets the flow page through.
        courseObservable = RxJavaPlugins.onAssembly(new ObservableCreate<>(new ObservableOnSubscribe<RecommendCourseModel>() {
            @Override
            public void subscribe(ObservableEmitter<RecommendCourseModel> emitter) throws Exception {
                // A non-null empty cursor means the course list has been used up. Null, the first
                // load, still goes to the network.
                if (coursePageBreak != null &&  coursePageBreak.isEmpty()) {
                    emitter.onNext(new RecommendCourseModel());
                    emitter.onComplete();
                    return;
                }

                ApiRequest accountSession = AppEventBusHolder.getInstance().newRequest();
                accountSession.addHeader("auth", AccountUtils.accountManager().getAccount().getInfo().getAuthToken());
                accountSession.url(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() +
                        "/third/discovery/client/restful/public/curriculumAndAd/feed");
                accountSession.addParam("pagination.pageSize", String.valueOf(coursePageSize));
                if (!StringUtils2.isEmpty(coursePageBreak)) {
                    accountSession.addParam("pagination.pageBreak", coursePageBreak);
                }
                // Runs synchronously on the io thread that subscribeOn selects.
                Response response = accountSession.execute();
                try {
                    if (response.body() != null && response.code() == 200) {
                        String courseJson = response.body().string();
                        RecommendCourseModel model = new com.google.gson.Gson().fromJson(courseJson, RecommendCourseModel.class);
                        emitter.onNext(model);
                    } else {
                        emitter.onNext(new RecommendCourseModel());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onNext(new RecommendCourseModel());
                } finally {
                    // The body is closed on every path, including after a parse exception.
                    // onComplete follows the single onNext so the zip can finish.
                    if (response.body() != null) {
                        response.body().close();
                    }
                    emitter.onComplete();
                }
            }
        }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when the scroll state changes, for example when a fling settles, and not
                // on each scrolled pixel. With an empty adapter both sides are -1, because
                // RecyclerView.NO_POSITION is -1, so an empty list also asks for more.
                if (layoutManager.findLastCompletelyVisibleItemPosition() ==
                        adapter.getItemCount() - 1) {
                    loadMoreFeeds(true);
                }
                maxVisiblePosition = Math.max(maxVisiblePosition, layoutManager.findLastCompletelyVisibleItemPosition());
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Paired with the unregister in onDestroyView. While registered, refreshData receives
        // RefreshRecommend events.
        RxBus.getDefault().register(this);

        loadFeeds();

        // 查询
        SharedPreferences prefUserSurvey = AppPreferences.getPreferencesByName(String.valueOf(AccountUtils.accountManager().getAccount().getInfo().getUserId()));
        // The key combines the user id with a fixed prefix and is stored in a preferences file
        // named after that same user id, so each account keeps its own flag.
        String userSurveyRecord = "pref_user_survey" + getAccount().getInfo().getUserId();
        boolean userSurveyFinish = prefUserSurvey.getBoolean(userSurveyRecord, false);
        if (!userSurveyFinish) {
            ApiRequest accountSession = AppEventBusHolder.getInstance().newRequest();
            accountSession.addHeader("auth", AccountUtils.accountManager().getAccount().getInfo().getAuthToken());
            accountSession.url(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() +
                    "/third/discovery/client/restful/public/blog-user/tags-of-interest");
            // The request runs asynchronously. The flag below is written right away, not in the
            // callback, so the interests request is attempted once per user whatever its result.
            accountSession.execute(new NotInitializedCallback(this));
            SharedPreferences.Editor editor = prefUserSurvey.edit();
            editor.putBoolean("pref_user_survey" + getAccount().getInfo().getUserId(), true);
            editor.apply();
        }
    }

    private void loadFeeds() {
        // Offline: the error layout replaces the list and the spinner stops, and no request is
        // sent.
        if (DisplayUtils.isNetworkUnreachable(mActivity)) {
            // show error layout
            netErrorGroup.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // Prevents a second header load while one is in flight. loadingHeader is cleared in
            // onError, onComplete or by the login-changed branch of handleFeedsResult.
            if (loadingHeader) {
                return;
            }
            loadingHeader = true;

            // The three header sources are zipped, so each must emit once before the combined
            // model exists. If any one of them fails, the whole header fails. Parts missing from a
            // source stay null in the combined model.
            Observable.zip(bannerObservable, followerObservable, recommendArticleObservable, new Function3<NoteFeedsModel, NoteFeedsModel, NoteFeedsModel, NoteFeedsModel>() {
                @Override
                public NoteFeedsModel apply(NoteFeedsModel noteFeedsModel, NoteFeedsModel noteFeedsModel2, NoteFeedsModel noteFeedsModel3) throws Exception {
                    NoteFeedsModel model = new NoteFeedsModel();
                    if (noteFeedsModel.banner != null) {
                        model.banner = noteFeedsModel.banner;
                    }
                    if (noteFeedsModel2.follower != null) {
                        model.follower = noteFeedsModel2.follower;
                    }
                    if (noteFeedsModel3.blogNote != null) {
                        model.recommendArtcle = noteFeedsModel3.blogNote;
                        adapter.setKeyword(noteFeedsModel3.recommendTitle);
                        if (noteFeedsModel3.pagination != null && !StringUtils2.isEmpty(noteFeedsModel3.pagination.pageBreak)) {
                            // The recommend cursor is kept only when the response carries a
                            // non-empty one, so an empty value never overwrites an earlier cursor.
                            recommendPageBreak = noteFeedsModel3.pagination.pageBreak;
                        }
                        adapter.setShowAdFlag(noteFeedsModel3.isCanLookMoreRecBlog);
                    }
                    return model;
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<NoteFeedsModel>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull NoteFeedsModel noteFeedsModel) {
                            // A header with no banner, followers or recommended articles counts as
                            // empty. The error layout is shown only if a flow page has already
                            // arrived. Otherwise the flow's onError makes that decision once
                            // headerLoaded is set.
                            if (noteFeedsModel.banner == null &&
                                    noteFeedsModel.follower == null &&
                                    noteFeedsModel.recommendArtcle == null) {
                                headerEmpty = true;
                                if (flowModel != null) {
                                    netErrorGroup.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                netErrorGroup.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // The header is added first and a waiting flow page second, so the
                                // list keeps header-then-flow order whichever request finished
                                // first.
                                handleFeedsResult(EverHubRecommendFragment.this, noteFeedsModel, pullLoadMoreEnabled);
                                if (flowModel != null && flowModel.blogNote != null) {
                                    handleFeedsResult(EverHubRecommendFragment.this, flowModel, pullLoadMoreEnabled);
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable t) {
                            loadingHeader = false;
                            netErrorGroup.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onComplete() {
                            swipeRefreshLayout.setRefreshing(false);
                            headerLoaded = true;
                            loadingHeader = false;
                        }
                    });

            // Starts the first flow page at the same time as the header instead of waiting for it.
            // The page is shown or stored depending on headerLoaded.
            loadMoreFeeds(false);
        }

    }

    /**
     * fromLastScroll is true only when the scroll listener calls this. It stops a load from
     * scrolling from clearing the list when pull-load-more is enabled.
     */
    private void loadMoreFeeds( boolean fromLastScroll) {
        if (loadingFlow) {
            return;
        }
        loadingFlow = true;

        // RecommendCourseMerger.INSTANCE combines the flow page and the course page into one
        // NoteFeedsModel, and the cursors below are read from that merged model.
        Observable.zip(homepageFlowObservable, courseObservable, RecommendCourseMerger.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<NoteFeedsModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NoteFeedsModel model) {
                        flowModel = model;
                        if (flowModel.notePagination != null) {
                            notePageBreak = flowModel.notePagination.pageBreak;
                        }
                        if (withCardHolder) {
                            withCardHolder = flowModel.hasMoreCardHolder;
                        }
                        if (flowModel.coursePagination != null) {
                            coursePageBreak = flowModel.coursePagination.pageBreak;
                        }

                        // Before the header is loaded, the page is kept in flowModel only. The
                        // header's onNext then shows it after the header items.
                        if (headerLoaded) {
                            handleFeedsResult(EverHubRecommendFragment.this, flowModel, pullLoadMoreEnabled && !fromLastScroll);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        loadingFlow = false;
                        // With an empty header, a failed flow page leaves nothing to show, so the
                        // whole error layout appears. Otherwise the adapter only marks the loading
                        // row as failed.
                        if (headerLoaded && headerEmpty) {
                            netErrorGroup.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            adapter.setLoadingFailed(true);
                        }
                    }

                    @Override
                    public void onComplete() {
                        loadingFlow = false;
                    }
                });
    }

    /**
     * Static, so it reaches the fragment's state through the parameter. The header and flow
     * callbacks both route every result through it. A null model is ignored.
     */
    static void handleFeedsResult(EverHubRecommendFragment mainRecommendFragment, NoteFeedsModel noteFeedsModel, boolean clearAll) {
        if (noteFeedsModel == null) {
            return;
        }
        // A changed login invalidates the paging state. The note cursor is cleared so the refresh
        // starts from the first page. loadingHeader and loadingFlow are reset because this can run
        // inside the header's or flow's onNext, before onComplete clears them; otherwise the guards
        // would drop the reload.
        if (noteFeedsModel.commonResponse != null
                && !TextUtils.isEmpty(noteFeedsModel.commonResponse.commonCode)
                && noteFeedsModel.commonResponse.commonCode.equals("LOGIN_STATUS_CHANGED")) {
            mainRecommendFragment.notePageBreak = "";
            mainRecommendFragment.loadingHeader = false;
            mainRecommendFragment.loadingFlow = false;
            mainRecommendFragment.refreshFeeds();
        } else {
            // clearAll decides whether the adapter replaces its content or appends this model.
            mainRecommendFragment.adapter.updateFeeds(clearAll, noteFeedsModel);

            List<NoteFeedsItem> list = noteFeedsModel.blogNote;
            if (list != null && list.size() != 0) {
                String lastNoteGuid = list.get(list.size() - 1).noteGuid;
            }
            List<CardGroupInfo> cardhodlers = noteFeedsModel.cardHolder;
            if (cardhodlers != null && cardhodlers.size() != 0) {
                CardGroupInfo lastCardHolderInfo = cardhodlers.get(cardhodlers.size() - 1);
                // Remembers the last card holder so the next flow request continues after it.
                mainRecommendFragment.lastCardHolderId = String.valueOf(lastCardHolderInfo.CardHolderId);
            }
            // With pull-load-more enabled, running out of notes or card holders clears the cursors
            // instead of stopping. For example, a response with an empty notePagination.pageBreak
            // sets notePageBreak to "", so the next request omits the pageBreak parameter and
            // fetches the first page again.
            if (ConfigManager.getInstance().getValue("discovery_home_list_pull_loadMore_enabled", false)) {
                if (noteFeedsModel.notePagination != null && TextUtils.isEmpty(noteFeedsModel.notePagination.pageBreak)) {
                    mainRecommendFragment.notePageBreak = "";
                }
                if (!noteFeedsModel.hasMoreCardHolder) {
                    mainRecommendFragment.lastCardHolderId = "";
                }
            } else if (mainRecommendFragment.flowModel != null && noteFeedsModel.blogNote != null) {
                // Without pull-load-more, an empty note pageBreak marks the end of the feed. The
                // adapter is told there is no more, and the scroll listener is removed so
                // scrolling stops triggering loads until refreshFeeds attaches it again.
                mainRecommendFragment.adapter.setHasMore(noteFeedsModel.notePagination != null && !TextUtils.isEmpty(noteFeedsModel.notePagination.pageBreak));
                if (noteFeedsModel.notePagination != null && TextUtils.isEmpty(noteFeedsModel.notePagination.pageBreak)) {
                    mainRecommendFragment.recyclerView.removeOnScrollListener(mainRecommendFragment.scrollListener);
                }
            }
        }
    }

    /**
     * Runs on the io thread inside the flow source. It sends the fragment's current cursors and
     * the static page sizes, and emits one parsed model or an error.
     */
    public static void fetchHomepageFlow(EverHubRecommendFragment mainRecommendFragment, ObservableEmitter<NoteFeedsModel> observableEmitter) throws java.io.IOException {
        String url = AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/v2/discovery/homepage/flow";
        // This endpoint carries the auth token in a Cookie header, while the course and survey
        // requests use an auth header.
        String cookieAuth = "auth=" + AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
        ApiRequest accountSession = AppEventBusHolder.getInstance().newRequest();
        accountSession.url(url);
        accountSession.addHeader("with-clipper", "true");
        accountSession.addHeader("Cookie", cookieAuth);
        accountSession.addParam("notePagination.pageSize", String.valueOf(notePageSize));
        accountSession.addParam("clientType", String.valueOf(4));
        // Empty cursors are left out rather than sent as empty parameters. That is how a cleared
        // notePageBreak or lastCardHolderId restarts paging.
        if (!TextUtils.isEmpty(mainRecommendFragment.notePageBreak)) {
            accountSession.addParam("notePagination.pageBreak", String.valueOf(mainRecommendFragment.notePageBreak));
        }
        if (!TextUtils.isEmpty(mainRecommendFragment.lastCardHolderId)) {
            accountSession.addParam("lastCardHolderId", mainRecommendFragment.lastCardHolderId);
        }
        accountSession.addParam("withCardHolder", String.valueOf(mainRecommendFragment.withCardHolder));
        accountSession.addParam("cardHolderPageSize", String.valueOf(cardHolderPageSize));
        Response response = accountSession.execute();
        try {
            if (response.code() == 200) {
                observableEmitter.onNext(new com.google.gson.Gson().fromJson(response.body().string(), NoteFeedsModel.class));
            } else {
                // A non-200 status turns into an error, unlike the course source, so the zip in
                // loadMoreFeeds fails and its onError runs.
                observableEmitter.onError(new Exception("Response Failure."));
            }
        } catch (Exception e) {
            e.printStackTrace();
            observableEmitter.onError(e);
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
            // After onError, RxJava's create emitter ignores this onComplete, so each call ends
            // with exactly one terminal event.
            observableEmitter.onComplete();
        }
    }

    private void refreshFeeds() {
        // Removing before adding keeps a single listener attached. It also re-attaches the
        // listener if handleFeedsResult removed it when the feed ran out.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        flowModel = null;
        headerLoaded = false;
        headerEmpty = false;

        // The reset fields make the next header show again before any flow page, and make the next
        // flow page wait for it.
        adapter.resetRefresh();
        loadFeeds();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (userSurveyDialog != null) {
            userSurveyDialog.onOrientationChanged(newConfig.orientation);
        }
        // Tablets keep their image mode in every orientation.
        if (TabletUtils.isTablet()) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adapter.setLargeImgMode(true);
        } else {
            // In portrait, large images are used only when the adapter has fewer than two
            // recommend modules. notifyDataSetChanged then rebinds every row with the new mode.
            adapter.setLargeImgMode(adapter.getRecommendModuleCount() < 2);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pullLoadMoreEnabled = ConfigManager.getInstance().getValue("discovery_home_list_pull_loadMore_enabled", false);

        cardHolderInterval = EverhubConfigManager.InstanceHolder.instance.getConfig().cardHolderInterval;
        curriculumInterval = EverhubConfigManager.InstanceHolder.instance.getConfig().curriculumInterval;

        int controlModuleCount = 1;
        // This is the least common multiple of the two intervals: a*b divided by gcd(a,b), where
        // gcd(b, a%b) equals gcd(a,b) and a%b of zero means b divides a. For example, 4 and 6 give
        // 4%6=4, gcd(6,4)=2 and 24/2=12. Both intervals must be non-zero, since a zero
        // curriculumInterval throws ArithmeticException at the modulo.
        int singleBatchCount = cardHolderInterval * curriculumInterval
                / (cardHolderInterval % curriculumInterval != 0
                ? java.math.BigInteger.valueOf(curriculumInterval).gcd(java.math.BigInteger.valueOf(cardHolderInterval % curriculumInterval)).intValue()
                : curriculumInterval);
        // Small batches are repeated so one request covers at least about ten notes. For example,
        // intervals 2 and 3 give a batch of 6, so controlModuleCount becomes 1+10/6=2.
        if (singleBatchCount <= 10) {
            controlModuleCount += 10 / singleBatchCount;
        }

        // Continuing with intervals 2 and 3: 6/2*2=6 card holders, 6/3*2=4 courses and 6*2=12
        // notes per request. With 4 and 6, the batch of 12 is over ten, so the sizes are 3, 2 and
        // 12.
        cardHolderPageSize = singleBatchCount / cardHolderInterval * controlModuleCount;
        coursePageSize = singleBatchCount / curriculumInterval * controlModuleCount;
        notePageSize = singleBatchCount * controlModuleCount;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The layout is inflated with the host context, not the inflater passed in. rootView is
        // kept for the lookups in onActivityCreated and showUserSurvey.
        rootView = LayoutInflater.from(getHostContext()).inflate(com.obnevio.R.layout.everhub_recommend, container, false);

        final ConstraintLayout mainLayout = rootView.findViewById(com.obnevio.R.id.everhub_home_page);

        swipeRefreshLayout = rootView.findViewById(com.obnevio.R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(com.obnevio.R.color.pull_to_refresh);
        // The spinner starts on and is turned off by the first header result, its error, or the
        // offline branch of loadFeeds.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Tracker.trackEvent("discover", "shitang", "refresh", null);
                swipeRefreshLayout.setRefreshing(true);

                if (pullLoadMoreEnabled) {
                    Tracker.trackEvent("discover", "do_refresh", "", null);
                }
                refreshFeeds();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.getDefault().unregister(this);
        // The position at teardown is counted too, so the reported value covers scrolling that
        // never reached a later state change.
        maxVisiblePosition = Math.max(maxVisiblePosition, layoutManager.findLastCompletelyVisibleItemPosition());
        Tracker.trackEvent("discover", "shitang", "show_notecard", maxVisiblePosition);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            FollowersSnackbarHelper.INSTANCE.loadFollowersCount(getHostActivity());
            // Coming back to a fragment that shows the error layout retries the whole feed.
            if (netErrorGroup.getVisibility() == View.VISIBLE) {
                swipeRefreshLayout.setRefreshing(true);
                refreshFeeds();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped, and only later resumes of a visible fragment reload the
        // follower count.
        if (!firstResume && isVisible()) {
            FollowersSnackbarHelper.INSTANCE.loadFollowersCount(getHostActivity());
        }
        firstResume = false;
    }

    /**
     * Keep stops code shrinking from stripping or renaming this method, which nothing in this
     * class calls directly. It retries only when the error layout is showing, and ignores the
     * event otherwise.
     */
    @Keep
    @RxBusSubscribe
    public  void refreshData(RefreshRecommend refresh) {
        if (refresh.getRefresh() && netErrorGroup.getVisibility() == View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(true);
            refreshFeeds();
        }

    }

    public void showUserSurvey() {
        // Without configured interest tags, no survey is shown.
        if (EverhubConfigManager.InstanceHolder.instance.getConfig().tagOfInterestOption == null
                || EverhubConfigManager.InstanceHolder.instance.getConfig().tagOfInterestOption.size() == 0) {
            return;
        }

        ViewStub viewStub = (ViewStub) rootView.findViewById(com.obnevio.R.id.everhub_user_survey_view_stub);
        // A ViewStub leaves the hierarchy once inflated, so a second call here would find no stub.
        // The survey must be shown at most once per view.
        View inflateView = viewStub.inflate();
        userSurveyDialog = inflateView.findViewById(com.obnevio.R.id.survey_dialog);
        userSurveyDialog.setOnDialogClickListener(new EverhubUserSurveyDialog.OnDialogClickListener() {
            @Override
            public void onRefresh() {
                refreshFeeds();
            }
        });
    }

    @Override
    public int getDialogId() {
        return 6375;
    }

    @Override
    protected String getFragmentName() {
        return "NoteFeedsFragment";
    }
}
