/*
 * Shows one shared note as a web page inside an EverHubDetailWebView and links that page to native
 * actions. onCreate builds the page URL from the launch intent, registers JavaScript bridges, sets
 * an auth cookie and loads the page. The page sends note data back through
 * DiscoveryHandlers.setBlogNoteInfo, and clipper pages also fetch it over the network in onCreate;
 * either way it fills noteFeedsItem, and onBindNoteInfo then fills the header. Most click paths
 * return early while that field is null. Saving may first fetch the latest template to choose
 * between a paywall dialog and saveNote, and saveNote may poll through handler until the server
 * finishes. onResume, onPause and onDestroy add up stay and read time, and onDestroy reports them
 * along with how far the page was scrolled.
 */
package com.obnevio.discoveryinxiang

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewStub
import android.view.animation.DecelerateInterpolator
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView


import tracking.EventParams as AnalyticsDimension

import app.net.callback.ResponseHandler as Callback

import com.evernote.android.permission.sharing.hasPaidFeatures
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.share.ShareDialogFragment
import com.evernote.share.ShareHelper
import com.evernote.ui.HomePageActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.ui.EvernoteWebViewClient
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.evernote.util.UrlUtils as UrlParser
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.BlogNote
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.model.TemplatePaywallInfo
import com.obnevio.discoveryinxiang.ui.EverHubDetailWebView
import com.obnevio.discoveryinxiang.ui.NoteBoundsCallbackCopy as NoteBoundingCallback
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.everhub.bean.LatestTemplateByIdReply
import com.obnevio.paywall.dialog.PayWallDialog
import com.obnevio.utils.DarkModeUtils

import deeplink.DeepLinkHelper

import com.obnevio.rxbus.RxBus

import app.util.text.formatBadgeCount

import logging3.Timber as AppLogger

import interceptor.AppEventBusHolder

import app.image.ServiceLevel

import java.text.NumberFormat
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the click listener for the header views registered with setOnClickListener(this). It
 * finishes itself when ShareDialogFragment reports a publish-state change, and it supplies
 * thumbnails from the visible web content.
 */
class EverHubNoteDetailWebActivity : EvernoteActivity(), View.OnClickListener, ShareDialogFragment.PublishStateListener, ShareDialogFragment.ThumbnailRequester {

    companion object {
        /**
         * 0 is what getIntExtra returns when "extra_data_type" is absent. onCreate treats it as
         * nothing to load and returns before any URL is loaded.
         */
        private const val DEFAULT_INT = 0

        @JvmStatic
        fun createDetailIntent(context: Context, noteGuid: String?, fromParam: Int): Intent {
            return Intent(context, EverHubNoteDetailWebActivity::class.java).apply {
                putExtra("extra_data_type", 2)
                putExtra("extra_guid", noteGuid)
                putExtra("from_param", fromParam)
            }
        }

        @JvmStatic
        fun createDetailIntentWithOrigin(context: Context, noteGuid: String?, fromParam: Int, originUrl: String?): Intent {
            return Intent(context, EverHubNoteDetailWebActivity::class.java).apply {
                putExtra("extra_data_type", 2)
                putExtra("extra_origin_url", originUrl)
                putExtra("extra_guid", noteGuid)
                putExtra("from_param", fromParam)
            }
        }

        @JvmStatic
        fun createClipperIntent(context: Context, noteGuid: String?, url: String?, fromParam: Int): Intent {
            return Intent(context, EverHubNoteDetailWebActivity::class.java).apply {
                putExtra("extra_data_type", 3)
                putExtra("extra_url", url)
                putExtra("extra_guid", noteGuid)
                putExtra("from_param", fromParam)
                putExtra("is_clipper", true)
            }
        }
    }

    /**
     * Copied from the "from_param" extra in onCreate. In the share handler, 1, 4 and 6 mark the
     * share as from the note detail, 2 as from a public note detail and 5 as from a topic list.
     */
    var sourceType: Int = 0
    /**
     * True only when the intent carries is_clipper, as createClipperIntent sets it. It changes the
     * reply request code, the share payload, which header buttons show and how note info is
     * loaded.
     */
    private var isClipper: Boolean = false

    private var webView: EverHubDetailWebView? = null

    /**
     * Comes from the guid extra for types 2 and 3, or from the last non-empty path segment of the
     * URL for type 1. It is sent with save, poll and comment requests and used as the note id in
     * analytics.
     */
    private var noteGuid: String? = null

    /**
     * replyName and replyId are set by setCurrentReplyInfo from the page and forwarded to the
     * comment input screen. They keep their last value until the page sends new reply info.
     */
    private var replyName: String? = null

    private var replyId: String? = null

    private var saveButton: View? = null

    /**
     * Local record of a save in this session, set by onSaveSuccess or from hasSavedByViewer in
     * onBindNoteInfo, so a second tap on save shows the already-saved toast.
     */
    private var hasSaved = false

    private var savedCountView: TextView? = null

    /**
     * Null until the page calls setBlogNoteInfo or the clipper fetch succeeds. Read time only
     * starts adding up once it is set.
     */
    var noteFeedsItem: NoteFeedsItem? = null

    private var titleView: TextView? = null
    private var refreshView: ImageView? = null

    private var userInfoLayout: LinearLayout? = null
    private var avatarView: AvatarImageView? = null
    private var nickNameView: TextView? = null
    private var templateView: TextView? = null
    private var optionView: ImageView? = null

    /**
     * Covers the page until onBindNoteInfo runs with a non-null noteFeedsItem.
     */
    private var loadingCover: View? = null

    // 停留时间打点
    private var lastTickTime: Long = 0
    /**
     * Milliseconds added by updateStayTimers between lastTickTime marks. It is reported in
     * onDestroy and, divided by 1000, sent as the "time" field of the scroll report.
     */
    private var stayDuration: Long = 0

    // 阅读时间打点
    private var lastReadTick: Long = 0
    /**
     * Counted like stayDuration, but only while noteFeedsItem is set, and measured from
     * lastReadTick.
     */
    private var readDuration: Long = 0

    // 是否处于暂停状态
    private var isPausedState = false

    /**
     * Main-looper handler created in onCreate. saveNote posts the delayed status poll on it, and
     * onDestroy removes every pending callback so no queued poll runs after that.
     */
    var handler: Handler? = null
    /**
     * Blocks a second save while one is in flight. saveNote sets it; it is cleared on failure or
     * in onSaveSuccess.
     */
    var isSaving = false

    // Y轴最大滑动距离
    private var maxScrollY = 0.0

    // 是否发生了滑动事件，true：滑动了，false：未滑动（点击进来直接看的）
    private var hasScrolled = false

    /**
     * Exposed to the page as "commonNativeActionHandler". Its method opens the report page for a
     * note id under the account's service URL in a WebActivity.
     */
    inner class CommonNativeActionHandler {
        @JavascriptInterface
        fun showReportPage(noteId: String?) {
            startActivity(
                WebActivity.createIntent(
                    this@EverHubNoteDetailWebActivity,
                    Uri.parse(
                        getAccount().info().getServiceUrl()
                            + "/page/report/" + noteId
                    ),
                    true
                )
            )
        }
    }

    /**
     * Registered as "discoveryHandlers" in onCreate. Methods marked with JavascriptInterface are
     * called on a WebView background thread, not the main thread, which is why view work below
     * goes through runOnUiThread.
     */
    inner class DiscoveryHandlers {

        @JavascriptInterface
        fun notifyAvatarVisible(isShow: Boolean) {
            // Cross-fades the title and author header over 250 ms. isShow=true fades the title
            // from 0 to 1 and the user info from 1 to 0, then at the end makes the title VISIBLE
            // and the user info GONE; isShow=false does the reverse. Visibility is changed only at
            // the end, so both views stay visible while they fade.
            runOnUiThread {
                val animatorTitle: ObjectAnimator
                val animatorUser: ObjectAnimator
                val animatorSet: AnimatorSet = AnimatorSet()
                animatorSet.duration = 250
                animatorSet.interpolator = DecelerateInterpolator(2f)
                animatorTitle = ObjectAnimator
                    .ofFloat(titleView, View.ALPHA, if (isShow) 0f else 1f, if (isShow) 1f else 0f)
                animatorUser = ObjectAnimator
                    .ofFloat(userInfoLayout, View.ALPHA, if (isShow) 1f else 0f, if (!isShow) 1f else 0f)
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        titleView!!.visibility = if (isShow) View.VISIBLE else View.GONE
                        userInfoLayout!!.visibility = if (isShow) View.GONE else View.VISIBLE
                    }
                })
                animatorSet.playTogether(animatorTitle, animatorUser)
                animatorSet.start()
            }
        }

        @JavascriptInterface
        fun didTapReplyButton() {
            // Opens the comment input for the current note, adding reply target extras only when
            // non-empty, since optString gives "" for missing keys. The request code, 4 for
            // clipper pages and 2 otherwise, decides in onActivityResult whether the text goes
            // back to the page.
            val intent = Intent()
            intent.setClass(this@EverHubNoteDetailWebActivity, EverHubCommentInputActivity::class.java)
            intent.putExtra("GUID", noteGuid)
            if (!TextUtils.isEmpty(replyName)) {
                intent.putExtra("REPLY_NAME", replyName)
            }
            if (!TextUtils.isEmpty(replyId)) {
                intent.putExtra("REPLY_ID", replyId)
            }
            startActivityForResult(intent, if (isClipper) 4 else 2)
        }

        @JavascriptInterface
        fun didTapCloseClipperButton() {
            // 不做处理
        }

        @JavascriptInterface
        fun setBlogNoteInfo(noteInfo: String) {
            // Logs only the length of the payload, not its contents.
            AppLogger.i { "feeds_NoteFeedsDetailWebActivity_setBlogNoteInfo: " + noteInfo.length }
            // Gson maps the JSON onto BlogNote, and its blogNote field becomes noteFeedsItem. The
            // web view also gets the item, and binding the header is posted to the main thread
            // because this runs on the bridge thread.
            val blogNote = Gson().fromJson(noteInfo, BlogNote::class.java)
            this@EverHubNoteDetailWebActivity.noteFeedsItem = blogNote.blogNote
            webView?.setNoteInfo(this@EverHubNoteDetailWebActivity.noteFeedsItem)
            runOnUiThread(Runnable {
                onBindNoteInfo()
            })
            // Read time starts counting once note info arrives; updateStayTimers only adds read
            // time while noteFeedsItem is non-null.
            lastReadTick = System.currentTimeMillis()
        }

        @JavascriptInterface
        fun openAd(url: String?) {
            // Opens the given URL in a WebActivity, passing the result of Uri.parse unchanged.
            startActivity(
                WebActivity.createUrlIntent(
                    this@EverHubNoteDetailWebActivity,
                    Uri.parse(url)
                )
            )
        }

        @JavascriptInterface
        fun openHomePage(homePageUid: String?) {
            AppLogger.i { "feeds_NoteFeedsDetailWebActivity_openHomePage $homePageUid" }
            // The page sends a numeric user id as a string. Integer.parseInt throws
            // NumberFormatException for null or non-numeric input such as "12a"; that is caught
            // and printed, so the tap does nothing.
            try {
                startActivity(
                    HomePageActivity.createUserIntentWithSource(
                        this@EverHubNoteDetailWebActivity,
                        Integer.parseInt(homePageUid),
                        ""
                    )
                )
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }

        @JavascriptInterface
        fun openHomePageByEncryptedId(encryptedUserId: String?) {
            // Tracks a homepage click with source "comment", then opens the homepage by encrypted
            // id with the same source.
            val params: MutableMap<String, String> = HashMap()
            params["source"] = "comment"
            Tracker.trackEvent("discover", "homepage", "click_homepage", null, params)
            HomePageActivity.startHomePage(this@EverHubNoteDetailWebActivity, encryptedUserId, "comment")
        }

        @JavascriptInterface
        fun setCurrentReplyInfo(info: String?) {
            // Expects JSON such as {"nickname":"x","replyId":"9"}. Invalid JSON is printed and
            // leaves the previous reply target in place. Missing keys become "" through optString,
            // and didTapReplyButton then skips them.
            val jsonObject: JSONObject?
            try {
                jsonObject = JSONObject(info)
            } catch (e: JSONException) {
                e.printStackTrace()
                return
            }
            if (jsonObject == null) {
                return
            }
            replyName = jsonObject.optString("nickname")
            replyId = jsonObject.optString("replyId")
        }

        @JavascriptInterface
        fun openTagThemePage(data: String?) {
            // Reads "tagName" from the JSON. Invalid JSON or an empty tag name does nothing;
            // otherwise a tag click is tracked with the note id and the topic list for that tag
            // opens.
            var jsonObject: JSONObject?
            try {
                jsonObject = JSONObject(data)
            } catch (e: JSONException) {
                e.printStackTrace()
                jsonObject = null
            }
            if (jsonObject == null) {
                return
            }
            val tagName = jsonObject.optString("tagName")
            if (!TextUtils.isEmpty(tagName)) {
                val map: MutableMap<String, String?> = HashMap()
                map["tag_name"] = tagName
                map["noteid"] = noteGuid
                Tracker.trackEvent("discover", "shitang_tag", "click_article_tag", null, map)
                EverhubTopicListActivity.startTagListActivity(this@EverHubNoteDetailWebActivity, tagName)
            }
        }
    }

    /**
     * Asks the server for the latest version of a template. If the auth token can't be read,
     * callback.onFailure(0, ...) is called at once and no request is sent. The "TAG_TEMPLATE" tag
     * is one of the tags onDestroy passes to cancelTag.
     */
    private fun requestLatestTemplate(templateId: Int, callback: Callback) {
        var authToken = ""
        try {
            authToken = AccountUtils.accountManager().getCurrentAccount().info().getAuthToken()
        } catch (exception: Exception) {
            callback.onFailure(0, "Got Exception in doPost while building request $exception")
            return
        }

        val request = ShareHelper.createAuthRequest("auth", authToken)
        request.url(getAccount().info().getServiceUrl() + "/third/advanced-template/restful/advancedtemplate/getLatestTemplateById")
        request.addParam("templateId", Integer.toString(templateId))
        request.tag("TAG_TEMPLATE")
        request.execute(callback)
    }

    /**
     * Starts an asynchronous save of noteGuid with the given template id, which is "0" when the
     * note has none. isSaving stays true until onSaveSuccess or a failure branch clears it.
     */
    private fun saveNote(authToken: String, templateId: String) {
        isSaving = true
        ToastUtils.show(R.string.everhub_clipper_saving, 0, 0)
        ShareDialogFragment.trackShareEventWithVersion("discover", "note_details", "click_save_note", noteFeedsItem!!.noteGuid, "", isClipper, "2022")

        val request = ShareHelper.createAuthRequest("auth", authToken)
        request.url(getAccount().info().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/save-async")
        request.addParam("noteGuid", noteGuid)
        request.addParam("templateId", templateId)
        request.execute(object : Callback() {
            override fun onFailure(statusCode: Int, errorText: String?) {
                EvernoteActivity.LOGGER.info("detail_save_note failed : " + errorText, null)
                ToastUtils.show(R.string.note_feeds_detail_save_fail, 0, 0)
                isSaving = false
            }

            override fun onSuccess(statusCode: Int, responseText: String?) {
                EvernoteActivity.LOGGER.info("detail_save_note suc : " + responseText, null)
                var commonCode: String
                try {
                    // A missing "commonResponse" object, or a body that is not JSON, throws
                    // JSONException and leaves commonCode empty, which falls to the failure
                    // branch.
                    commonCode = JSONObject(responseText).getJSONObject("commonResponse").optString("commonCode")
                } catch (e: JSONException) {
                    EvernoteActivity.LOGGER.info("detail_save_note parse response failed : " + e.message, null)
                    commonCode = ""
                }
                // "SUCCESS" finishes the save. "PREING_SAVE" checks the save status again after
                // 1000 ms through handler. Any other code, including "", shows the failure toast
                // and clears isSaving.
                if (commonCode == "SUCCESS") {
                    onNoteSaved()
                } else if (commonCode == "PREING_SAVE") {
                    // 仍在保存中，稍后查询保存状态
                    handler!!.postDelayed({ pollSaveStatus() }, 1000L)
                } else {
                    EvernoteActivity.LOGGER.info("detail_save_note failed : " + commonCode, null)
                    ToastUtils.show(R.string.note_feeds_detail_save_fail, 0, 0)
                    isSaving = false
                }
            }
        })
    }

    /**
     * Only RESULT_OK with a non-null Intent is handled. The entered text comes back as the
     * intent's data string, is flattened by collapseWhitespace and turned into a quoted JavaScript
     * string by JSONObject.quote. Example: "nice\n\npost" becomes "nice post" and runs
     * window.handlePublishReply("nice post");. A null data string throws NullPointerException from
     * !!, which the catch below logs just like codes 3 and 4.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                when (requestCode) {
                    1 -> {
                        webView?.evaluateJavascript("window.handlePublishComment(" + JSONObject.quote(collapseWhitespace(data.dataString!!)) + ");", null)
                    }
                    2 -> {
                        webView?.evaluateJavascript("window.handlePublishReply(" + JSONObject.quote(collapseWhitespace(data.dataString!!)) + ");", null)
                    }
                    3 -> {
                        // 剪藏页的评论结果无处理方，交由下方 npe 日志记录
                        collapseWhitespace(data.dataString!!)
                        throw NullPointerException()
                    }
                    4 -> {
                        // 剪藏页的回复结果无处理方，交由下方 npe 日志记录
                        collapseWhitespace(data.dataString!!)
                        throw NullPointerException()
                    }
                }
            } catch (ex : NullPointerException) {
                AppLogger.e { "EverHubNoteDetailWebActivity onActivityResult npe" }
            }
        }
    }

    /**
     * Passes the visible part of the web view to the share dialog. When captureVisibleBitmap
     * returns null, the callback is not invoked.
     */
    override fun requestThumbnail(callback: Function1<Bitmap, Unit>) {
        webView!!.captureVisibleBitmap()?.let(callback)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        // The token is read on every click, including back. If reading fails it stays "" and is
        // passed on as "" to saveNote.
        var authToken = ""
        try {
            authToken =
                AccountUtils.accountManager().getCurrentAccount().info().getAuthToken()
        } catch (exception: Exception) {
            EvernoteActivity.LOGGER.error("Got Exception in doPost while building request", exception)
        }
        when (v.id) {
            R.id.back -> {
                finish()
            }
            R.id.save_btn -> {
                // Checks run in this order: note info loaded, not the viewer's own note, not
                // already saved on the server or in this session, no save in flight. Each failing
                // check except the first shows a toast, and every failing check stops here.
                if (noteFeedsItem == null) {
                    return
                }
                if (noteFeedsItem!!.userId == getAccount().getId()) {
                    ToastUtils.show(R.string.note_feeds_detail_cannot_save_own_note)
                    return
                }
                if (noteFeedsItem!!.hasSavedByViewer || hasSaved) {
                    ToastUtils.show(R.string.note_feeds_detail_has_been_saved)
                    return
                }
                if (isSaving) {
                    ToastUtils.show(R.string.everhub_clipper_saving, 0, 0)
                    return
                }

                // A templateId of 0 means no template, and the note is saved at once with "0".
                // Otherwise the latest template decides whether a paywall is shown first.
                if (noteFeedsItem!!.templateId != 0) {
                    // 需要检查模板
                    requestLatestTemplate(noteFeedsItem!!.templateId, object : Callback() {
                        override fun onFailure(statusCode: Int, errorText: String?) {
                            EvernoteActivity.LOGGER.info("loadTemplate onFailure : " + errorText, null)
                            ToastUtils.show(R.string.note_feeds_detail_save_fail, 0, 0)
                        }

                        override fun onSuccess(statusCode: Int, responseText: String?) {
                            val reply = Gson().fromJson(responseText, LatestTemplateByIdReply::class.java)
                            val accountInfo = AccountUtils.accountManager().getCurrentAccount().info()
                            val template = reply.template
                            // The paywall applies only to a valid template that the user hasn't
                            // bought, that isn't free, and only when the user isn't a super VIP.
                            // Even then it is skipped when the template's level value is at most
                            // the account's. Example: template level value 3 against account value
                            // 2 shows the paywall, account value 3 saves, and a null template
                            // level always shows it.
                            val needsPaywall = if (template.isTemplateValid() && !reply.isBuy && !template.isFree && !accountInfo.isSuperVip()) {
                                val templateLevel = template.serviceLevel
                                !(templateLevel != null && templateLevel.value <= accountInfo.getServiceLevel().value)
                            } else {
                                false
                            }
                            if (needsPaywall) {
                                showTemplatePayWall(reply)
                            } else {
                                saveNote(authToken, noteFeedsItem!!.templateId.toString())
                            }
                        }
                    })
                } else {
                    saveNote(authToken, "0")
                }
            }
            R.id.templateTv -> {
                if (noteFeedsItem == null) {
                    return
                }

                // Fetches the template with an OperateResultCallback carrying the id, then tracks
                // the entrance click with the user and note ids.
                val templateId = noteFeedsItem!!.templateId
                requestLatestTemplate(templateId, OperateResultCallback(this, templateId))
                val map: MutableMap<String, String?> = HashMap()
                map["userid"] = AccountUtils.accountManager().getCurrentAccount().getId().toString()
                map["noteid"] = noteFeedsItem!!.noteGuid
                Tracker.trackEvent("s_Templates", "click_yx_templates_entrance", "everhub_details", null, map)
            }
            R.id.share, R.id.option -> {
                if (noteFeedsItem == null) {
                    return
                }
                // Every share click tracks "click_share" with ver 2022. Clipper shares also carry
                // the note id and the articletype and articlefrom dimensions.
                val commonMap: MutableMap<String, String> = HashMap()
                commonMap["ver"] = "2022"
                if (isClipper) {
                    val map = HashMap<String, String?>()
                    map[AnalyticsDimension.NOTE_ID] = noteGuid
                    commonMap["articletype"] = "clipper"
                    commonMap["articlefrom"] = "weixin"
                    Tracker.trackEvent(
                        "discover",
                        "note_details",
                        "click_share",
                        map, commonMap
                    )
                } else {
                    Tracker.trackEvent(
                        "discover",
                        "note_details",
                        "click_share",
                        null,
                        commonMap
                    )
                }
                ShareDialogFragment.trackShareEvent(
                    "discover",
                    "note_details",
                    "click_share",
                    noteFeedsItem!!.noteGuid,
                    "",
                    false
                )
                // A note without shareInfo stops here, after the tracking above has already fired.
                // The fields below are set on the object returned by clone(), not on
                // noteFeedsItem.shareInfo.
                val shareInfo = noteFeedsItem!!.shareInfo ?: return
                val shareInfoClone = shareInfo.clone()
                shareInfoClone.summary = "来自印象识堂笔记"

                // 0 means the viewer wrote this note, 1 otherwise. An owner who opened the page
                // from sourceType 2 gets -1 in place of share_to_homepage_layout in the id list
                // passed to the dialog.
                var isOwner = 1
                if (noteFeedsItem != null) {
                    isOwner = if (getAccount().getId() == noteFeedsItem!!.userId) {
                        0
                    } else {
                        1
                    }
                }

                shareInfoClone.setPublishTime(noteFeedsItem!!.publishTime)

                // Source types not listed, such as 0 or 3, leave the clone's source as clone()
                // returned it.
                when (sourceType) {
                    1 -> shareInfoClone.setFromEverHubNoteDetail()
                    2 -> shareInfoClone.setFromPublicNoteDetail()
                    5 -> shareInfoClone.setFromTopicList()
                    6, 4 -> shareInfoClone.setFromEverHubNoteDetail()
                }

                // Clipper shares are marked as clipper, switched to the common message type and
                // have the mini app display turned off. Share type is 2 for clipper and 1
                // otherwise.
                if (isClipper) {
                    shareInfoClone.setMsgTypeToCommon()
                    shareInfoClone.disableDisplayMiniAppOnWxMsg()
                    shareInfoClone.setIsClipper(true)
                } else {
                    shareInfoClone.setIsClipper(false)
                }

                shareInfoClone.setArticleInfo(noteFeedsItem!!.snapshotUrl, noteFeedsItem!!.userNickname, noteFeedsItem!!.userAvatarUrl)
                shareInfoClone.setShareType(
                    if (isClipper) 2 else 1)
                ShareTracker.trackShareWithSource("note_details", "2022")

                // 设置FROM_YX打点
                val url = shareInfoClone.targetUrl
                var modifiedUrl = url
                // Adds from=YX once, choosing the separator by whether a query already exists.
                // Example: "/note/abc" becomes "/note/abc?from=YX" and "/note/abc?a=1" becomes
                // "/note/abc?a=1&from=YX". A URL that already contains from=YX, or an empty one,
                // is left unchanged.
                if (!url.isNullOrEmpty() && !url.contains("from=YX")) {
                    modifiedUrl = if (url.contains("?")) {
                        "$url&from=YX"
                    } else {
                        "$url?from=YX"
                    }
                }
                shareInfoClone.targetUrl = modifiedUrl

                ShareDialogFragment.newInstance(
                    this@EverHubNoteDetailWebActivity,
                    shareInfoClone,
                    null,
                    intArrayOf(
                        if (isOwner == 0 && sourceType == 2)
                            -1
                        else R.id.share_to_homepage_layout,
                        R.id.dialog_share_stop,
                        R.id.dialog_share_report),
                    0,
                    true,
                    noteGuid,
                    noteFeedsItem!!.channel
                )
            }
            R.id.user_info_title -> {
                if (noteFeedsItem == null) {
                    return
                }
                HomePageActivity.startHomePage(
                    this@EverHubNoteDetailWebActivity,
                    noteFeedsItem!!.encryptedUserId, ""
                )
            }
        }
    }

    // 模板需要付费或升级时弹出付费墙
    private fun showTemplatePayWall(reply: LatestTemplateByIdReply) {
        // Builds the paywall texts, icon and colour from the template's purchase type and level.
        // price is in hundredths: 1990 gives "19.90" through String.format with the default
        // locale, and a price of 0 gives "".
        val template1 = reply.template
        val serviceLevel = template1.serviceLevel
        val priceText: String = if (template1.price == 0) {
            ""
        } else {
            String.format("%.2f", template1.price * 0.01f)
        }
        val titleRes: Int
        val unlockText: String
        val descRes: Int
        val unlockDescRes: Int
        val highlightColor: Int
        val checkFeatureRes: Int
        val unlockRes: Int
        val coinDescRes: Int
        val iconRes: Int
        // purchaseType must be non-null here. The two MATERIAL_VIP types use the peanut texts and
        // the VIP icon. PRICE shows only the coin unlock text with the price and leaves the other
        // resource ids, colour and icon at 0. Every other type is an upgrade paywall whose title
        // and descriptions depend on the level: PLUS, PREMIUM, or the pro texts for any other
        // level, including null.
        when (template1.purchaseType!!.name) {
            "MATERIAL_VIP_AND_PRICE", "MATERIAL_VIP" -> {
                highlightColor = Color.parseColor("#FF4E28")
                unlockText = ""
                titleRes = R.string.hub_paywall_peanut_title_text
                descRes = R.string.hub_paywall_peanut_desc_text
                checkFeatureRes = R.string.hub_paywall_checll_feature_text
                unlockRes = R.string.hub_paywall_peanut_unlock_text
                unlockDescRes = R.string.hub_paywall_peanut_unlock_desc_text
                coinDescRes = R.string.hub_paywall_peanut_user_ever_coin_desc_text
                iconRes = R.drawable.ic_paywall_vip
            }
            "PRICE" -> {
                unlockText = getString(R.string.hub_paywall_ever_coin_unlock_text, priceText)
                titleRes = R.string.hub_paywall_ever_coin_title_text
                descRes = R.string.hub_paywall_ever_coin_desc_text
                checkFeatureRes = 0
                unlockRes = 0
                unlockDescRes = 0
                coinDescRes = 0
                highlightColor = 0
                iconRes = 0
            }
            else -> {
                if (serviceLevel == ServiceLevel.PLUS) {
                    titleRes = R.string.hub_paywall_plus_title_text
                    descRes = R.string.hub_paywall_plus_desc_text
                    unlockDescRes = R.string.hub_paywall_plus_unlock_desc_text
                } else if (serviceLevel == ServiceLevel.PREMIUM) {
                    titleRes = R.string.hub_paywall_pre_title_text
                    descRes = R.string.hub_paywall_pre_desc_text
                    unlockDescRes = R.string.hub_paywall_pre_unlock_desc_text
                } else {
                    titleRes = R.string.hub_paywall_pro_title_text
                    descRes = R.string.hub_paywall_pro_desc_text
                    unlockDescRes = R.string.hub_paywall_pro_unlock_desc_text
                }
                highlightColor = Color.parseColor("#00B548")
                unlockText = ""
                checkFeatureRes = R.string.hub_paywall_checll_feature_text
                unlockRes = R.string.hub_paywall_unlock_text
                coinDescRes = R.string.hub_paywall_peanut_user_ever_coin_desc_text
                iconRes = R.drawable.ic_paywall_upgrade
            }
        }
        val templatePaywallInfo = TemplatePaywallInfo(
            titleRes, descRes, checkFeatureRes, unlockRes, unlockDescRes, coinDescRes,
            highlightColor, iconRes, priceText, unlockText
        )
        // PayWallConfigurer applies the info, template and level to the builder before the dialog
        // is built and shown under the tag "PayWallDialog". The paywall exposure is then tracked
        // with the template id as label.
        val dialogSetup = PayWallConfigurer(this, templatePaywallInfo, template1, serviceLevel)
        val builder = PayWallDialog.PayWallBuilder()
        dialogSetup.invoke(builder)
        builder.build().show(supportFragmentManager, "PayWallDialog")
        Tracker.trackEvent(
            "s_Templates",
            "show_public_templates_detail_upgrade_everhub",
            template1.templateId,
            null
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.note_feeds_detail_web_activity)
        titleView = findViewById(R.id.title)
        refreshView = findViewById(R.id.refresh)
        userInfoLayout = findViewById(R.id.user_info_title)
        avatarView = findViewById(R.id.avatar)
        nickNameView = findViewById(R.id.nick_name)
        templateView = findViewById(R.id.templateTv)
        optionView = findViewById(R.id.option)
        webView = findViewById(R.id.web_view)

        val guideNoteStubView: ViewStub = findViewById(R.id.stub_guide)
        val clipCommentStubView: ViewStub = findViewById(R.id.clip_comment_stub)

        // userInfoLayout is looked up again here; tapping the author header opens the author's
        // homepage through onClick.
        userInfoLayout = findViewById(R.id.user_info_title)
        userInfoLayout!!.setOnClickListener(this)

        findViewById<View>(R.id.back).setOnClickListener(this)

        saveButton = findViewById(R.id.save_btn)
        savedCountView = findViewById(R.id.saved_counts)
        saveButton!!.setOnClickListener(this)

        // 分享按钮
        (findViewById<View>(R.id.share) as ImageView).setOnClickListener(this)

        loadingCover = findViewById(R.id.loading_cover)

        // Runs a theme-check script before any page is loaded, and ignores the result.
        webView?.evaluateJavascript("window.discoveryBridge.exec('checkTheme', 'dark')") {

        }

        // handler must exist before saveNote can schedule a poll, and before onDestroy, which uses
        // it with !!.
        handler = Handler(Looper.getMainLooper())
        // The three bridges are registered before loadUrl, so the page can call them as soon as it
        // runs.
        webView?.addJavascriptInterface(DiscoveryHandlers(), "discoveryHandlers")
        webView?.addJavascriptInterface(CommonNativeActionHandler(),"commonNativeActionHandler")
        webView?.addJavascriptInterface(WebActivity.PersonalInfoBridge(), "PersonalInfoBridge")
        // Downloads are not handled inside the WebView; the URL goes to openExternalUrl.
        webView?.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            openExternalUrl(url)
        }
        webView?.setWebViewClient(object : EvernoteWebViewClient() {
            // Deep links that DeepLinkHelper supports open in the app and are always consumed,
            // even when no intent is built, which is only logged. Other URLs not starting with
            // "http", such as "tel:", go to openExternalUrl. http and https links fall through to
            // the base client.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (DeepLinkHelper.isDeepLinkSupported(url)) {
                    val intent = DeepLinkHelper.getIntentForDeepLink(
                        this@EverHubNoteDetailWebActivity.getAccount(),
                        this@EverHubNoteDetailWebActivity,
                        url
                    )
                    if (intent != null) {
                        startActivity(intent)
                    } else {
                        EvernoteWebViewClient.LOG.error(
                            "shouldOverrideUrlLoading - deep link branch returned a null intent",
                            null
                        )
                    }
                    true
                } else if (!url.startsWith("http")) {
                    openExternalUrl(url)
                    true
                } else {
                    super.shouldOverrideUrlLoading(
                        view,
                        url
                    )
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }
        })

        // 1 means the URL comes from "extra_url", 2 means it is built from the guid, and 3 means
        // it is used as given. 0 or any other value returns before loadUrl, leaving sourceType,
        // isClipper, the cookie and the scroll listener unset.
        val extraDataType: Int = intent.getIntExtra("extra_data_type", DEFAULT_INT)
        if (extraDataType == DEFAULT_INT) {
            return
        }
        var jumpUrl: String? = ""
        when (extraDataType) {
            1 -> {
                jumpUrl = intent.getStringExtra("extra_url")
                // Takes the last non-empty path segment as the guid. Example: ".../note/abc/"
                // splits into [..., "note", "abc", ""], the trailing "" is dropped, and "abc"
                // remains. The client parameters are then appended starting with "?".
                noteGuid = jumpUrl!!.split("/").dropLastWhile { it.isEmpty() }.let { it[it.size-1] }

                jumpUrl += ("?client=newAndroid" + "&everhubVersion=" + "7")

                // 笔记详情web亮暗主题
                jumpUrl += "&theme=" + DarkModeUtils.getThemeName()
            }
            2 -> {
                noteGuid = intent.getStringExtra("extra_guid")
                // Builds host + "/everhub/note/" + guid with the client and version parameters. It
                // then appends the origin URL's parameters, the theme, and hideAD=true when the
                // account has paid features or hideAD=false otherwise.
                jumpUrl = (PreviewNoteWebActivity.getWebHost() + "/everhub/note/" + noteGuid + "?client=newAndroid" +
                        "&everhubVersion=" + "7")
                // 拼接上origin url的参数
                try {
                    val originUrl = intent.getStringExtra("extra_origin_url")
                    var originParams = ""
                    if (!TextUtils.isEmpty(originUrl)) {
                        // Each origin parameter except noteGuid is appended as "&key=value". Any
                        // exception during this step is printed, and the URL goes on without
                        // origin parameters.
                        val params = UrlParser.getQueryParamsFromUrl(originUrl)
                        val originStringBuffer = StringBuffer()
                        for (key in params.keys) {
                            if ("noteGuid" == key) {
                                continue
                            }
                            originStringBuffer.append("&").append(key).append("=")
                                .append(params[key])
                        }
                        originParams = originStringBuffer.toString()
                    }
                    jumpUrl += originParams
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // 笔记详情web亮暗主题
                jumpUrl += "&theme=" + DarkModeUtils.getThemeName()

                jumpUrl += if (hasPaidFeatures()) {
                    "&hideAD=true"
                } else {
                    "&hideAD=false"
                }
            }
            3 -> {
                jumpUrl = intent.getStringExtra("extra_url")
                noteGuid = intent.getStringExtra("extra_guid")

            }
            else -> {
                return
            }
        }

        // The view event is tracked for every loaded type. It is tracked again below, with clipper
        // dimensions for clipper pages or with no dimensions otherwise.
        val map: MutableMap<String, String?> = HashMap()
        map[AnalyticsDimension.NOTE_ID] = noteGuid
        Tracker.trackEvent(
            "discover",
            "note_details",
            "show_note_details",
            map,
            null
        )

        webView?.loadUrl(jumpUrl)

        // sourceType and isClipper are read here, after loadUrl; later share, reply and binding
        // logic uses them.
        sourceType = intent.getIntExtra("from_param", 0)

        isClipper = intent.getBooleanExtra("is_clipper", false)
        webView?.setLegacyRender(isClipper)
        // Clipper pages show the source URL in the title and a refresh button that reloads the web
        // view. They also fetch the note info from the blog-note endpoint themselves; the
        // response's "blogNote" object becomes noteFeedsItem and is bound like setBlogNoteInfo
        // data.
        if (isClipper) {
            titleView!!.text = getString(R.string.everhub_clipper_source, jumpUrl)
            refreshView!!.visibility = View.VISIBLE
            refreshView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    webView?.reload()
                }
            })

            var authToken = ""
            try {
                authToken =
                    AccountUtils.accountManager().getCurrentAccount().info().getAuthToken()
            } catch (exception: Exception) {
                EvernoteActivity.LOGGER.error("Got Exception in doPost while building request", exception)
            }

            val request = AppEventBusHolder.getInstance().newRequest()
            request.addHeader("auth", authToken)
            request.addParam("noteGuid", noteGuid)
            request.url(getAccount().info().getServiceUrl() + "/third/discovery/client/restful/public/blog-note")
            request.execute(object : Callback() {
                override fun onFailure(statusCode: Int, errorText: String?) {
                    EvernoteActivity.LOGGER.info(errorText, null)
                }

                override fun onSuccess(statusCode: Int, responseText: String?) {
                    EvernoteActivity.LOGGER.info(responseText, null)
                    try {
                        // A JSON error here is printed and leaves noteFeedsItem unchanged.
                        val feedsObj = JSONObject(responseText)
                        noteFeedsItem = Gson().fromJson(
                            java.lang.String.valueOf(feedsObj.optJSONObject("blogNote")),
                            NoteFeedsItem::class.java
                        )
                        webView?.setNoteInfo(noteFeedsItem)
                        val isRepliable = noteFeedsItem!!.isRepliable
                        onBindNoteInfo()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })

            val map1: MutableMap<String, String?> = HashMap()
            map1[AnalyticsDimension.NOTE_ID] = noteGuid
            val map2: MutableMap<String, String> = HashMap()
            map2["articletype"] = "clipper"
            map2["articlefrom"] = "weixin"
            Tracker.trackEvent(
                "discover",
                "note_details",
                "show_note_details",
                map1,
                map2
            )
        } else {
            // Non-clipper pages keep the refresh button's space in the layout but hide it.
            refreshView!!.visibility = View.INVISIBLE
            Tracker.trackEvent(
                "discover",
                "note_details",
                "show_note_details",
                null
            )
        }

        // Sets an auth cookie for the service URL, so requests from the page to that host carry
        // the account token.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(getAccount().info().getServiceUrl(), "auth=" + getAccount().info().getAuthToken())

        // Records whether the user scrolled at all and the largest scrollY in pixels; onDestroy
        // turns this into a read percentage.
        webView?.setScrollListener(object : EverHubDetailWebView.ScrollListener {
            override fun onScrolled(
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // 发生滑动事件
                if (!hasScrolled) {
                    hasScrolled = true
                }

                // 更新最大滑动距离
                if (scrollY > maxScrollY) {
                    maxScrollY = scrollY.toDouble()
                }
            }
        })
    }

    override fun onDestroy() {
        // After a pause, onPause has already added the last interval, so updating again here would
        // count the paused time.
        if (!isPausedState) {
            updateStayTimers()
        }
        // Drops the pending save poll and cancels in-flight poll and template requests by tag
        // before reporting.
        handler!!.removeCallbacksAndMessages(null)
        AppEventBusHolder.getInstance().cancelTag("TAG_POLLING_SAVE")
        AppEventBusHolder.getInstance().cancelTag("TAG_TEMPLATE")
        // stayDuration and readDuration are both reported in milliseconds under the note id.
        val map: MutableMap<String, String?> = HashMap()
        map[AnalyticsDimension.NOTE_ID] = noteGuid
        val map2: MutableMap<String, String> = HashMap()
        map2["duration"] = stayDuration.toString()
        Tracker.trackEvent(
            "discover",
            "note_details",
            "note_details_showtime",
            map,
            map2
        )
        EvernoteActivity.LOGGER.info("印象识堂详情页停留总时长 : " + stayDuration + "ms", null)

        /** Android 阅读时长打点  */
        val map4: MutableMap<String, String> = HashMap()
        map4["duration"] = readDuration.toString()
        Tracker.trackEvent(
            "discover",
            "note_details",
            "note_details_readtime",
            map,
            map4
        )
        EvernoteActivity.LOGGER.info("印象识堂详情页阅读时长 : " + readDuration + "ms", null)

        /** Android 阅读操作打点  */
        val boundingHandler = object: Function2<Double, Double, Any?> {
            override fun invoke(height: Double, contentHeight: Double): Any? {
                val totalHeight = height + contentHeight
                // 最后在滑动距离的基础上，再多加一屏的距离
                val displayHeight: DisplayMetrics = DisplayUtils.getDisplayMetrics()
                val screenHeightPX: Int = (displayHeight.heightPixels / displayHeight.density).toInt()
                maxScrollY = (screenHeightPX + (maxScrollY.toFloat() / resources.displayMetrics.density + 0.5f).toInt()).toDouble()
                if (maxScrollY >= totalHeight) {
                    maxScrollY = totalHeight
                }
                val ratio: NumberFormat = NumberFormat.getInstance()
                ratio.maximumFractionDigits = 2
                // 计算滚动条的百分比
                val percent: String = ratio.format((maxScrollY/totalHeight*100).toInt().toLong())
                val readPercent = percent.toDouble().toInt()
                val map5: MutableMap<String, String?> = HashMap()
                map5["noteid"] = noteGuid
                map5["percentage"] = readPercent.toString()
                // move is "1" if any scroll event happened. time is stayDuration in whole seconds;
                // for example, 65400 ms gives "65".
                map5["move"] = if (hasScrolled) "1" else "0"
                map5["time"] = (stayDuration / 1000).toString()
                Tracker.trackEvent(
                    "discover",
                    "note_details",
                    "note_details_operate",
                    map,
                    map5
                )
                return null
            }
        }
        val detailWebView = webView!!
        // The script result goes to NoteBoundingCallback along with boundingHandler and this web
        // view. evaluateJavascript delivers results asynchronously, so the operate event is sent
        // later than the events above.
        detailWebView.evaluateJavascript("javascript:getNoteOriginalBounding()", NoteBoundingCallback(boundingHandler, detailWebView))

        super.onDestroy()
    }

    /**
     * Closes the current interval and marks the activity paused, so onDestroy doesn't add that
     * interval again.
     */
    override fun onPause() {
        super.onPause()
        updateStayTimers()
        isPausedState = true
    }

    /**
     * Starts new stay and read intervals from now, the read one only if note info is loaded, so
     * time spent paused is not counted. A sync is requested on every resume.
     */
    override fun onResume() {
        super.onResume()
        isPausedState = false
        lastTickTime = System.currentTimeMillis()
        if (noteFeedsItem != null) {
            lastReadTick = System.currentTimeMillis()
        }
        SyncService.requestSync(null, "EverHubNoteDetailWebActivity sync")
    }

    /**
     * Fills the header from noteFeedsItem. It runs after setBlogNoteInfo, which posts it to the
     * main thread, and after the clipper fetch, and does nothing while noteFeedsItem is null.
     */
    private fun onBindNoteInfo() {
        if (noteFeedsItem == null) {
            return
        }
        loadingCover!!.visibility = View.GONE
        // hasSaved is set to true here and in onSaveSuccess and is never cleared, so a note saved
        // earlier stays marked as saved when the page rebinds.
        if (noteFeedsItem!!.hasSavedByViewer) {
            hasSaved = true
        }
        savedCountView!!.text = formatBadgeCount(noteFeedsItem!!.savedCounter)

        avatarView!!.loadAvatar(noteFeedsItem!!.userAvatarUrl)
        if (!TextUtils.isEmpty(noteFeedsItem!!.userNickname)) nickNameView!!.text = noteFeedsItem!!.userNickname
        // The options button shows only on the viewer's own note outside clipper mode; tapping it
        // then takes the same share path in onClick as the share button.
        if (getAccount().info().getUserId() != noteFeedsItem!!.userId || isClipper) {
            optionView!!.visibility = View.GONE
        } else {
            optionView!!.visibility = View.VISIBLE
            optionView!!.setOnClickListener(this)
        }

        // 非剪藏、不是自己的笔记且笔记带有模板时显示模板入口
        if (getAccount().info().getUserId() != noteFeedsItem!!.userId && !isClipper &&
            noteFeedsItem!!.templateId != 0) {
            // The template entrance exposure is tracked every time the header is bound with the
            // entrance visible.
            templateView!!.visibility = View.VISIBLE
            templateView!!.setOnClickListener(this)
            val map: MutableMap<String, String?> = HashMap()
            map["userid"] = AccountUtils.accountManager().getCurrentAccount().getId().toString()
            map["noteid"] = noteFeedsItem!!.noteGuid
            Tracker.trackEvent("s_Templates", "show_yx_templates_entrance", "everhub_details", null, map)
        } else {
            templateView!!.visibility = View.GONE
        }
    }

    /**
     * Shows the saved count as savedCounter + 1 without changing noteFeedsItem; for example, 9
     * saves show as 10. Clearing isSaving allows clicks again, while hasSaved makes any further
     * save show the already-saved toast.
     */
    fun onSaveSuccess() {
        hasSaved = true
        isSaving = false

        savedCountView!!.text = formatBadgeCount(noteFeedsItem!!.savedCounter + 1)
        ToastUtils.show(R.string.save_success, 0, 0)
    }

    /**
     * Hands a URL to another app with ACTION_VIEW in a new task. Any exception, for example when
     * no app handles the URI, is logged and swallowed.
     */
    fun openExternalUrl(url: String?) {
        try {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse(url)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            EvernoteActivity.LOGGER.error(e, null)
        }
    }

    fun trackTemplateEvent(action: String?, label: String?) {
        // Tracks an s_Templates event with no extra dimensions.
        Tracker.trackEvent("s_Templates", action, label, null)
    }

    /**
     * Posts an EverhubNoteCountEvent with the incremented count on RxBus, then updates this screen
     * through runOnUiThread, which runs the update at once on the main thread or posts it there
     * from any other thread.
     */
    fun onNoteSaved() {
        val kotItem = noteFeedsItem!!
        RxBus.getDefault().post(
            EverhubNoteCountEvent(
                kotItem.noteGuid,
                "saved",
                kotItem.savedCounter + 1
            )
        )
        runOnUiThread(Runnable { onSaveSuccess() })
    }

    // 轮询笔记收藏状态
    fun pollSaveStatus() {
        // Asks the save-status endpoint about noteGuid; SavePollingCallback handles the reply. If
        // the token can't be read, the failure is logged and the request is sent with "". The
        // "TAG_POLLING_SAVE" tag lets onDestroy cancel the request by tag.
        var authToken = ""
        try {
            authToken = AccountUtils.accountManager().getCurrentAccount().info().getAuthToken()
        } catch (exception: Exception) {
            EvernoteActivity.LOGGER.error("Got Exception in doPost while building request", exception)
        }

        val request =
            ShareHelper.createAuthRequest("auth", authToken)
        request.url(getAccount().info().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/save-status")
        request.addParam("noteGuid", noteGuid)
        request.tag("TAG_POLLING_SAVE")
        request.execute(SavePollingCallback(this@EverHubNoteDetailWebActivity))
    }

    override fun onPublishStateChanged() {
        // Closes the detail page when the share dialog reports a publish-state change.
        finish()
    }

    fun handleTemplateCheck(code: String?, status: String?, expandData: String?) {
        // Code "200" with status "PRODUCTION" opens the template gallery with expandData and an
        // "everhub_datails" source extra. "200" with any other status shows the
        // template-availability tip. Any other code, including null, shows the generic error tip.
        if ("200" == code) {
            if ("PRODUCTION" == status) {
                val intentTemplate = TemplateGalleryActivity.Companion.createPeltelioIntent(
                    this, false,
                    "", "", expandData
                )
                intentTemplate.putExtra("com.evernote.ui.templates.gallery.TemplateGalleryActivity.SOURCE", "everhub_datails")
                startActivity(intentTemplate)
            } else {
                ToastUtils.show(getString(R.string.ever_hub_template_available_tips), 0)
            }
        } else {
            ToastUtils.show(getString(R.string.ever_hub_operate_error_tips), 0)
        }
    }

    /**
     * Turns newlines into spaces and collapses runs: once a space has been appended, further
     * spaces and newlines are dropped until another character arrives. Example: "a\n\n  b" becomes
     * "a b". Tabs and carriage returns are kept, and one trailing space can remain, as in "a\n"
     * becoming "a ".
     */
    private fun collapseWhitespace(origin: String): String {
        val builder = StringBuilder()
        for (i in origin.toCharArray().indices) {
            if (builder.isNotEmpty() && TextUtils.equals(builder.substring(builder.length - 1, builder.length), " ")) {
                if (origin.toCharArray()[i] != '\n' && origin.toCharArray()[i] != ' ') {
                    builder.append(origin.toCharArray()[i])
                }
            } else if (origin.toCharArray()[i] == '\n') {
                builder.append(' ')
            } else {
                builder.append(origin.toCharArray()[i])
            }
        }
        return builder.toString()
    }

    /**
     * Adds the time since the last marks to stayDuration and, when note info is loaded, to
     * readDuration, then moves both marks to now. Example: resuming at 1000 ms and pausing at 6000
     * ms adds 5000 ms.
     */
    private fun updateStayTimers() {
        // 停留时间更新
        stayDuration += System.currentTimeMillis() - lastTickTime
        if (noteFeedsItem != null) {
            readDuration += System.currentTimeMillis() - lastReadTick
        }
        lastTickTime = System.currentTimeMillis()
        if (noteFeedsItem != null) {
            lastReadTick = System.currentTimeMillis()
        }
    }
}
