/*
 * Shows the bottom share dialog for a note. show checks that the user is logged in, keeps a single
 * instance in currentDialog, and then decides whether the publish-to-homepage row stays, either
 * directly or through the VelviTra lookup observers. onCreate lays out the channel buttons,
 * filters them by the shareItemsConfig JSON and sets up the long-image entry; onClick hands
 * channel shares to a NoteShareController. The homepage row's published state comes from an exists
 * request that reaches the dialog through currentDialog, and unpublishing goes through a confirm
 * box and UnpublishCallback. dismiss clears currentDialog, so later answers routed through it find
 * no dialog.
 */
package com.obnevio.share.dialog

import app.share.ShareChannel
import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import interceptor.AppEventBusHolder
import app.net.callback.ResponseHandler as Callback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evernote.client.tracker.Tracker
import com.evernote.share.ShareHelper
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.long_image.share.PreShareManager
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.everhub.EverHubNotePublishActivity
import com.obnevio.login.LoginHelper
import com.obnevio.mindmap.MindMapMode2
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.share.bean.ShareBusBean
import kotlin.jvm.internal.Ref
import app.helper.CommonUtils
import org.json.JSONException
import org.json.JSONObject
import app.config2.ConfigManager
import com.obnevio.rxbus.RxBus as RxBusManager
import share.dialog.DialogListeners
import share.dialog.ShareDialogCallback
import share.dialog.ShareListener
import app.share2.NoteShareController
import app.share2.ShareActions

/**
 * 新版分享界面底部弹出对话框
 */
class ShareNoteDialog private constructor(activity: Activity,
                      private val noteGuid: String?,
                      private val shareTitle: String?,
                      private val shareEnabled: Boolean,
                      private val shareType: Int,
                      private val longImageEnabled: Boolean,
                      private val alreadyPublished: Boolean,
                      private val shareParams: MindMapMode2?) : ShareBaseDialog(activity), View.OnClickListener, ShareDialogCallback {

    /**
     * RxBus calls this once onCreate has registered the dialog. A successful share from any
     * channel closes the dialog; any other event is ignored.
     */
    @Keep
    @RxBusSubscribe
    fun shareBusEvent(shareBus: ShareBusBean) {
        if (shareBus.isShareSuccess) {
            dismiss()
        }
    }

    companion object {
        /**
         * This is the one dialog that late network and database answers update. show sets it and
         * dismiss clears it. Holding a dialog statically keeps its activity reachable until then,
         * which the lint suppression covers.
         */
        @SuppressLint("StaticFieldLeak")
        internal var currentDialog: ShareNoteDialog? = null

        /**
         * Sends the unpublish request for the dialog's note, using an empty token if reading the
         * auth token throws. UnpublishCallback then updates and closes this same dialog.
         */
        fun unpublishNote(dialog: ShareNoteDialog, dialogInterface: DialogInterface, which: Int) {
            val auth = try {
                AccountUtils.accountManager().getAccount().getInfo().getAuthToken()
            }catch (e: Exception){
                ""
            }
            ShareHelper.createAuthRequest("auth", auth)
                    .addParam("noteGuid", dialog.noteGuid)
                    .url(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client" +
                            "/restful/public/blog-note/unpublish")
                    .execute(UnpublishCallback(dialog))
        }

        /**
         * Opens the dialog only when the account has a non-empty username; otherwise it goes to
         * login and returns. Any exception while building or showing the dialog also returns
         * before the homepage lookup starts. With confirmVelviTra, the note's notebook is looked
         * up and the VelviTra observers decide the homepage row; without it,
         * updateHomepageVisibility(noteGuid, true) hides the row at once.
         */
        @JvmStatic
        fun show(activity: Activity, noteGuid: String, shareTitle: String?, shareEnabled: Boolean,
                  confirmVelviTra: Boolean, type: Int, shareListener: ShareListener?,
                  longImageEnabled: Boolean, alreadyPublished: Boolean, shareParams: MindMapMode2?,
                  dismissCallback: (() -> Unit)?) {
            try {
                if (TextUtils.isEmpty(AccountUtils.accountManager().getAccount().getInfo().getUsername())) {
                    // 未登录的直接走登录页
                    LoginHelper.isLoginSatisfied(activity, 0, false, activity.intent)
                    return
                }
                // The new dialog replaces any earlier one in currentDialog, but that earlier
                // dialog is not dismissed here.
                currentDialog = ShareNoteDialog(activity, noteGuid, shareTitle, shareEnabled, type, longImageEnabled, alreadyPublished, shareParams);
                currentDialog?.setShareListener(shareListener);
                currentDialog?.setDismissCallback(dismissCallback);
                // show() runs onCreate, so the homepage row exists by the time
                // updateHomepageVisibility below looks it up with findViewById.
                currentDialog!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            if (confirmVelviTra) {
                val dao = VelviTraNoteDao()
                dao.getNotebookGuidAndName(noteGuid)
                    .subscribe(VelviTraLookupObserver(noteGuid))
            } else {
                updateHomepageVisibility(noteGuid, true)
            }
        }

        /** The note the note screen shows now (set as it resumes): the one a share without a guid is for. */
        @SuppressLint("StaticFieldLeak")
        internal var shownNoteGuid: String? = null

        /**
         * Stores the guid that the guid-less show falls back to. Null makes that show do nothing
         * unless it is given a guid.
         */
        @JvmStatic
        fun setNoteGuid(noteGuid: String?) {
            shownNoteGuid = noteGuid
        }

        /**
         * Opens the share dialog for a note from the note screen: noteGuid (else the note shown), its public link
         * (noteUrl) and the text it is shared with (shareContent, the title); sharing publicly is offered when the
         * note has a note store to publish from (noteStoreUrl). platform: which channels the dialog shows.
         */
        @JvmStatic
        fun show(activity: Activity, noteGuid: String?, noteStoreUrl: String?, noteUrl: String?, shareContent: String?,
                 platform: SharePlatform) {
            // With no guid from either source, the dialog does not open.
            val guid = noteGuid ?: shownNoteGuid ?: return
            // An empty shareContent makes noteUrl the title. A null or empty title later reads as
            // "" through getShareTitle.
            val title = if (TextUtils.isEmpty(shareContent)) noteUrl else shareContent
            // Passes confirmVelviTra=false, so the homepage row is hidden at once. Long image is
            // on and the note counts as not yet published.
            show(activity, guid, title, !TextUtils.isEmpty(noteStoreUrl), false, platform.shareType, null,
                    true, false, null, null)
        }

        /**
         * Entry point for the cancel-publish icon wired in onCreate. It shows the same confirm box
         * as the publish row's unpublish text.
         */
        @JvmStatic
        fun onUnpublishClick(dialog: ShareNoteDialog, view: View) {
            dialog.showUnpublishConfirm(view)
        }

        /**
         * Asks the server whether the note is already on the homepage. NoteExistsCallback receives
         * the answer, stops the spinner and calls updatePublishState on the current dialog. The
         * spinner starts only if a dialog is showing, and the Ref carries that view into the
         * callback.
         */
        @JvmStatic
        fun checkNoteExists(noteGuid: String?) {
            val auth = try {
                AccountUtils.accountManager().getAccount().getInfo().getAuthToken()
            }catch (e: Exception){
                ""
            }
            // A null guid sends no request and starts no spinner.
            noteGuid ?: return
            val loadingView = Ref.ObjectRef<ImageView?>()
            currentDialog?.takeIf {
                it.isShowing
            }?.apply {
                loadingView.element = findViewById(R.id.everhub_state_loading)
                // The pivot is given in pixels, 12 dp right and 12 dp down from the view's
                // top-left corner. The view turns once every 300 ms, and repeatCount -1 repeats
                // the turn indefinitely.
                val rotateAnimation = RotateAnimation(0f,
                        360f,
                        (CommonUtils.dpToPx(loadingView.element!!.context, 12f) * 1.0f),
                        (CommonUtils.dpToPx(loadingView.element!!.context, 12f) * 1.0f))
                rotateAnimation.duration = 300
                rotateAnimation.repeatCount = -1
                loadingView.element!!.startAnimation(rotateAnimation)
            }
            // Tagging the request with the dialog class lets cancelPendingTasks drop it.
            AppEventBusHolder.getInstance().newRequest().addHeader("auth", auth)
                    .addParam("noteGuid", noteGuid).tag(ShareNoteDialog::class.java)
                    .url(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client" +
                            "/restful/public/blog-note/exists")
                    .execute(NoteExistsCallback(loadingView))
        }

        /**
         * Decides the homepage row from an availability answer. true always hides the row. false
         * keeps it only when discovery_homepage_visible is on and the row is currently visible,
         * and then starts checkNoteExists to fill in the published state. For example, false with
         * the config off hides the row.
         */
        @JvmStatic
        fun updateHomepageVisibility(noteGuid: String, available: Boolean) {
            // The co-space lookups answer later; a dialog closed by then has nothing to update.
            val dialog = currentDialog ?: return
            if (!available) {
                // The value defaults to false when the config has no such key.
                val velviTraEnabled = ConfigManager.getInstance().getValue("discovery_homepage_visible", false)
                if (velviTraEnabled && dialog.findViewById<View>(R.id.share_to_homepage_layout)!!.visibility == View.VISIBLE) {
                    checkNoteExists(noteGuid)
                    return
                }
            }
            dialog.findViewById<View>(R.id.share_to_homepage_layout)!!.visibility = View.GONE
        }
    }

    /**
     * Created in onCreate before any click listener is set, which is why onClick dereferences it
     * with !!.
     */
    private var shareHandler: ShareActions? = null
    private var shareListener: ShareListener? = null
    /**
     * UnpublishCallback runs this after a successful unpublish, before the dialog closes.
     */
    private var dismissCallback: (() -> Unit)? = null

    /**
     * Stores the activity in the base dialog's field. onCreate and onClick read it for the
     * controller, the screen density and the Weibo API.
     */
    init {
        this.activity = activity
    }

    /**
     * Confirm sits on the negative button and cancel on the positive one. Only confirming calls
     * unpublishNote for this dialog.
     */
    private fun showUnpublishConfirm(view: View) {
        ENAlertDialogBuilder(view.context).setMessage(R.string.unpublish_confirm_dialog_title)
            .setNegativeButton(R.string.confirm) { dialogInterface, which -> unpublishNote(this, dialogInterface, which) }
            .setPositiveButton(R.string.cancel, DialogListeners.CANCEL)
            .create().show()
    }

    /**
     * Never returns null: a null or empty title becomes "".
     */
    override fun getShareTitle(): String {
        return if (TextUtils.isEmpty(shareTitle)) "" else shareTitle!!
    }

    override fun getNoteGuid(): String? {
        return noteGuid
    }

    /**
     * Clears currentDialog before closing, so lookups that answer later skip this dialog.
     */
    override fun dismiss() {
        currentDialog = null;
        super.dismiss()
    }

    override fun onProgressDismissed() {
        shareListener?.onProgressDismissed()
    }

    /**
     * Answers with whether the base dialog's progress is showing; the shareEnabled constructor
     * flag is returned by isShareEnabled instead.
     */
    override fun getShareEnabledFlag(): Boolean = isProgressShowing()

    /**
     * Switches the homepage row between its published and unpublished looks. When published, the
     * row takes no clicks and shows the unpublish text instead of the decor image. When not,
     * clicks on the row reach onClick, which opens the publish screen. The logo and description
     * become visible in both cases.
     */
    fun updatePublishState(published: Boolean){
        if (published){
            findViewById<View>(R.id.share_to_homepage_layout)!!.setOnClickListener(null)
        } else {
            findViewById<View>(R.id.share_to_homepage_layout)!!.setOnClickListener(this)
        }
        val ivUnpublish = findViewById<ImageView>(R.id.publish_notes_logo)
        val publishTextView = findViewById<TextView>(R.id.publish_notes_desc)
        val ivMore = findViewById<ImageView>(R.id.publish_note_decor)
        val tvUnpublish = findViewById<TextView>(R.id.publish_note_decor_txt)
        ivUnpublish!!.visibility = View.VISIBLE
        publishTextView!!.visibility = View.VISIBLE
        if (published) {
            ivUnpublish.setImageResource(R.drawable.unpublish_notes_logo)
            publishTextView.setText(R.string.publish_note_has_been_published)
            ivMore!!.visibility = View.GONE
            tvUnpublish!!.visibility = View.VISIBLE
        } else {
            ivUnpublish.setImageResource(R.drawable.publish_notes_logo)
            publishTextView.setText(R.string.publish_note_to_homepage)
            ivMore!!.visibility = View.VISIBLE
            tvUnpublish!!.visibility = View.GONE
        }
    }

    /**
     * Routes every click wired in onCreate. The QQ, QZone, WeChat and Moments branches share only
     * when the app is installed and otherwise do nothing visible. Weibo shows a toast when its app
     * is missing. Every channel branch tracks its event either way.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.dialog_share_dismiss -> dismiss()
            R.id.dialog_share_stop -> {
                shareHandler!!.stopPublicSharing()
                Tracker.trackEvent("sharing", "public_share", "click_public_share_stop", null)
            }
            R.id.dialog_share_weibo -> {
                // The Weibo SDK itself reports whether its app is installed; the other channels
                // ask the share controller.
                val wbApi = WBAPIFactory.createWBAPI(activity)
                if (wbApi.isWBAppInstalled()) {
                    shareHandler!!.shareNote(ShareChannel.WEIBO, shareParams)
                } else {
                    ToastUtils.show(R.string.weibo_not_installed)
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_Weibo", null)
            }
            R.id.dialog_share_qq -> {
                if (shareHandler!!.isQqInstalled) {
                    shareHandler!!.shareNote(ShareChannel.QQ, shareParams)
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_QQ", null)
            }
            R.id.dialog_share_qzone -> {
                if (shareHandler!!.isQqInstalled) {
                    shareHandler!!.shareNote(ShareChannel.QZONE, shareParams)
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_QZone", null)
            }
            R.id.dialog_share_wechat -> {
                if (shareHandler!!.isWeChatInstalled) {
                    shareHandler!!.shareNote(ShareChannel.WECHAT, shareParams)
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_WeChat", null)
            }
            R.id.dialog_share_moment -> {
                if (shareHandler!!.isWeChatInstalled) {
                    shareHandler!!.shareNote(ShareChannel.MOMENTS, shareParams)
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_moments", null)
            }
            // Tracks the click and sets the account flag, which hides the "new" badge now and in
            // later dialogs. When the network is unreachable it stops after a toast. Otherwise it
            // shows progress, starts the long-image share and tells the listener.
            R.id.dialog_share_long_image -> {
                val map = HashMap<String, String>()
                if (noteGuid != null) {
                    map["note_id"] = noteGuid
                }
                app.sync.SyncUtils.putUserId(map, "user_id")
                Tracker.trackEvent("sharing_convert_picture", "click_public_share_convert_picture", "convert_picture", null, map)
                AccountUtils.accountManager().getAccount().getInfo().setShareLongImageClicked()
                val longImageView = findViewById<ImageView>(R.id.iv_share_long_image_new);
                longImageView!!.visibility = View.GONE;
                if (DisplayUtils.isNetworkUnreachable(context)) {
                    ToastUtils.makeText(R.string.preview_long_image_check_network, Toast.LENGTH_SHORT).show()
                    return
                }
                showProgress(R.string.preview_long_image_processing)
                PreShareManager.shareLongImage(noteGuid, shareEnabled, if (!TextUtils.isEmpty(shareTitle)) shareTitle!! else "", shareParams)
                shareListener?.onLongImageShare()
            }
            R.id.dialog_share_ever_hub -> {
                Tracker.trackEvent("sharing", "public_share", "click_everhub", null)
                // The EverHub button and the homepage row both open the same publish screen, with
                // "" for a null guid, and then close this dialog.
                EverHubNotePublishActivity.start(context, noteGuid.orEmpty(), true)
                dismiss()
            }
            R.id.share_to_homepage_layout -> {
                Tracker.trackEvent("discover", "click_publish", "", null)
                EverHubNotePublishActivity.start(context, noteGuid.orEmpty(), true)
                dismiss()
            }
            R.id.publish_note_decor_txt -> showUnpublishConfirm(v)
            // Shares with no channel; the tracked event names this the copy-link share.
            R.id.dialog_share_link -> {
                shareHandler!!.shareNote(null, shareParams)
                Tracker.trackEvent("sharing", "public_share", "click_public_share_copylink", null)
            }
        }
    }

    override fun showProcessing() {
        showProgress(R.string.processing)
    }

    override fun dismissProgress() {
        super.dismissProgress()
    }

    /**
     * Builds the layout, wires clicks and sets visibility from config, from constructor flags and
     * from shareType. It also registers for share results on the bus.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_dialog_share_note)
        findViewById<View>(R.id.dialog_share_image)!!.visibility = View.GONE
        findViewById<View>(R.id.dialog_share_report)!!.visibility = View.GONE
        // Created here, before the click listeners, so onClick can always reach it.
        shareHandler = NoteShareController(activity, this)
        // Converts 65 dp to pixels, rounded to nearest. For example, density 3.0 gives 65*3+0.5 =
        // 195.5, which becomes 195.
        val width = (65 * activity!!.resources.displayMetrics.density + 0.5f).toInt()
        // The seven channel buttons, in the same order as the config keys after "image".
        val views = intArrayOf(R.id.dialog_share_wechat,
            R.id.dialog_share_moment,
            R.id.dialog_share_weibo,
            R.id.dialog_share_qq,
            R.id.dialog_share_qzone,
            R.id.dialog_share_link,
            R.id.dialog_share_stop)
        // 配置键比 views 多一个开头的 "image"，因此按 i + 1 取键
        val jsonArray = arrayOf<String?>("image", "wechat", "wechatmoments", "weibo", "qq", "qzone", "copylink", "stop", "report")

        // An empty or unparseable config leaves an empty object, so every button keeps its layout
        // visibility.
        var jsonObject = JSONObject()
        val data = ConfigManager.getInstance().getValue("shareItemsConfig", "")
        if (!TextUtils.isEmpty(data)){
            try {
                jsonObject = JSONObject(data);
            } catch (e: JSONException){
                e.printStackTrace();
            }
        }

        // 0..6 covers the seven views, and i+1 skips the "image" key, so i=0 reads "wechat" for
        // the WeChat button. A listed key shows its button only when the value is the string
        // "true"; any other value, including JSON true, hides it.
        for (i in 0..6) {
            val shareView = findViewById<TextView>(views[i])
            // A button missing from the layout, or without layout params, is skipped, including
            // its click listener.
            if (null != shareView && shareView.layoutParams != null) {
                shareView.layoutParams.width = width
                shareView.setOnClickListener(this)
                if (jsonObject.has(jsonArray[i + 1]!!)){
                    shareView.visibility =  if (jsonObject.get(jsonArray[i + 1]!!) == "true") View.VISIBLE else View.GONE;
                }
            }
        }
        findViewById<View>(R.id.dialog_share_dismiss)?.setOnClickListener(this)
        findViewById<View>(R.id.share_to_homepage_layout)?.setOnClickListener(this)
        findViewById<View>(R.id.publish_note_decor_txt)?.setOnClickListener(this)
        findViewById<View>(R.id.dialog_share_ever_hub)?.setOnClickListener(this)
        // alreadyPublished swaps the EverHub button for the cancel-publish row and its divider.
        findViewById<View>(R.id.dialog_share_ever_hub)?.visibility = if (alreadyPublished) View.GONE else View.VISIBLE
        findViewById<View>(R.id.cancel_publish_layout)?.visibility = if (alreadyPublished) View.VISIBLE else View.GONE
        findViewById<View>(R.id.cancel_publish_divider)?.visibility = if (alreadyPublished) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iv_cancel_publish)?.setOnClickListener { onUnpublishClick(this, it) }
        findViewById<ConstraintLayout>(R.id.dialog_share_long_image)!!.visibility =
                if (longImageEnabled) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.dialog_share_long_image)!!.setOnClickListener(this)
        val path = ConfigManager.getInstance().getValue("share_long_image_url", "")
        // The animated label loads only when long image is enabled and a GIF URL is configured.
        if (longImageEnabled && path.isNotEmpty()){
            Glide.with(context)
                    .asGif()
                    .load(path)
                    .into(object: SimpleTarget<GifDrawable>() {
                        override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                            // Animates the GIF drawable's level from 0 to 10000 over 3000 ms. The
                            // label appears with the GIF at the start and hides at the end, so it
                            // is visible for those 3 seconds only.
                            val anim = ObjectAnimator.ofInt(resource, "level", 0, 10000)
                            anim.duration = 3000
                            anim.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {
                                    findViewById<ImageView>(R.id.long_image_label)?.visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.long_image_label)?.setImageDrawable(resource)
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    findViewById<ImageView>(R.id.long_image_label)?.visibility = View.GONE
                                }

                                override fun onAnimationCancel(animation: Animator) {}
                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                            anim.start()
                        }
                    })
        }
        // The "new" badge shows until the long-image button has been clicked once on this account.
        if (AccountUtils.accountManager().getAccount().getInfo().isShareLongImageClicked()) {
            val shareLongImageNewImageView = findViewById<ImageView>(R.id.iv_share_long_image_new);
            shareLongImageNewImageView!!.visibility = View.GONE;
        } else {
            val shareLongImageNewImageView = findViewById<ImageView>(R.id.iv_share_long_image_new);
            shareLongImageNewImageView!!.visibility = View.VISIBLE;
        }
        // Registering lets shareBusEvent receive share results, so a successful share closes the
        // dialog.
        RxBusManager.getDefault().register(this);
        Tracker.trackEvent("sharing", "public_share", "click_public_share", null);
        // Types 1 and 2 show the channel grid and hide the homepage row. Type 3 shows only the
        // homepage row, and other values keep the layout defaults. show calls
        // updateHomepageVisibility after this, so under type 3 the row stays only if that call
        // passes false while discovery_homepage_visible is on.
        when(shareType){
            1, 2->{
                findViewById<View>(R.id.share_to_homepage_layout)?.visibility = View.GONE
                findViewById<View>(R.id.share_icon_title)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_dialog_container)?.visibility = View.VISIBLE
            }
            3->{
                findViewById<View>(R.id.share_to_homepage_layout)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_icon_title)?.visibility = View.GONE
                findViewById<View>(R.id.share_dialog_container)?.visibility = View.GONE
            }
        }
    }

    /**
     * Drops the dialog's requests still under way (the check whether the note is on the homepage), whose answers
     * would reach a dialog going away, and stops their loading spinner.
     */
    fun cancelPendingTasks() {
        AppEventBusHolder.getInstance().cancelTag(ShareNoteDialog::class.java)
        findViewById<ImageView>(R.id.everhub_state_loading)?.clearAnimation()
    }

    fun setShareListener(l: ShareListener?) {
        shareListener = l
    }

    fun setDismissCallback(m: (() -> Unit)?) {
        this.dismissCallback = m
    }

    override fun isShareEnabled(): Boolean {
        return shareEnabled
    }

    /**
     * It holds the dialog itself rather than reading currentDialog, so it acts on that dialog even
     * after another one has replaced it.
     */
    class UnpublishCallback(private val dialog: ShareNoteDialog) : Callback() {
        /**
         * Order: toast, reset the row to unpublished, run the dismiss callback, then close the
         * dialog and clear currentDialog.
         */
        override fun onSuccess(code: Int, body: String) {
            ToastUtils.show(R.string.unpublish_suc_toast)
            dialog.updatePublishState(false)
            dialog.dismissCallback?.invoke()
            dialog.dismiss()
        }

        override fun onFailure(code: Int, body: String) {

        }
    }
}
