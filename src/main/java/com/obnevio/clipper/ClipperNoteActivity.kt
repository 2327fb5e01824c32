/*
 * Runs a screen that turns a typed web link into a saved note and offers shortcuts to other
 * capture channels. A clip-button tap passes a network check, a pause branch and a busy check, in
 * that order, before the text goes to the URL checker with a ClipActionListener. saveClippedNote
 * takes a source name and URL, switches the screen to its in-progress layout and builds a clip
 * into a fixed-name notebook. The clipping flag and updateClippingUi keep the screen in its idle
 * or in-progress layout, and resetClipperState brings it back to idle. A config observed through
 * the view model drives the channel rows, and account preferences track a one-time guide overlay.
 */
package com.obnevio.clipper

import android.content.ClipData
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.ClipAuthHelper
import com.evernote.clipper.ClipItem
import com.evernote.clipper.ClipperUrlResolver as ClipboardChecker
import com.evernote.clipper.ClipDraftThread
import com.evernote.note.composer.QuickSendFragment
import com.evernote.provider.NotebookUtil
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.evernote.util.DisplayUtil
import com.evernote.util.SoftKeyboardUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.task.util.NetworkUtil
import com.obnevio.utils.AccountPrefs
import com.obnevio.wxapi.WechatApiHolder
import logging3.Timber as Logger

class ClipperNoteActivity : BaseActivity() {

    /**
     * True while a clip runs. saveClippedNote sets it, and a pause tap or resetClipperState clears
     * it. It decides whether a clip-button tap pauses or starts.
     */
    private var clipping = false

    /**
     * Loaded in onCreate, started on the progress image straight away, and cancelled in onDestroy.
     */
    var animation: Animation? = null

    private val viewModel: ClipperViewModel by viewModels()

    /**
     * Gets the input text on a clip tap. Its shared articleUrl, pageTitle and pageImage values are
     * emptied by saveClippedNote.
     */
    private val clipper = ClipboardChecker()// 剪贴板剪贴功能管理类


    override fun getLayoutId(): Int {
        return R.layout.activity_clipper_note
    }

    companion object {
        const val DEFAULT_STATE = 0

        /** The clip button's click: the same as a tap on it (starts or pauses the clip). */
        @JvmStatic
        fun onClipButtonClick(activity: ClipperNoteActivity, view: View) {
            activity.findViewById<Button>(R.id.btn_clipper).performClick()
        }

        /** The WeChat-file entry's click, as ll_wechat_file's own listener does. */
        @JvmStatic
        fun openWechatFile(activity: ClipperNoteActivity, view: View) = activity.openWechatFile(view)

        /** The clip-assistant entry's click, as ll_collect_assistant's own listener does. */
        @JvmStatic
        fun openClipAssistant(activity: ClipperNoteActivity, view: View) = activity.openClipAssistant(view)

        /** The official-account entry's click, as ll_wx_account's own listener does. */
        @JvmStatic
        fun openOfficialAccount(activity: ClipperNoteActivity, view: View) = activity.openOfficialAccount(view)

        /** Back to the idle state after a clip's result was shown (ClipperDispatchRunnable type 0). */
        @JvmStatic
        fun resetClipperState(activity: ClipperNoteActivity) = activity.resetClipperState()

    }

    /**
     * Resolves the auth cookie for a URL before saveClippedNote goes any further.
     */
    private val clipperHelper = ClipAuthHelper(this, null)

    /**
     * Each channel lambda below is used as a row's click listener and can also be reached through
     * the companion. It opens its target, then records a tracking event under the clipnote
     * category with its own label.
     */
    private val openWechatFile = { view: View ->
        launchMiniProgram("pages/list/list?tabIndex=2@")
        Tracker.trackEvent("app_indexentrance", "clipnote", "weixinfile", null)
    }

    private val openClipAssistant = { view: View ->
        launchMiniProgram("pages/wecom-asst/index?scene=102")
        Tracker.trackEvent("app_indexentrance", "clipnote", "clipassistant", null)
    }

    private val openOfficialAccount = { view: View ->
        startActivity(WebActivity.createUriIntent(this, Uri.parse(viewModel.getWechatConnectGuideUrl())))
        Tracker.trackEvent("app_indexentrance", "clipnote", "gongzhonghao", null)
    }

    private val openWeibo = { view: View ->
        startActivity(WebActivity.createUriIntent(this, Uri.parse(viewModel.getWeiboConnectGuideUrl())))
        Tracker.trackEvent("app_indexentrance", "clipnote", "weibo", null)
    }

    /**
     * Returns the screen to idle. Because updateClippingUi(false) also empties the input, any text
     * typed in the meantime is lost.
     */
    private val resetClipperState = {
        findViewById<TextView>(R.id.clipper_result).visibility = View.GONE
        findViewById<Button>(R.id.btn_clipper).visibility = View.VISIBLE
        clipping = false
        updateClippingUi(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addFragment(ClipperNoteFragment())
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<LinearLayout>(R.id.ll_wechat_file).setOnClickListener(openWechatFile)
        findViewById<LinearLayout>(R.id.ll_collect_assistant).setOnClickListener(openClipAssistant)
        findViewById<LinearLayout>(R.id.ll_wx_account).setOnClickListener(openOfficialAccount)
        findViewById<LinearLayout>(R.id.ll_weibo).setOnClickListener(openWeibo)

        animation = AnimationUtils.loadAnimation(
            this,
            R.anim.clipper_progress
        ).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
        }
        // The animation starts once, at creation, and not for each clip. Whether it can be seen
        // depends on the progress_container visibility that updateClippingUi sets.
        findViewById<ImageView>(R.id.image_progress).startAnimation(animation)
        findViewById<EditText>(R.id.edit_clipper).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the clear icon for any non-empty text and hides it for null or empty text.
                // The icon therefore follows every edit, including the setText("") in
                // updateClippingUi.
                if (s != null && !TextUtils.isEmpty(s.toString())) findViewById<ImageView>(R.id.search_clear).visibility =
                    View.VISIBLE else findViewById<ImageView>(R.id.search_clear).visibility =
                    View.GONE
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        findViewById<ImageView>(R.id.search_clear).setOnClickListener {
            findViewById<EditText>(R.id.edit_clipper).text.clear()
            findViewById<ImageView>(R.id.search_clear).visibility = View.GONE
        }

        // Order matters here. While offline, even a pause tap only shows the error. Otherwise a
        // running clip is paused. When idle, an empty input does nothing.
        findViewById<Button>(R.id.btn_clipper).setOnClickListener { view ->
            when {
                !NetworkUtil.isNetworkConnected() -> findViewById<TextView>(R.id.tv_error).text =
                    getString(R.string.clipper_net_error)
                clipping -> {
                    clipping = false
                    updateClippingUi(false)
                }
                findViewById<EditText>(R.id.edit_clipper).text.toString().isNotEmpty() -> {
                    // A held ClipSessionGuard means the text is not checked. A busy message is
                    // shown instead.
                    if (ClipSessionGuard.isHeld()) {
                        findViewById<TextView>(R.id.tv_error).text =
                            getString(R.string.clipper_progressing)
                    } else {
                        clipper.checkText(findViewById<EditText>(R.id.edit_clipper).text.toString(), ClipActionListener(this))
                    }
                }
            }
        }

        // 是否显示 引导图
        val hasShowedClipperGuide = AccountPrefs.getBoolean(this, "has_showed_clipper_guide", false)
        // The flag is read before it is written as true below, so only the first opening shows the
        // overlay. Later openings hide it at once. A tap on the image, or any touch release (see
        // dispatchTouchEvent), also hides it.
        findViewById<ConstraintLayout>(R.id.guide_container).visibility =
            if (hasShowedClipperGuide) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.clipper_guide_image).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.guide_container).visibility = View.GONE
        }
        AccountPrefs.putBoolean(this, "has_showed_clipper_guide", true)

        // Null config payloads are skipped.
        // The config shows or hides each channel row, and their header when all are hidden.
        viewModel.apolloLiveData.observe(this, ObserverDispatcher(this, 0))
        // The load comes after observe, so its result reaches the ObserverDispatcher registered
        // just above.
        viewModel.loadApolloConfig()
    }

    /**
     * Builds a WeChat mini-program launch request for the given page path. It sends the request
     * only if WeChat is installed; otherwise it shows a long toast and sends nothing.
     */
    private fun launchMiniProgram(path: String) {

        val wxMiniProgramReq = WXLaunchMiniProgram.Req()
        wxMiniProgramReq.userName = "MINI_PROGRAM_ORIGINAL_ID"  // 填小程序原始id
        wxMiniProgramReq.path = path  //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        wxMiniProgramReq.miniprogramType = 0// 可选打开 开发版，体验版和正式版
        if (!WechatApiHolder.isWxInstalled(
                WechatApiHolder.getApi(), this
            )
        ) {
            Toast.makeText(this, R.string.wechat_not_installed_account_preference, Toast.LENGTH_LONG).show()
            return
        }
        WechatApiHolder.getApi().sendReq(wxMiniProgramReq)
    }


    /**
     * Switches between two layouts. In-progress: pause label in red, input hidden but still laid
     * out, progress shown, analysing text. Idle: clip label in black, input shown and emptied,
     * progress removed, default text. It never touches the clipping field, so callers must keep
     * that in step themselves.
     */
    private fun updateClippingUi(clipping: Boolean) {
        if (clipping) {
            findViewById<Button>(R.id.btn_clipper).text = getString(R.string.pause)
            findViewById<Button>(R.id.btn_clipper).setTextColor(Color.parseColor("#E32525"))
            findViewById<LinearLayout>(R.id.ll_edit_clipper).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.progress_container).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_clipper).text = getString(R.string.clipper_analysis_web)
        } else {
            findViewById<Button>(R.id.btn_clipper).text = getString(R.string.clipper)
            findViewById<Button>(R.id.btn_clipper).setTextColor(Color.parseColor("#000000"))
            findViewById<LinearLayout>(R.id.ll_edit_clipper).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.progress_container).visibility = View.GONE
            findViewById<EditText>(R.id.edit_clipper).setText("")
            findViewById<TextView>(R.id.tv_clipper).text = getString(R.string.clipper_url_to_note)
        }
    }

    /**
     * Every touch release hides the guide overlay. If an EditText has focus and the release falls
     * outside its visible bounds, focus moves to the input container and the keyboard is hidden.
     * Both the raw coordinates and the global rect are in screen terms. The event is then always
     * passed to the superclass, so the touch still reaches its target.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP) {
            findViewById<ConstraintLayout>(R.id.guide_container).visibility = View.GONE
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    findViewById<ConstraintLayout>(R.id.cl_clipper_input).requestFocus()
                    findViewById<ConstraintLayout>(R.id.cl_clipper_input).isFocusableInTouchMode = true
                    SoftKeyboardUtils.hideSoftInput(v)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        super.onDestroy()
        animation?.cancel()
    }

    /**
     * Sets up a clip of url into the fixed-name notebook. The auth callback resets the screen to
     * idle on success and on failure alike. When resolveAuthCookieForUrl returns false, the method
     * returns before changing the flag or the layout.
     */
    internal fun saveClippedNote(sourceName: String, url: String) {
        val resolved = clipperHelper.resolveAuthCookieForUrl(url, object : auth.AuthCallback {
            override fun onSuccess() = resetClipperState()
            override fun onFailure() = resetClipperState()
        })
        if (!resolved) {
            return
        }

        clipping = true
        updateClippingUi(true)
        val notebookUtil: NotebookUtil = AccountUtils.defaultAccount().notebooks()
        var notebookGuid: String?
        if (!notebookUtil.isNotebookNameTaken("我的剪贴板")) {
            notebookGuid = notebookUtil.validateNotebookName("我的剪贴板", false)!!.guid
        } else {
            notebookGuid = notebookUtil.getNotebookGuidByName("我的剪贴板", false)
        }
        // The builder gets the source name, a callback bound to this activity and url, the
        // notebook info, a fixed app id and the article type. clipUrl is called last, after all of
        // these are set.
        val clipBuilder = ClipDraftThread.ClipBuilder(this, account)
        clipBuilder.setSourceName(sourceName)
        clipBuilder.setNoteCallback(ClipperNoteCallback(this, url))
        clipBuilder.setNotebookInfo(QuickSendFragment.NotebookInfo.resolve(notebookGuid!!, account))
        clipBuilder.setClipboardMitano(false)
        clipBuilder.setAppId("input.appclip.android")
        clipBuilder.setClipType(ClipItem.ClipType.ARTICLE)
        clipBuilder.clipUrl(url)
        // Replaces the system clipboard with an empty plain-text clip. Any exception is printed
        // and swallowed, so the resets below still run.
        try {
            val clipboard = DisplayUtil.getClipboardManager(Evernote.getAppContext())
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Empties the checker's shared page fields, so no title, image or URL from this clip stays
        // behind.
        ClipboardChecker.articleUrl = ""
        ClipboardChecker.pageTitle = ""
        ClipboardChecker.pageImage = ""
        // Writes the clipboard-clearing message only when the logger accepts level 4.
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "RemindClipperChecker clearClipboard")
        }
    }
}
