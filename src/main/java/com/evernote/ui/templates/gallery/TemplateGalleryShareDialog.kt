/*
 * Shows a bottom sheet for sharing a template to WeChat, Moments, QQ, QZone or Weibo, or for
 * copying its link. The ShareTemplateEvent in the "share_data" argument supplies the title, url,
 * template id and type, and the buttons are wired only when it is present. Each channel click is
 * tracked and then shared through ShareManager. When the type is "custom", the share goes through
 * shareApi with share type 44 instead, and queryShareStatus then asks the server whether to show
 * the stop button.
 */
package com.evernote.ui.templates.gallery

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.evernote.android.ce.event.ShareTemplateEvent
import com.evernote.client.tracker.Tracker
import com.evernote.share.model.ShareInfo
import com.evernote.util.AccountUtils
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.obnevio.R
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog
import org.json.JSONObject
import app.share.ShareChannel
import app.share2.NoteShareController
import app.share2.ShareActions
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import fragmentdialog.dismissLoading
import fragmentdialog.isDismissLoading as isLoadingShowing
import fragmentdialog.showLoading
import extensions.isTrue
import share.ShareManager
import logging3.Timber as AppLogger
import share.dialog.ShareDialogCallback as ShareDialogListener

class TemplateGalleryShareDialog : DialogFragment(), View.OnClickListener, ShareDialogListener {

    /**
     * Set only in onViewCreated from the arguments. While it is null, isCustomShare is false and
     * the shared title and url are null.
     */
    private var shareEvent: ShareTemplateEvent? = null

    /**
     * Maps view ids to views found in the current hierarchy. Only lookups that return a view are
     * stored.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be in place before onCreateDialog builds the
        // dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.recommend_feature_dialog_style)
    }

    /**
     * Does nothing without an attached activity. The summary text is fixed, and the title and url
     * come from shareEvent.
     */
    internal fun shareTemplate(channel: ShareChannel) {
        activity?.let {
            val manager = ShareManager.getInstance()
            manager.share(it, channel, ShareInfo().also {
                it.title = shareEvent?.title
                it.targetUrl = shareEvent?.url
                it.summary = "用模版作为启发，创造出属于自己的风格。"
                it.isTemplateShare = true
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_template_gallery_share, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = FixHeightBottomSheetDialog(requireContext())
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnShowListener(BottomSheetShowListener(dialog, 0))
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy, so the map is cleared to make
        // getCachedView look them up again in the new one.
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These !! lookups require the ids to exist in dialog_template_gallery_share. A missing id
        // throws here.
        getCachedView(R.id.tv_cancel)!!.setOnClickListener {
            dismiss()
        }

        // Without a share_data argument only the cancel button responds, because the share buttons
        // get no listener.
        arguments?.getParcelable<ShareTemplateEvent>("share_data")?.let {
            shareEvent = it

            getCachedView(R.id.tv_share_wechat)!!.setOnClickListener(this)
            getCachedView(R.id.tv_share_moment)!!.setOnClickListener(this)
            getCachedView(R.id.tv_share_qq)!!.setOnClickListener(this)
            getCachedView(R.id.tv_share_qzone)!!.setOnClickListener(this)
            getCachedView(R.id.tv_share_weibo)!!.setOnClickListener(this)
            getCachedView(R.id.tv_share_link)!!.setOnClickListener(this)
            getCachedView(R.id.dialog_share_stop)!!.setOnClickListener(this)
            // A custom share keeps the stop button as laid out until queryShareStatus answers. Any
            // other share hides it at once.
            if (isCustomShare()) {
                queryShareStatus()
            } else {
                getCachedView(R.id.dialog_share_stop)!!.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_share_wechat -> {
                // If WeChat is not installed, the tap does nothing: no message and no tracking.
                // The QQ branches behave the same way.
                if (shareApi.isWeChatInstalled) {
                    trackAndShare(ShareChannel.WECHAT) {
                        shareTemplate(ShareChannel.WECHAT)
                    }
                }
            }
            R.id.tv_share_moment -> {
                if (shareApi.isWeChatInstalled) {
                    trackAndShare(ShareChannel.MOMENTS) {
                        shareTemplate(ShareChannel.MOMENTS)
                    }
                }
            }
            R.id.tv_share_qq     -> {
                if (shareApi.isQqInstalled) {
                    trackAndShare(ShareChannel.QQ) {
                        shareTemplate(ShareChannel.QQ)
                    }
                }
            }
            R.id.tv_share_qzone  -> {
                if (shareApi.isQqInstalled) {
                    trackAndShare(ShareChannel.QZONE) {
                        shareTemplate(ShareChannel.QZONE)
                    }
                }
            }
            R.id.tv_share_weibo  -> {
                // A new Weibo API object is created on each tap. This is the only channel that
                // shows a toast when its app is missing.
                val mWbShareAPI = WBAPIFactory.createWBAPI(activity)
                if (mWbShareAPI?.isWBAppInstalled == true) {
                    trackAndShare(ShareChannel.WEIBO) {
                        shareTemplate(ShareChannel.WEIBO)
                    }
                } else {
                    activity?.also {
                        Toast.makeText(it, R.string.weibo_not_installed, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            R.id.tv_share_link   -> {
                trackAndShare(ShareChannel.CopyLink) {
                    // A null or empty url copies nothing, and runCatching drops any exception from
                    // the clipboard or toast calls. For custom shares this block never runs,
                    // because trackAndShare sends the channel to shareApi instead.
                    shareEvent?.url?.also {
                        if (it.isEmpty()) {
                            return@also
                        }
                        runCatching {
                            activity?.let { currentActivity ->
                                val clipboard = currentActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                clipboard.setPrimaryClip(ClipData.newPlainText("text", it))
                                Toast.makeText(currentActivity, R.string.copy_to_clipboard_success, Toast.LENGTH_SHORT)
                                        .also { toast -> toast.show() }
                            }
                        }
                    }
                }
            }
            R.id.dialog_share_stop -> {
                if (isCustomShare()) {
                    // Stops the share of type 44 and then queries again, so the stop button
                    // follows the new server state.
                    shareApi.stopSharing(44) {
                        queryShareStatus()
                    }
                }
            }
        }
    }


    /**
     * Tracks the choice first in both modes and then picks a path. Custom shares go to
     * shareApi.shareNoteWithOptions and refresh the status afterwards. Every other share runs
     * action, so the lambdas from onClick are ignored for custom shares.
     */
    private fun trackAndShare( channel : ShareChannel, action : () -> Unit) {
        val channelName = when (channel) {
            ShareChannel.WECHAT   -> "wechat"
            ShareChannel.MOMENTS  -> "moments"
            ShareChannel.QQ       -> "qq"
            ShareChannel.QZONE    -> "qq_zone"
            ShareChannel.WEIBO    -> "weibo"
            ShareChannel.CopyLink -> "link"
            else                  -> "unknown"
        }
        Tracker.trackEvent("template", "choose_share", channelName, null)
        if (isCustomShare()) {
            shareApi.shareNoteWithOptions(channel, null, 44) {
                queryShareStatus()
            }
        } else {
            action()
        }
    }

    /**
     * Created on first use with the activity attached at that time. Passing this lets the
     * controller call back into the ShareDialogListener methods below.
     */
    private val shareApi: ShareActions by lazy { NoteShareController(activity, this) }

    private fun isCustomShare(): Boolean {
        return shareEvent?.type == "custom"
    }

    /**
     * The request uses the account's service url plus the query path, the auth token header,
     * shareType 44, and the guid from getNoteGuid.
     */
    internal fun queryShareStatus() {
        AppEventBusHolder.getInstance().newRequest().apply {
            url("${AccountUtils.accountManager().getAccount().info().getServiceUrl()}/third/share/note/queryShareStatus")
            addHeader("auth", AccountUtils.accountManager().getAccount().info().getAuthToken())
            addParam("shareType", "44")
            addParam("guid", getNoteGuid())
        }.execute(object : Callback() {
            override fun onSuccess(statusCode: Int, result: String?) {
                if (result == null) {
                    return
                }
                // A body that is not JSON throws inside runCatching and is dropped. For example,
                // {"code":200,"content":1} passes 1 to isTrue, which decides visibility, while
                // {"code":500} or a missing code (read as -1) changes nothing.
                runCatching {
                    val contentJson = JSONObject(result)
                    if (contentJson.optInt("code", -1) == 200) {
                        val content = contentJson.optInt("content", -1)
                        // The answer can arrive after the view is destroyed. getCachedView then
                        // returns null and nothing is changed.
                        getCachedView(R.id.dialog_share_stop)?.visibility =
                            if (isTrue(content)) View.VISIBLE else View.GONE
                    }
                }
            }
            
            override fun onFailure(statusCode: Int, t: String?) {
                // A failure is only logged, and only when priority 6 is loggable. The stop button
                // keeps its current state.
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "requestShareStatus onFailure statusCode:$statusCode ,error:$t")
                }
            }
        })
    }

    /**
     * The template id stands in as the note guid, or an empty string when there is no event.
     */
    override fun getNoteGuid(): String
        = shareEvent?.templateId ?: ""

    override fun getShareTitle(): String
        = AccountUtils.accountManager().getAccount().info().getNoteStoreUrl() ?: ""

    override fun getShareEnabledFlag(): Boolean {
        return activity?.isLoadingShowing() == true
    }

    override fun showProcessing() {
        activity?.showLoading()
    }

    override fun dismissProgress() {
        activity?.dismissLoading()
    }

    /**
     * Returns the cached view, or finds the view in the current hierarchy and caches it. Before
     * onCreateView or after onDestroyView the view is null, so this returns null.
     */
    fun getCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: view?.findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }

    override fun isShareEnabled(): Boolean {
        return false
    }

}
