/*
 * Hosts a WebView that loads the account's meeting-note page and links it to native features
 * through a JavaScript bridge. Page events arrive on JsBridge.handleJavascriptEvent, which unwraps
 * an optional {"info": ...} envelope on the main thread and routes each event by name to companion
 * handlers for clipboard copy, header title updates and saving content as a note. Language and
 * dark-mode values are captured in onCreate and pushed into the page through injected scripts
 * (EN.setup, EN.execCommand) when they change. Saving goes through NoteCreator with a
 * SaveNoteCallback that writes the HTML to a temp ENML file and reports the outcome as a toast.
 */
package com.obnevio.mine.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.lifecycleScope
import app.image.Note
import app.publicnote.PublicNoteExporter
import broadcast.ContentClass
import com.evernote.Evernote
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.evernote.util.LocaleUtil
import com.obnevio.R
import com.obnevio.databinding.ActivityRecordingReviewBinding
import com.obnevio.utils.ActivityUtils
import com.obnevio.utils.DarkModeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * 录音回顾页面，在 WebView 中加载 meeting-note 页面。
 */
class RecordingReviewActivity : EvernoteActivity() {

    /**
     * Set in onCreate and cleared in onDestroy; every use goes through safe calls, so bridge
     * events, toasts or callbacks that arrive after destruction do nothing.
     */
    private var binding: ActivityRecordingReviewBinding? = null
    /**
     * Either "zh_CN" or "en" from getLanguage; it is written into the EN.setup script and compared
     * in onConfigurationChanged to decide whether the page must be told.
     */
    private var language: String = ""
    /**
     * Mirrors DarkModeUtils.isDarkMode() as last seen; onConfigurationChanged compares against it
     * so the page is only notified on a real change.
     */
    private var darkModeEnabled: Boolean = false

    /**
     * Inner so that it can reach lifecycleScope and the activity instance; onCreate registers it
     * as window.Evernote for the page's scripts.
     */
    inner class JsBridge {

        @JavascriptInterface
        fun handleJavascriptEvent(eventName: String?, info: String?): Boolean {
            GalleryUtils.logEverRecCardInfo(
                "RecordingJsBridge handleJavascriptEvent: eventName=$eventName, info=$info"
            )
            // The launch queues work and returns at once; since it runs in lifecycleScope, queued
            // work is dropped if the activity is destroyed first.
            lifecycleScope.launch(Dispatchers.Main) { 
                if (eventName.isNullOrBlank()) {
                    GalleryUtils.logEverRecCardError(
                        "handleJavascriptEvent: eventName is null or blank"
                    )
                    return@launch
                }
                
                // webview 回调 Android 时，info 可能是一层包装对象，需要取其中的 info 字段
                var eventInfo = info
                // One try covers both unwrapping and dispatch, so malformed JSON or an exception
                // inside any handler is logged here and never leaves the coroutine.
                try {
                    // A non-JSON info makes the JSONObject constructor throw, so the catch below
                    // logs it and no handler runs for that event.
                    if (!info.isNullOrBlank()) {
                        val infoJson = JSONObject(info)
                        if (infoJson.has("info")) {
                            // For info = {"info":"{\"title\":\"A\"}"}, eventInfo becomes
                            // {"title":"A"}; if the field holds a nested object instead, optString
                            // returns that object's JSON text. Without an info key the original
                            // string is passed on unchanged.
                            eventInfo = infoJson.optString("info")
                            GalleryUtils.logEverRecCardDebug(
                                "handleJavascriptEvent: extracted info from wrapper, eventInfo=$eventInfo"
                            )
                        }
                    }

                    // Unknown names are only logged, and "ready" is logged with no further action.
                    when (eventName) {
                        "copyToClipboard" -> {
                            GalleryUtils.logEverRecCardDebug(
                                "RecordingJsBridge copyToClipboard: info=$eventInfo"
                            )
                            handleCopyToClipboard(this@RecordingReviewActivity, eventInfo)
                        }

                        "titleChange" -> {
                            GalleryUtils.logEverRecCardDebug(
                                "RecordingJsBridge titleChange: info=$eventInfo"
                            )
                            handleTitleChange(this@RecordingReviewActivity, eventInfo)
                        }
                        
                        "ready" -> {
                            GalleryUtils.logEverRecCardDebug(
                                "RecordingJsBridge ready: info=$eventInfo"
                            )
                        }
                        "exportPelteLio" -> {
                            GalleryUtils.logEverRecCardDebug(
                                "RecordingJsBridge exportPelteLio: info=$eventInfo"
                            )
                            // Leads to saveNote; the page supplies the note's HTML content and
                            // title.
                            handleExportPelteLio(this@RecordingReviewActivity, eventInfo)
                        }

                        else -> {
                            GalleryUtils.logEverRecCardError(
                                "RecordingJsBridge handleJavascriptEvent: unknown eventName=$eventName"
                            )
                        }
                    }
                } catch (e: Throwable) {
                    GalleryUtils.logEverRecCardError(
                        "handleJavascriptEvent: info is not a wrapper object, using info directly",
                        e
                    )
                }
            }
            
            // Returned to the page before the queued block runs, so it only means the event was
            // accepted, not that it succeeded.
            return true
        }
    }

    /**
     * Settings and the bridge are applied before loadUrl, so the bridge object is present when the
     * page's first scripts run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecordingReviewBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        ActivityUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.recording_review_bg), 0)
        language = getLanguage()
        darkModeEnabled = DarkModeUtils.isDarkMode()
        GalleryUtils.logEverRecCardDebug(
            "onCreate language=$language, darkMode=$darkModeEnabled"
        )
        
        val webView = binding?.webView
        val progressBar = binding?.loadProgress
        if (webView != null && progressBar != null) {
            // JavaScript and DOM storage are on, file access from the page is off, and mixed HTTP
            // content on the HTTPS page is never allowed.
            with(webView.settings) {
                setJavaScriptEnabled(true)
                setAppCacheEnabled(true)
                setSupportZoom(false)
                setBuiltInZoomControls(false)
                setDisplayZoomControls(false)
                setGeolocationEnabled(true)
                // setSafeBrowsingEnabled exists only from API 26 (O), hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    safeBrowsingEnabled = true
                }
                layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                allowFileAccess = false
                allowContentAccess = true
                allowUniversalAccessFromFileURLs = false
                allowFileAccessFromFileURLs = false
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                domStorageEnabled = true
                defaultTextEncodingName = "utf-8"
            }

            // 注册为 Evernote JavaScript 接口，供页面调用
            webView.addJavascriptInterface(JsBridge(), "Evernote")
            GalleryUtils.logEverRecCardDebug("RecordingReviewActivity: JSBridge interface registered as YXCopilot and Evernote")
            // The chrome client receives the progress bar to show loading progress; the web view
            // client receives the activity.
            webView.webChromeClient = RecordingChromeClient(progressBar, this)
            webView.webViewClient = RecordingWebViewClient(this)
            
            val account = AccountUtils.accountManager().account
            val staticDomain = account.info.staticDomain
            val url = "https://static.$staticDomain/meeting-note/"
            webView.loadUrl(url)
        }

        // Closes the screen outright, unlike the system back key, which first walks back through
        // WebView history.
        binding?.backButton?.setOnClickListener {
            finish()
        }
    }

    /**
     * The WebView is destroyed before binding is nulled, so later lookups find no view.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding?.webView?.destroy()
        binding = null
    }

    /** 检查页面中 JSBridge 是否可用 */
    private fun checkJsBridgeAvailable() {
        val webView = binding?.webView ?: return
        val checkScript = """
            (function() {
                try {
                    if (typeof JSBridge !== 'undefined') {
                        console.log('JSBridge is available');
                        console.log('JSBridge methods:', Object.getOwnPropertyNames(JSBridge));
                        return true;
                    } else {
                        console.error('JSBridge is not available');
                        return false;
                    }
                } catch (e) {
                    console.error('Error checking JSBridge:', e);
                    return false;
                }
            })();
        """.trimIndent()
        webView.evaluateJavascript(checkScript, JsBridgeVerifyCallback.instance)
    }

    /**
     * 注入 EN.setup 以传递 token、lang 和 darkMode
     */
    private fun injectEnSetup() {
        val webView = binding?.webView ?: return
        val account = AccountUtils.accountManager().account
        if (!account.isUsable) {
            GalleryUtils.logEverRecCardError(
                "Account not logged in"
            )
            return
        }
        
        // A null token becomes an empty string, so the page still receives a user.auth field.
        val authToken = account.info.authToken ?: ""
        // Values are inserted straight into the script text: language as a quoted string, darkMode
        // as a bare JavaScript boolean (true/false).
        val setupScript = """
            (function() {
                // 调用 EN.setup
                if (typeof EN !== 'undefined' && typeof EN.setup === 'function') {
                    EN.setup({
                        lang: '$language',
                        client: 'android',
                        darkMode: $darkModeEnabled,
                        user: {
                            auth: "$authToken"
                        }
                    });
                }
            })();
        """.trimIndent()
        webView.evaluateJavascript(setupScript, null)
    }

    /**
     * Reads the system-wide configuration rather than the activity's, so the device locale
     * decides; only the first locale in the list counts, and anything LocaleUtil does not class as
     * Chinese yields "en".
     */
    private fun getLanguage(): String {
        val locale = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
        val isChinese = LocaleUtil.isChineseLocale(locale)
        return if (isChinese) "zh_CN" else "en"
    }

    /**
     * Pages inside the WebView are undone first; the activity closes only when the WebView has no
     * history left.
     */
    override fun onBackPressed() {
        val webView = binding?.webView
        if (webView?.canGoBack() == true)
            webView.goBack()
        else {
            super.onBackPressed()
        }
    }

    /**
     * Makes the error container and its image visible; nothing in this activity hides them again.
     */
    private fun showContentViews() {
        binding?.errorContainer?.visibility = View.VISIBLE
        binding?.errorImage?.visibility = View.VISIBLE
    }

    /**
     * Reports this activity as not pin-lockable to EvernoteActivity.
     */
    override fun isPinLockable(): Boolean {
        return false
    }

    /**
     * Only values that differ from the stored ones are sent to the page, each through its own
     * execCommand; with no WebView the new values are just recorded for later use.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newLanguage = getLanguage()
        val newDarkMode = DarkModeUtils.isDarkMode()
        
        if (binding?.webView != null) {
            if (newLanguage != language) {
                language = newLanguage
                execCommand("language", language)
                GalleryUtils.logEverRecCardDebug(
                    "Configuration changed: language=$language"
                )
            }
            if (newDarkMode != darkModeEnabled) {
                darkModeEnabled = newDarkMode
                // Sent as the string "true" or "false", since execCommand quotes every value,
                // unlike EN.setup, which receives a bare boolean.
                execCommand("darkMode", darkModeEnabled.toString())
                GalleryUtils.logEverRecCardDebug(
                    "Configuration changed: darkMode=$darkModeEnabled"
                )
            }
        } else {
            language = newLanguage
            darkModeEnabled = newDarkMode
        }
    }

    /**
     * 执行 execCommand 更新语言或 darkMode
     */
    private fun execCommand(command: String, value: String) {
        val webView = binding?.webView ?: return
        val execCommandScript = """
            (function() {
                if (typeof EN !== 'undefined' && typeof EN.execCommand === 'function') {
                    EN.execCommand('$command', '$value');
                }
            })();
        """.trimIndent()
        webView.evaluateJavascript(execCommandScript, ExecCommandCallback(command, value))
    }

    /**
     * Requires a usable account and a non-blank default notebook guid; either failure ends in
     * onSaveNoteFailed, and the note is created in that default notebook under a fresh random
     * guid.
     */
    private fun saveNote(html: String, title: String?) {
        GalleryUtils.logEverRecCardDebug("RecordingReviewActivity saveNote: content length=${html.length}")
        val account = AccountUtils.accountManager().account
        if (!account.isUsable) {
            onSaveNoteFailed("Account not logged in", null)
            return
        }
        val notebook = account.info.defaultNotebookGuid()
        if (notebook.isNullOrBlank()) {
            onSaveNoteFailed("notebook guid is empty", null)
            return
        }
        // A null title falls back to the header text, and a blank one falls back to
        // R.string.recording_review. From handleExportPelteLio the title is never null, so an
        // empty title always gets the default string.
        val finalTitle = (title?.trim() ?: binding?.titleText?.text?.toString()?.trim())?.let {
            // For example, a title of " Weekly sync " becomes "Weekly sync"; finalTitle is null
            // only when title is null and the header text view is missing.
            it.takeIf { it.isNotEmpty() } ?: getString(R.string.recording_review)
        }
        GalleryUtils.logEverRecCardDebug("RecordingReviewActivity saveNote: generated title=$finalTitle")

        val noteExportTask = PublicNoteExporter()
        val noteGuid = Evernote.randomUuid()
        val noteCreator: NoteCreator =
            NoteCreator(
                Evernote.getAppContext(),
                noteGuid,
                notebook,
                false,
                false,
                SaveNoteCallback(finalTitle, html, this),
                account,
                "",
                true
            )
        // The note body is not passed here; NoteCreator obtains it and the title through the
        // SaveNoteCallback methods.
        noteCreator.saveNote(true, true, null, false)
    }

    /**
     * Posts to the main thread, so it can be called from the bridge, the save callback or any
     * other thread.
     */
    private fun showToast(@StringRes strId: Int) {
        lifecycleScope.launch(Dispatchers.Main) { 
            Toast.makeText(this@RecordingReviewActivity, strId, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Public so the nested SaveNoteCallback can report errors; the error text only goes to the
     * log, while the user sees a generic save-failed toast.
     */
    fun onSaveNoteFailed(error: String?, throwable: Throwable?) {
        GalleryUtils.logEverRecCardError(
            "RecordingReviewActivity saveNote failed for: $error", throwable
        )
        showToast(R.string.ocr_toast_save_note_fail)
    }

    /**
     * Also reveals the header, so the first non-empty title makes it visible.
     */
    private fun setTitleText(title: String) {
        binding?.titleText?.text = title
        binding?.headerLayout?.visibility = View.VISIBLE
    }

    /**
     * Static entry points take the activity explicitly, letting nested and other classes call its
     * private members through these forwarders.
     */
    companion object {
        
        const val defaultValue = 0

        /**
         * Expects info as {"html": ..., "text": ...}; at least one must be non-blank, and every
         * failure ends in a copy-failed toast.
         */
        fun handleCopyToClipboard(activity: RecordingReviewActivity, info: String?) {
            if (info.isNullOrBlank()) {
                activity.showToast(R.string.ocr_toast_copy_fail)
                GalleryUtils.logEverRecCardError(
                    "handleCopyToClipboard: info is null or blank"
                )
                return
            }
            
            try {
                val infoJson = JSONObject(info)
                val htmlContent = infoJson.optString("html", "")
                val titleContent = infoJson.optString("text", "")
                
                // 检查内容是否有效
                if (htmlContent.isNullOrBlank() && titleContent.isNullOrBlank()) {
                    activity.showToast(R.string.ocr_toast_copy_fail)
                    GalleryUtils.logEverRecCardError(
                        "handleCopyToClipboard: both text and html are empty"
                    )
                    return
                }
                
                // With text "" and html "<b>x</b>", the clip's plain text is "<b>x</b>" and its
                // HTML is the same; with text "hi" and html "", the plain text is "hi" and the
                // HTML is empty.
                val finalText = titleContent.takeIf { it.isNotBlank() } ?: htmlContent
                val finalHtml = htmlContent.takeIf { it.isNotBlank() } ?: ""
                
                // 使用 Android ClipboardManager 复制到剪切板
                val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // ClipData.newHtmlText(label, text, html) - text 是纯文本，html 是 HTML 格式
                val clipData = ClipData.newHtmlText("Recording Review", finalText, finalHtml)
                clipboardManager.setPrimaryClip(clipData)
                
                activity.showToast(R.string.txt_copy_success)
                GalleryUtils.logEverRecCardDebug(
                    "handleCopyToClipboard: copied successfully, text length=${finalText.length}, html length=${finalHtml.length}"
                )
            } catch (e: Throwable) {
                activity.showToast(R.string.ocr_toast_copy_fail)
                GalleryUtils.logEverRecCardError(
                    "Failed to parse copyToClipboard info", e
                )
            }
        }

        /**
         * Expects info as {"title": ...}; null, blank or untitled input leaves the current header
         * unchanged, and no toast is ever shown.
         */
        fun handleTitleChange(activity: RecordingReviewActivity, info: String?) {
            // info 可能为 null
            if (info.isNullOrBlank()) {
                return
            }
            try {
                val infoJson = JSONObject(info)
                val title = infoJson.optString("title", "")
                // Only an empty string is rejected, so a whitespace-only title is still shown.
                if (!TextUtils.isEmpty(title))
                    activity.setTitleText(title)
            } catch (e: Throwable) {
                // 解析失败，忽略
                GalleryUtils.logEverRecCardError(
                    "Failed to parse titleChange info",
                    e
                )
            }
        }

        /**
         * Expects info as {"content": html, "title": ...}; content is required, while a missing
         * title arrives as "" and saveNote replaces it with the default string.
         */
        fun handleExportPelteLio(activity: RecordingReviewActivity, info: String?) {
            try {
                if (info.isNullOrBlank()) {
                    activity.onSaveNoteFailed("info isNullOrBlank", null)
                    return
                }
                
                val infoJson = JSONObject(info)
                val content = infoJson.optString("content", "")
                if (content.isNullOrBlank()) {
                    activity.onSaveNoteFailed("content isNullOrBlank ", null)
                    return
                }
                
                val title = infoJson.optString("title", "")
                activity.saveNote(content, title)
            } catch (e: Throwable) {
                activity.onSaveNoteFailed(
                        "Failed to parse exportPelteLio info", e
                )
            }
        }

        fun injectEnSetup(activity: RecordingReviewActivity) {
            activity.injectEnSetup()
        }

        fun showContentViews(activity: RecordingReviewActivity) {
            activity.showContentViews()
        }

        /**
         * i is a string resource id, shown as a long toast on the main thread.
         */
        fun showSavedToast(activity: RecordingReviewActivity, i: Int) {
            activity.showToast(i)
        }

        fun applyTitleFromJs(activity: RecordingReviewActivity, title: String) {
            activity.setTitleText(title)
        }

        fun checkJsBridgeAvailable(activity: RecordingReviewActivity) {
            activity.checkJsBridgeAvailable()
        }
    }


    /**
     * Carries the title and HTML from saveNote to NoteCreator, which reads them through the
     * overridden getters, and reports the result back to the activity it holds.
     */
    class SaveNoteCallback internal constructor(
        title: String?,
        content: String,
        activity: RecordingReviewActivity
    ) : DraftCallback() {
        private val title: String? = title
        private val html: String = content
        private val activity: RecordingReviewActivity = activity

        /**
         * A null or empty error counts as success; conflictingSave does not affect which branch is
         * taken.
         */
        override fun onSaveFinish(error: String?, guid: String?, conflictingSave: Boolean) {
            if (error.isNullOrEmpty()) {
                GalleryUtils.logEverRecCardInfo(
                    "RecordingReviewActivity saveNote finish, guid=$guid"
                )
                showSavedToast(activity, R.string.recording_review_saved_note)
            } else {
                activity.onSaveNoteFailed(
                    "RecordingReviewActivity saveNote failed, guid=$guid, error=$error", null
                )
            }
        }

        /**
         * Returns 1 for any note, null included.
         */
        fun getNoteLayout(note: Note?): Int {
            return 1
        }

        /** The note is only the ENML from getSourceENMLUri: no resources, no tags. */
        override fun getResources(): List<DraftResource>? = null

        override fun getTags(): List<String>? = null

        /**
         * Each call writes a new file whose name includes the current time in milliseconds, in the
         * account temp directory, with the HTML stored unchanged as its ENML; a write failure
         * throws IOException to NoteCreator.
         */
        @Throws(IOException::class)
        override fun getSourceENMLUri(): Uri? {
            val outputFile = File(
                AccountUtils.file().tempDirectory(),
                "recording_review_" + System.currentTimeMillis() + ".enml"
            )
            FileUtils2.writeStringToFile(outputFile.absolutePath, html)
            GalleryUtils.logEverRecCardDebug(
                "RecordingReviewActivity saveNote: saved ENML to file=${outputFile.absolutePath}"
            )
            return Uri.fromFile(outputFile)
        }

        /**
         * The title may be null here if saveNote found neither a given title nor a header text
         * view; the content class is always SUPER_NOTE.
         */
        override fun getMetaInfo(metaInfo: MetaInfo?) {
            metaInfo?.setTitle(title)
            metaInfo?.setContentClass(ContentClass.SUPER_NOTE)
        }
    }
}
