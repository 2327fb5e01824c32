/*
 * Asks the account's service for suggested tags for one note, parses the JSON reply, and reports
 * the outcome to listeners by posting a SmartTagEvent on the default RxBus. A caller builds one
 * instance per note from its auto flag, guid and linked flag, then calls generateSmartTags. In
 * auto mode that call first checks for stored tags, the free-trial counter and whether the note
 * qualifies. The reply reaches handleGenerateResult: on success the tag list goes to
 * processAutoTags on the io scheduler, and on a manual run each error code gets its own toast and
 * an error event.
 */
package com.evernote.ui.tags;

import android.text.TextUtils;

import androidx.annotation.Keep;
import com.evernote.util.AccountUtils;

import app.config2.ConfigManager;
import app.image.ServiceLevel;
import app.summary.NoteSummary;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import app.net.callback.ResponseHandler;
import com.evernote.Evernote;
import com.evernote.adapter.ViewUtils;
import com.evernote.client.Account2;
import com.evernote.client.ConsumerAdapter;
import com.evernote.client.SyncService;
import com.evernote.task.ui.presenter.MappingFunction3;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.utils.AccountPrefs;
import io.reactivex.Single;
import logging2.Logger2;
import io.reactivex.internal.functions.Functions;
import schedulers.RxSchedulers;
import com.obnevio.rxbus.RxBus;

import java.util.ArrayList;
import java.util.List;

public class SmartTagUtil {

    private final Logger2 logger = Logger2.forClass(SmartTagUtil.class);

    private final boolean auto;

    private final String guid;

    private final boolean linked;

    /**
     * Captured once at construction and used for the request, auth header and note lookups.
     */
    private final Account2 account;

    public SmartTagUtil(boolean auto, String guid, boolean linked) {
        this.account = AccountUtils.accountManager().getAccount();
        this.auto = auto;
        this.guid = guid;
        this.linked = linked;
    }

    /**
     * Stores only the content string of each non-null tag, in list order, under the note guid as
     * key, so the auto path in generateSmartTags can see the note already has tags; it returns
     * true whatever the list holds.
     */
    public static Boolean saveAutoTags(SmartTagUtil util, List<AutoTag> result) {
        ArrayList<String> saveContent = new ArrayList<>();
        for (AutoTag tag : result) {
            if (tag == null) {
                continue;
            }
            saveContent.add(tag.content);
        }

        AccountPrefs.putList(Evernote.getAppContext(), util.guid, saveContent);
        return true;
    }

    /**
     * The result is unboxed, so it must be non-null; when true, listeners get an event with
     * neither reachLimit nor error set.
     */
    public static void onTagsSaved(SmartTagUtil util, Boolean result) {
        if (result.booleanValue()) {
            util.postSmartTagEvent(false, false);
        }
    }

    /**
     * Codes are compared as ints against commonResponse.code, not the parsed commonCode field; a
     * reply with no commonResponse, or any non-success code in auto mode, ends with no event at
     * all.
     */
    static void handleGenerateResult(SmartTagUtil util, String result) {
        util.logger.debug("SmartTagUtil generate smart tag result, response=" + result + ",guid="
                + util.guid + ", isLinked=" + util.linked + ".", null);
        try {
            SmartTag response = new Gson().fromJson(result, SmartTag.class);
            if (response == null || response.commonResponse == null) {
                return;
            }
            if (response.commonResponse.code == CommonCode.SUCCESS.code) {
                // A success whose tag list is null or empty also posts nothing, since
                // processAutoTags returns without work.
                util.processAutoTags(response);
            } else if (!util.auto) {
                if (response.commonResponse.code == CommonCode.EXCEED_AST_LIMIT.code) {
                    // Only the limit case sets reachLimit, and it shows no toast, leaving
                    // listeners to react.
                    util.postSmartTagEvent(true, true);
                } else if (response.commonResponse.code == CommonCode.TAG_EMPTY.code) {
                    ToastUtils.show(R.string.smart_tag_empty_result);
                    util.postSmartTagEvent(false, true);
                } else if (response.commonResponse.code == CommonCode.CONTENT_TOO_SHORT.code) {
                    ToastUtils.show(R.string.smart_tag_failed_short_length);
                    util.postSmartTagEvent(false, true);
                } else {
                    ToastUtils.show(R.string.smart_tag_no_available_result);
                    util.postSmartTagEvent(false, true);
                }
            }
        } catch (Exception e) {
            // Catches Gson parse failures on malformed JSON as well as anything thrown while
            // handling the reply.
            ViewUtils.logError("SmartTagUtil generate smart tag got an exception ", e, util.logger, null);
        }
    }

    @Keep
    public enum TagType {
        UNKNONWN_TAG_TYPE(0),
        LABEL(1),
        KEYWORD(2);

        public int code;

        TagType(int code) {
            this.code = code;
        }
    }

    @Keep
    public enum CommonCode {
        NONE(0),
        SUCCESS(200),
        DATA_REQUIRE(10001),
        INVALID_AUTH(10003),
        EXCEPTION(10010),
        TAG_EMPTY(10020),
        TAG_LAB_SERVICE_ERROR(10021),
        CONTENT_TOO_SHORT(10022),
        EXCEED_AST_LIMIT(10023);

        public int code;

        CommonCode(int code) {
            this.code = code;
        }
    }

    @Keep
    public static class CommonResponse {
        @com.google.gson.annotations.SerializedName("code")
        public int code;

        @com.google.gson.annotations.SerializedName("message")
        public String message;

        @com.google.gson.annotations.SerializedName("commonCode")
        public CommonCode commonCode;
    }

    @Keep
    public static class AutoTag implements Comparable<AutoTag> {
        @com.google.gson.annotations.SerializedName("type")
        public TagType type;

        @com.google.gson.annotations.SerializedName("content")
        public String content;

        @com.google.gson.annotations.SerializedName("score")
        public double score;

        /**
         * Sorts by descending score: with this at 0.9 and other at 0.4, Double.compare(0.4, 0.9)
         * is -1, so the 0.9 tag comes first; a null other sorts after this.
         */
        @Override
        public int compareTo(AutoTag other) {
            if (other == null) {
                return -1;
            }
            return Double.compare(other.score, this.score);
        }
    }

    @Keep
    public static class SmartTag {
        @com.google.gson.annotations.SerializedName("autoTags")
        public List<AutoTag> autoTags;

        @com.google.gson.annotations.SerializedName("commonResponse")
        public CommonResponse commonResponse;
    }

    @Keep
    public static class SmartTagSource {
        /**
         * Always 2 when sent, since generateSmartTags sets it again before serialising.
         */
        public int sourceType = 2;

        public String noteGuid;

        public String title;

        public String content;
    }

    @Keep
    public static class SmartTagEvent {
        public String guid;

        public boolean reachLimit;

        public boolean error;

        public boolean auto;
    }

    private void postSmartTagEvent(boolean reachLimit, boolean error) {
        SmartTagEvent event = new SmartTagEvent();
        event.auto = auto;
        event.guid = guid;
        event.reachLimit = reachLimit;
        event.error = error;
        RxBus.getDefault().post(event);
    }

    private void processAutoTags(SmartTag response) {
        if (response.autoTags != null && response.autoTags.size() != 0) {
            // Work after just() runs on the io scheduler; any error in the mapping step becomes
            // false, so the subscriber receives a Boolean rather than an error.
            Single.just(response.autoTags)
                    .map(new MappingFunction3(this, 2))
                    .subscribeOn(RxSchedulers.io())
                    .onErrorReturnItem(false)
                    .subscribe(new ConsumerAdapter(this, 9), Functions.ERROR_CONSUMER);

        }
    }

    public boolean reachedFreeTrialLimit() {
        // Pro here means super VIP or a service level above BASIC; such accounts never hit the
        // limit, whatever the counter says.
        boolean isPro = AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip()
                || AccountUtils.accountManager().getAccount().getAccountInfo().getServiceLevel().getValue() > ServiceLevel.BASIC.getValue();

        if (isPro) {
            return false;
        }
        int requestCount = AccountPrefs.getInt(Evernote.getAppContext(), "smart_tag_freetrial_count", 0);
        Integer requestLimit = ConfigManager.getInstance().getValue("smart_tag_request_max_count", 3);
        // With the fallback limit of 3, counts 0, 1 and 2 still allow a request and 3 blocks it.
        return requestCount >= requestLimit;
    }

    public boolean generateSmartTags() {
        boolean isSatisfy = true;
        // Manual runs skip all of these checks, including the free-trial limit.
        if (auto) {
            if (AccountPrefs.contains(guid)) {
                // The note already has stored tags, so listeners get a plain event and no request
                // is sent.
                postSmartTagEvent(false, false);
                isSatisfy = false;
            } else {
                isSatisfy = !reachedFreeTrialLimit()
                        && (isNoteSupportAutoTag() || checkContentLength());
            }
        }
        if (!isSatisfy) {
            logger.debug("SmartTagUtil auto generate smart tag don't mean to the condition, abort.", null);
            return false;
        }

        // This check applies in auto mode too, so background runs can also show this toast.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ToastUtils.show(R.string.network_is_unreachable);
            return false;
        }
        // Add request count
        if (!account.getAccountInfo().isPremium()) {
            int requestCount = AccountPrefs.getInt(Evernote.getAppContext(), "smart_tag_freetrial_count", 0);
            requestCount = requestCount + 1;
            AccountPrefs.putInt(Evernote.getAppContext(), "smart_tag_freetrial_count", requestCount);
        }
        ApiRequest apiRequest = AppEventBusHolder.getInstance().newRequest();
        apiRequest.addHeader("auth", account.getAccountInfo().getAuthToken());
        SmartTagSource source = new SmartTagSource();
        source.noteGuid = guid;
        String title = null;
        // Title and content lookups fail softly: the error is logged and the field is sent as
        // null.
        try {
            title = account.getUiHelper().getNoteTitleByGuid(guid, linked);
        } catch (Exception e) {
            logger.debug("SmartTagUtil getNoteTitleByGuid():: got an exception " + e, null);
        }
        source.title = title;
        String content = null;
        try {
            content = SyncService.generateEnmlContent(account, guid, linked);
        } catch (Exception e) {
            logger.debug("SmartTagUtil generateEnmlContent():: got an exception " + e, null);
        }
        source.content = content;
        source.sourceType = 2;
        apiRequest.setBody(new Gson().toJson(source, SmartTagSource.class));
        apiRequest.setJson(true);
        apiRequest.setUrl(account.getAccountInfo().getServiceUrl() + "/third/ast/generic/tag/generateAutoTags");
        // The reply is handled asynchronously; the true returned below only means the request was
        // sent.
        apiRequest.execute(new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // An empty body is only logged; no event is posted, so listeners hear nothing in
                // that case.
                if (result != null && !TextUtils.isEmpty(result)) {
                    handleGenerateResult(SmartTagUtil.this, result);
                    return;
                }
                logger.debug("SmartTagUtil generate smart tag got empty result, statusCode=" + statusCode + ",guid="
                        + guid + ", isLinked=" + linked + ".", null);
            }

            @Override
            public void onFailure(int statusCode, String err) {
                logger.debug("SmartTagUtil generate smart tag failed, statusCode=" + statusCode + ", err=" + err
                        + ",guid=" + guid + ", isLinked=" + linked + ".", null);
                if (!auto) {
                    ToastUtils.show(R.string.smart_tag_no_available_result);
                }
                // Failures always post an error event, but only manual runs show a toast.
                postSmartTagEvent(false, true);
            }
        });
        return true;
    }

    private boolean checkContentLength() {
        long length = 0L;
        try {
            length = account.getUiHelper().getContentLength(guid, linked);
        } catch (Exception e) {
            logger.debug("SmartTagUtil checkContentLength():: got an exception " + e, null);
        }
        // An exception leaves length at 0, so the note is treated as too short.
        return length >= 500;
    }

    private boolean isNoteSupportAutoTag() {
        String title = null;
        String body;
        try {
            title = account.getUiHelper().getNoteSource(guid, linked);
            body = account.getUiHelper().getNoteSourceUrl(guid, linked);
        } catch (Exception e) {
            logger.debug("SmartTagUtil isClipperNote():: got an exception " + e, null);
            body = null;
        }
        // If the first lookup succeeds but the second throws, the title is kept and still checked,
        // while body is forced to null.
        return NoteSummary.INSTANCE.isSummarySupported(title) || !TextUtils.isEmpty(body);
    }
}
