/*
 * Decides which web URL the assistant loads, lets a user edit it, and starts the assistant screen
 * with it. resolveAppUrl builds a default from the account's service host and may keep a saved URL
 * instead. It writes its result back to the shared last-URL preference, which the dialog's save
 * path also writes. The dialog and launchAssistant both treat remote debugging as on only when the
 * feature flag and its preference are both on.
 */
package com.obnevio.ai.assistant

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.SystemClock
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evernote.engine.gnome.ActionClickListener3
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.utils.WithoutAccountPrefs
import java.net.URI
import java.util.Locale

object AiAssistantUrlHelper {

    fun handleEditorAction(
        urlEditText: EditText,
        activity: Activity,
        dialog: AlertDialog,
        view: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Only the Done action saves; returning false for any other action leaves it to the
        // editor's default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveUrl(urlEditText, activity, dialog)
            return true
        }
        return false
    }

    /**
     * Whitespace-only input and input rejected by normalizeUrl each show a toast and leave the
     * dialog open; only an accepted value is stored, in normalized form, before the dialog is
     * dismissed.
     */
    private fun saveUrl(urlEditText: EditText, activity: Activity, dialog: AlertDialog) {
        val input = urlEditText.text?.toString().orEmpty()
        if (input.trim().isEmpty()) {
            ToastUtils.show(R.string.ai_assistant_web_url_empty)
            return
        }
        val normalized = normalizeUrl(input)
        if (normalized == null) {
            ToastUtils.show(R.string.ai_assistant_web_url_invalid)
            return
        }
        WithoutAccountPrefs.putString(
            activity.applicationContext,
            "ai_assistant_web_last_url",
            normalized
        )
        dialog.dismiss()
        ToastUtils.show(R.string.ai_assistant_web_url_saved)
    }

    fun onSubmitClick(urlEditText: EditText, activity: Activity, dialog: AlertDialog, view: View?) {
        saveUrl(urlEditText, activity, dialog)
    }

    /**
     * Returns null with no active account, which launchAssistant treats as a launch failure.
     */
    fun getCurrentUserId(): String? {
        val accountManager = AccountUtils.accountManager()
        return if (accountManager.hasActiveAccount()) {
            accountManager
                .activeAccountOrDefault
                .info()
                .userId
                .toString()
        } else {
            null
        }
    }

    /**
     * Preferences below config version 2 always get the environment default, overwriting any saved
     * URL.
     */
    fun resolveAppUrl(context: Context): String {
        val appContext = context.applicationContext
        val configVersion = WithoutAccountPrefs.getInt(
            appContext,
            "ai_assistant_web_url_config_version",
            0
        )
        @Suppress("DEPRECATION")
        val savedUrl = WithoutAccountPrefs.getString(appContext, "ai_assistant_web_last_url", "")
        val accountManager = AccountUtils.accountManager()
        // Without an active account, or with a null service URL, the fixed production host is
        // assumed.
        val serviceHost = (if (accountManager.hasActiveAccount()) {
            accountManager.activeAccountOrDefault.info().serviceUrl
        } else {
            null
        }) ?: "https://app.notesapp.example"
        // A scheme is added when missing because URI reports a host only for absolute URIs; a bare
        // host name would parse as a path with a null host. Blank or unparsable values end as an
        // empty host, which falls through to the production default.
        val normalizedHost = serviceHost
            .trim()
            .let { value ->
                if (value.isEmpty()) {
                    null
                } else if (value.contains("://")) {
                    value
                } else {
                    "https://$value"
                }
            }
            ?.let(::parseUri)
            ?.host
            ?.lowercase(Locale.US)
            .orEmpty()
        // A host matching STAGE_HOST_PATTERN maps to the same host with a static. prefix. The
        // plain stage host has its own branch because that pattern needs a hyphenated suffix. Any
        // other host, including an empty one, gets the production bundle.
        val defaultUrl = when {
            normalizedHost == "stage.notesapp.example" -> {
                "https://static.stage.notesapp.example/ai-assistant/"
            }
            STAGE_HOST_PATTERN.matches(normalizedHost) -> {
                "https://static.$normalizedHost/ai-assistant/"
            }
            else -> "https://static.app.notesapp.example/ai-assistant/"
        }
        // A saved URL is kept unless it points at a default static bundle, which follows the environment instead.
        val resolvedUrl = if (configVersion < 2) {
            defaultUrl
        } else {
            // The saved value is kept if it normalizes and either cannot be parsed, has a host
            // outside STATIC_HOST_PATTERN, or has a path other than ai-assistant once slashes are
            // trimmed. A saved static bundle URL with or without the trailing slash is therefore
            // replaced by the current default.
            savedUrl?.let(::normalizeUrl)?.takeIf { normalizedSaved ->
                val uri = parseUri(normalizedSaved) ?: return@takeIf true
                val path = uri.path.orEmpty().trim('/')
                val host = uri.host.orEmpty().lowercase(Locale.US)
                !STATIC_HOST_PATTERN.matches(host) ||
                    path != "/ai-assistant/".trim('/')
            }
                ?: defaultUrl
        }
        // Writing back whenever the stored text differs keeps later calls stable. Setting version
        // 2 means a saved custom URL is honoured from then on.
        if (configVersion < 2 || savedUrl != resolvedUrl) {
            WithoutAccountPrefs.putString(appContext, "ai_assistant_web_last_url", resolvedUrl)
            WithoutAccountPrefs.putInt(
                appContext,
                "ai_assistant_web_url_config_version",
                2
            )
        }
        return resolvedUrl
    }

    /**
     * Returns null without showing anything when the feature flag is off or no Activity underlies
     * the context.
     */
    fun showUrlDialog(context: Context): AlertDialog? {
        if (!AccountUtils.features().isEnabled()) {
            return null
        }
        val activity = findActivity(context) ?: run {
            ToastUtils.show(R.string.something_went_wrong)
            return null
        }
        val applicationContext = activity.applicationContext
        val currentUrl = resolveAppUrl(applicationContext)
        // Prefilled with the resolved URL, with the cursor at its end.
        val urlEditText = EditText(activity).apply {
            setSingleLine(true)
            inputType =
                InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_URI
            imeOptions = EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_EXTRACT_UI
            hint = activity.getString(R.string.ai_assistant_web_url_hint)
            setText(currentUrl)
            setSelection(text?.length ?: 0)
        }
        val horizontalPadding = dpToPx(activity, 24)
        val verticalPadding = dpToPx(activity, 8)
        val dialogContainer = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0)
            addView(
                urlEditText,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            val buttonRow = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                val copyButton = Button(activity).apply {
                    setText(R.string.ai_assistant_web_copy_url)
                    isAllCaps = false
                    setOnClickListener(ActionClickListener3(activity, 4))
                }
                val clearButton = Button(activity).apply {
                    setText(R.string.ai_assistant_web_clear_cache)
                    isAllCaps = false
                    setOnClickListener(WebCacheClearListener.instance)
                }
                // Zero width plus weight 1 makes the two buttons split the row equally.
                addView(copyButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(clearButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            addView(
                buttonRow,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dpToPx(activity, 8) }
            )
            val debugCheckbox = CheckBox(activity).apply {
                setText(R.string.ai_assistant_web_remote_debugging)
                // Checked only when both the feature flag and the stored preference are on, the
                // same test launchAssistant applies.
                isChecked = AccountUtils.features().isEnabled() && WithoutAccountPrefs.getBoolean(
                    activity.applicationContext,
                    "ai_assistant_web_remote_debugging_enabled",
                    false
                )
                setOnCheckedChangeListener(RemoteDebuggingListener(activity))
            }
            addView(
                debugCheckbox,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
        // Both buttons get null listeners here. DialogShowListener replaces the positive one after
        // show, so an invalid URL does not dismiss the dialog.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.ai_assistant_web_url_dialog_title)
            .setView(dialogContainer)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok, null)
            .create()
        dialog.setOnShowListener(
            DialogShowListener(dialog, urlEditText, activity)
        )
        // The keyboard's Done key goes through the same save path as the OK button.
        urlEditText.setOnEditorActionListener { view, actionId, event ->
            handleEditorAction(urlEditText, activity, dialog, view, actionId, event)
        }
        dialog.show()
        return dialog
    }

    /**
     * Rounds to the nearest pixel: 24 dp at density 1.3125 gives 31.5, plus 0.5, truncated to 32.
     */
    private fun dpToPx(context: Context, dp: Int): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Follows baseContext links through wrapper contexts until one is an Activity; a chain ending
     * in a non-wrapper context yields null.
     */
    private fun findActivity(context: Context): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }

    private fun parseUri(value: String): URI? = runCatching { URI(value) }.getOrNull()

    /**
     * Null means the input was rejected; callers then show a toast or fall back to the default.
     */
    fun normalizeUrl(raw: String): String? {
        return UrlNormalizer.normalizeHttpUrl(raw)
    }

    fun launchAssistant(context: Context) {
        @Suppress("NAME_SHADOWING")
        val activity = findActivity(context) as? androidx.fragment.app.FragmentActivity ?: run {
            ToastUtils.show(R.string.something_went_wrong)
            return
        }
        AiFeatureGate.runWithAiAccess(activity) {
            // Checked inside the gate callback, so a host that is finishing or destroyed does not
            // start a new activity.
            if (activity.isFinishing || activity.isDestroyed) {
                ToastUtils.show(R.string.something_went_wrong)
                return@runWithAiAccess
            }
            // Captured before prewarming and URL resolution and passed as an extra, so the
            // measured launch time includes both.
            val launchStartedAt = SystemClock.elapsedRealtime()
            val applicationContext = activity.applicationContext
            val currentUserId = getCurrentUserId() ?: run {
                ToastUtils.show(R.string.something_went_wrong)
                return@runWithAiAccess
            }
            val remoteDebuggingEnabled = AccountUtils.features().isEnabled() && WithoutAccountPrefs.getBoolean(
                applicationContext.applicationContext,
                "ai_assistant_web_remote_debugging_enabled",
                false
            )
            // The process-wide flag is set from the current preference on each launch, which also
            // turns debugging off once it has been cleared.
            WebView.setWebContentsDebuggingEnabled(remoteDebuggingEnabled)
            WebViewPool.prewarm(applicationContext, currentUserId)
            val resolvedUrl = resolveAppUrl(applicationContext)
            activity.startActivity(
                Intent(activity, AiAssistantWebActivity::class.java).apply {
                    putExtra("extra_ai_assistant_web_url", resolvedUrl)
                    putExtra(
                        "extra_ai_assistant_launch_started_at",
                        launchStartedAt
                    )
                }
            )
        }
    }

    /**
     * Regex.matches needs the whole host to match: stage- followed by letters, digits or hyphens,
     * then the domain.
     */
    private val STAGE_HOST_PATTERN = Regex("stage-[a-z0-9-]+\\.notesapp\\.example")
    /**
     * Covers the static hosts for app, stage and hyphenated stage environments; resolveAppUrl
     * replaces a saved URL pointing at their ai-assistant path.
     */
    private val STATIC_HOST_PATTERN = Regex("static\\.(?:app|stage(?:-[a-z0-9-]+)?)\\.notesapp\\.example")
}
