/*
 * Presents a bottom sheet where the user types or pastes a web address and confirms it to start a
 * clip, with guide rows that open pages in a browser. Each text change runs updateConfirmState,
 * which toggles the paste button, input width and confirm button. A paste, or a URL already on the
 * clipboard when the sheet opens, starts a title lookup whose result is kept in resolvedUrl and
 * title. Confirming validates the text, checks the network and ClipSessionGuard, and logs an
 * event. confirmClip may then wait on an auth callback before dismissing the sheet and launching
 * ClipperLauncher.
 */
package com.obnevio.clipper

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.evernote.clipper.ClipAuthHelper
import com.evernote.clipper.MultiClickListener
import com.evernote.clipper.ClipperUrlResolver as ClipboardChecker
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.databinding.DialogAppClipperBinding
import com.obnevio.task.util.NetworkUtil
import auth.AuthCallback
import java.util.Locale

class AppClipperBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set only between onCreateView and onDestroyView; every later use goes through a null check
     * so callbacks arriving after the view is gone do nothing.
     */
    private var binding: DialogAppClipperBinding? = null
    private val clipper = ClipAuthHelper(null, this)
    private val urlResolver = ClipboardChecker()
    /**
     * Reported in the confirm event and passed to ClipperLauncher; the text watcher resets it to
     * MANUAL on any edit not wrapped in isPasting.
     */
    private var inputMethod: ClipTrigger = ClipTrigger.MANUAL
    /**
     * True only around programmatic setText calls, so the synchronous afterTextChanged callback
     * can tell a paste from typing.
     */
    private var isPasting = false
    /**
     * URL whose title lookup is in flight; a later lookup replaces it, which makes the earlier
     * reply stale.
     */
    private var pendingUrl: String? = null
    /**
     * URL whose title lookup succeeded; title belongs to this URL and is used only when the
     * confirmed URL equals it.
     */
    private var resolvedUrl: String? = null
    private var title = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogAppClipperBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Drops the view binding so the fragment holds no destroyed views while it outlives its
        // view.
        binding = null
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext()).apply {
            // Lets the window resize for the keyboard so the input row is not covered.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            setOnShowListener(BottomSheetShowListener(this))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Restored in onViewCreated together with the method name below.
        outState.putString("input_text", binding?.appClipperInput?.text?.toString())
        outState.putString("input_method", inputMethod.name)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        binding?.root?.let { root ->
            val defaultHeight = resources.getDimensionPixelSize(R.dimen.app_clipper_sheet_height)
            val maxHeight = (resources.displayMetrics.heightPixels * 0.9f).toInt()
            val params = root.layoutParams
            // Caps the sheet at 90% of the screen: with a 600px default on a 2000px screen the cap
            // is 1800 and 600 is used; on a 600px screen the cap is 540.
            params.height = minOf(defaultHeight, maxHeight)
            root.layoutParams = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currentBinding = binding ?: return

        // An unknown or missing saved name falls back to MANUAL instead of throwing from valueOf.
        inputMethod = savedInstanceState?.getString("input_method")
            ?.let { runCatching { ClipTrigger.valueOf(it) }.getOrDefault(ClipTrigger.MANUAL) }
            ?: ClipTrigger.MANUAL

        currentBinding.appClipperCancel.setOnClickListener { dismissAllowingStateLoss() }

        currentBinding.appClipperConfirm.setOnClickListener { onConfirmClick() }

        currentBinding.appClipperPaste.setOnClickListener { onPasteClick() }

        currentBinding.appClipperInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text set programmatically by a paste keeps the PASTE input method
                if (!isPasting) inputMethod = ClipTrigger.MANUAL
                updateConfirmState()
            }
        })

        currentBinding.guideWechatAccount.setOnClickListener { onWechatGuideClick() }

        currentBinding.guideWechatAssistant.setOnClickListener(MultiClickListener(this, 2))

        currentBinding.guideSystemShare.setOnClickListener { onSystemShareClick() }

        currentBinding.guideWeibo.setOnClickListener { onWeiboGuideClick() }

        currentBinding.guideBrowserPlugin.setOnClickListener { onBrowserPluginClick() }

        if (savedInstanceState != null) {
            // Sets isPasting only if the restored method was PASTE, so the watcher keeps PASTE for
            // pasted text and resets to MANUAL otherwise.
            savedInstanceState.getString("input_text")?.let { text ->
                isPasting = inputMethod == ClipTrigger.PASTE
                currentBinding.appClipperInput.setText(text)
                currentBinding.appClipperInput.setSelection(text.length)
                isPasting = false
            }
        }
        // Runs even with nothing restored, so the paste button and confirm state match an empty
        // field on first open.
        updateConfirmState()

        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // Only starts a title lookup for a URL already on the clipboard; the input stays empty
        // until the user pastes.
        val result = ClipboardUrlParser.extractUrlFromClipboard(clipboard)
        if (result is ClipboardUrlParser.ClipUrlResult.Url) {
            resolveUrlTitle(result.value)
        }
    }

    private fun updateConfirmState() {
        val currentBinding = binding ?: return
        // Whitespace-only input counts as empty, keeping confirm disabled and the paste button
        // shown.
        val hasText = !currentBinding.appClipperInput.text.isNullOrBlank()
        currentBinding.appClipperPaste.visibility = if (hasText) View.GONE else View.VISIBLE
        val editParams = currentBinding.appClipperInput.layoutParams as? LinearLayout.LayoutParams
        editParams?.let {
            // With text the input takes the remaining row width (width 0, weight 1); without it
            // the input wraps its content next to the visible paste button.
            val w = if (hasText) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
            val wt = if (hasText) 1f else 0f
            // Reassigns layoutParams only on an actual change, since assigning them requests a new
            // layout on every keystroke.
            if (it.width != w || it.weight != wt) {
                it.width = w
                it.weight = wt
                currentBinding.appClipperInput.layoutParams = it
            }
        }
        currentBinding.appClipperConfirm.isEnabled = hasText
        currentBinding.appClipperConfirm.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (hasText) R.color.app_clipper_confirm_enabled
                else R.color.app_clipper_confirm_disabled,
            )
        )
    }

    private fun onConfirmClick() {
        val input = binding?.appClipperInput?.text?.toString().orEmpty()
        // Validation happens here rather than in updateConfirmState, so non-URL text still enables
        // confirm and gets the toast.
        val url = ClipboardUrlParser.extractUrl(input)
        if (url == null) {
            ToastUtils.show(R.string.app_clipper_invalid_url)
            return
        }
        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtils.show(R.string.clipper_net_error)
            return
        }
        // Blocks a second clip while a session is held.
        if (ClipSessionGuard.isHeld()) {
            ToastUtils.show(R.string.clipper_progressing)
            return
        }
        val activity = activity ?: return
        // Reuses the fetched title only for the same URL, so editing the text after a paste sends
        // an empty title instead of a mismatched one.
        val title = if (resolvedUrl == url) title else ""
        val method = inputMethod
        Tracker.trackEvent("app_clipper", "click_confirm", "clipper_popup", null, hashMapOf(
            "input_method" to method.value,
            "url_domain" to (Uri.parse(url).host ?: "").lowercase(Locale.US),
            "url_type" to run {
                val d = (Uri.parse(url).host ?: "").lowercase(Locale.US)
                when {
                    d == "mp.weixin.qq.com" -> "wechat_article"
                    d == "weibo.com" || d.endsWith(".weibo.com") || d == "weibo.cn" || d.endsWith(".weibo.cn") -> "weibo"
                    d.isNotEmpty() -> "general_web"
                    else -> "unknown"
                }
            }
        ).apply { put("entry_source", "plus_menu") })
        confirmClip(activity, title, url)
    }

    private fun confirmClip(activity: Activity, title: String, url: String) {
            // When this returns false, the sheet stays open and onSuccess calls confirmClip again
            // with the same arguments; onFailure leaves the sheet open with no message.
            val ready = clipper.resolveAuthCookieForUrl(url, object : AuthCallback {
                override fun onSuccess() {
                    confirmClip(activity, title, url)
                }

                override fun onFailure() {}
            })
            if (!ready) return

        dismissAllowingStateLoss()
        // Read at launch time, so a retry after the auth callback uses the method current at that
        // moment.
        val method = inputMethod
        ClipperLauncher(activity, title, url, method).launchClipper()
    }

    internal fun onPasteClick() {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val result = ClipboardUrlParser.extractUrlFromClipboard(clipboard)
        when (result) {
            // Empty clipboard, text without a URL, and a found URL each get their own outcome.
            ClipboardUrlParser.ClipUrlResult.Empty -> {
                ToastUtils.show(R.string.app_clipper_clipboard_empty)
            }
            ClipboardUrlParser.ClipUrlResult.NoUrl -> {
                ToastUtils.show(R.string.app_clipper_invalid_url)
            }
            is ClipboardUrlParser.ClipUrlResult.Url -> {
                // Set before setText, with isPasting held true, so the watcher does not revert it
                // to MANUAL.
                inputMethod = ClipTrigger.PASTE
                isPasting = true
                binding?.appClipperInput?.setText(result.value)
                // Puts the cursor after the pasted URL.
                binding?.appClipperInput?.setSelection(result.value.length)
                isPasting = false
                resolveUrlTitle(result.value)
            }
        }
    }

    private fun resolveUrlTitle(clipUrl: String) {
        // Skips a lookup already running or already done for this URL, so a repeated paste or
        // reopening with the same clipboard fetches only once.
        if (clipUrl == pendingUrl || clipUrl == resolvedUrl) return
        pendingUrl = clipUrl
        urlResolver.checkTextContinueOnTitleError(clipUrl, object : ClipboardChecker.WebTitleListener {
            override fun onTitleResult(flag: Boolean, res: String, url: String) {
                // Drops a stale reply: paste A, then B before A returns, and pendingUrl is B, so
                // A's result is ignored.
                if (pendingUrl != clipUrl) return
                pendingUrl = null
                // On failure only pendingUrl is cleared, so a later paste of the same URL retries
                // while title keeps its earlier value.
                if (flag) {
                    resolvedUrl = clipUrl
                    title = res
                }
            }
        })
    }

    private fun onSystemShareClick() {
        openGuidePage(ClipSource.SYSTEM_SHARE,
            "https://guide.clipper-docs.example/docs/clipper/system-sharing.html")
    }

    internal fun onWechatGuideClick() {
        openGuidePage(ClipSource.WECHAT_SERVICE_ACCOUNT,
            "https://guide.clipper-docs.example/docs/clipper/wechat-service-account.html")
    }

    private fun onBrowserPluginClick() {
        openGuidePage(ClipSource.BROWSER_PLUGIN,
            "https://guide.clipper-docs.example/docs/clipper/browser-plugin.html")
    }

    private fun onWeiboGuideClick() {
        openGuidePage(ClipSource.WEIBO,
            "https://guide.clipper-docs.example/docs/clipper/weibo.html")
    }

    private fun openGuidePage(type: ClipSource, url: String) {
        // Logs the guide click before opening the page, so it is counted even when no browser can
        // handle it.
        Tracker.trackEvent("app_clipper", "click_guide", "guide_list", null, hashMapOf(
            "guide_type" to type.value,
            "target_type" to type.targetType,
        ))
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            ToastUtils.show(R.string.app_clipper_no_browser)
        }
    }

    /**
     * Static entry points that ignore the view argument and forward to the instance handlers for
     * the given sheet.
     */
    companion object {
        /** The confirm button's click, as appClipperConfirm's own listener does. */
        @JvmStatic
        fun onConfirmClick(sheet: AppClipperBottomSheet, view: View) = sheet.onConfirmClick()

        /** The Weibo guide row's click, as guideWeibo's own listener does. */
        @JvmStatic
        fun onWeiboGuideClick(sheet: AppClipperBottomSheet, view: View) = sheet.onWeiboGuideClick()

        /** The browser plugin guide row's click, as guideBrowserPlugin's own listener does. */
        @JvmStatic
        fun onBrowserPluginClick(sheet: AppClipperBottomSheet, view: View?) = sheet.onBrowserPluginClick()
    }
}
