package com.evernote.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.CheckBoxPreference
import android.preference.EditTextPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceScreen
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.evernote.AppPrefs
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.CollectType
import com.evernote.client.BootstrapConfig
import com.evernote.client.EvernoteService
import com.evernote.client.RevokedAuthTokenJob
import com.evernote.client.sync.WorkspaceSync
import com.evernote.engine.comm.CommEngine
import com.evernote.ui.avatar.AvatarEntry
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.pinlock.LockablePreferenceActivity
import com.evernote.util.GoogleSignInHelper
import com.evernote.util.NotificationUtil
import com.evernote.util.ToastUtils
import com.google.android.gms.common.api.GoogleApiClient
import logging2.Logger2
import org.json.JSONObject
import placement.PlacementType
import java.io.File
import java.io.IOException

/**
 * The test settings screen (opened from the support settings, the landing screen's test button and the note list's
 * debug menu): every test preference of AppPrefs.TestPrefs as a check box or a text field, then one row per test
 * action that PreferenceClickListener runs, the storage migration scenario, and the service override file.
 */
class TestPreferenceActivity : LockablePreferenceActivity() {

    /** The Google client that the open-id dissociation signs in with; built on first use. */
    var googleApiClient: GoogleApiClient? = null

    private val clickListener = PreferenceClickListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Test settings"
        val root = preferenceManager.createPreferenceScreen(this)
        preferenceScreen = root
        addTestPrefs(root)
        addActions(root)
    }

    /** A row for each test preference; every row also goes through the click listener (some keys act on click). */
    private fun addTestPrefs(root: PreferenceScreen) {
        val category = PreferenceCategory(this)
        category.title = "Test preferences"
        root.addPreference(category)
        for (pref in AppPrefs.TEST_PREFS) {
            val row: Preference = when (pref) {
                is AppPrefs.BooleanPref -> CheckBoxPreference(this).apply {
                    setDefaultValue(pref.default)
                }
                else -> EditTextPreference(this).apply {
                    // Int and long values are stored typed, so the text is parsed and written through the Pref.
                    isPersistent = false
                    text = pref.value?.toString()
                    summary = pref.value?.toString()
                    setOnPreferenceChangeListener { preference, newValue ->
                        val written = writePref(pref, newValue as String)
                        if (written) {
                            (preference as EditTextPreference).text = newValue
                            preference.summary = pref.value?.toString()
                            if (pref === AppPrefs.TestPrefs.storageMigrationScenario) {
                                // The scenario applies once the app restarts; it may also need a logout.
                                ScenarioDialogThread(this@TestPreferenceActivity, newValue.trim().toIntOrNull() ?: 0, 1).start()
                            }
                        }
                        false
                    }
                }
            }
            row.key = pref.key
            row.title = pref.key
            row.onPreferenceClickListener = clickListener
            category.addPreference(row)
        }
    }

    private fun addActions(root: PreferenceScreen) {
        val category = PreferenceCategory(this)
        category.title = "Actions"
        root.addPreference(category)
        for (key in ACTION_KEYS) {
            val row = Preference(this)
            row.key = key
            row.title = key
            row.isPersistent = false
            row.onPreferenceClickListener = clickListener
            category.addPreference(row)
        }
        val serviceOverride = Preference(this)
        serviceOverride.title = "Override service URL"
        val overrideFile = getProxyFile(this)
        serviceOverride.summary = if (overrideFile.isFile && overrideFile.length() > 0) overrideFile.readText() else "none"
        serviceOverride.setOnPreferenceClickListener {
            showServiceOverrideDialog()
            true
        }
        category.addPreference(serviceOverride)
    }

    /** The URL entered is written as both profiles' service URL into the override file. */
    private fun showServiceOverrideDialog() {
        val editText = EditText(this)
        editText.hint = "https://"
        val index = if (BootstrapManager.getInstance().isChinaProfile()) 0 else BootstrapConfig.EVERNOTE_PROFILE_INDEX
        AlertDialog.Builder(this)
            .setTitle("Service URL")
            .setView(editText)
            .setPositiveButton(android.R.string.ok, WriteConfigClickListener(editText, index, getProxyFile(this)))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Dialog 2: any preference by its key, with a value of its type. */
    override fun onCreateDialog(id: Int): Dialog? {
        if (id != 2) {
            return super.onCreateDialog(id)
        }
        val keyText = EditText(this)
        keyText.hint = "key"
        val valueText = EditText(this)
        valueText.hint = "value"
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(keyText)
        layout.addView(valueText)
        return AlertDialog.Builder(this)
            .setTitle("Override preference")
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val key = keyText.text.toString().trim()
                val pref = (AppPrefs.ALL_PREFS + AppPrefs.TEST_PREFS).firstOrNull { it.key == key }
                when {
                    pref == null -> ToastUtils.show("No preference $key", Toast.LENGTH_LONG)
                    writePref(pref, valueText.text.toString()) -> ToastUtils.show("$key = ${pref.value}", Toast.LENGTH_LONG)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    /** Stores the text as the preference's type; false (with a toast) when it does not parse. */
    private fun writePref(pref: AppPrefs.Pref<*>, text: String): Boolean {
        val value = text.trim()
        try {
            when (pref) {
                is AppPrefs.BooleanPref -> pref.setValue(value.toBooleanStrict())
                is AppPrefs.IntPref -> pref.setValue(value.toInt())
                is AppPrefs.LongPref -> pref.setValue(value.toLong())
                is AppPrefs.StringPref -> pref.setValue(value.ifEmpty { null })
                else -> return false
            }
        } catch (e: IllegalArgumentException) {
            ToastUtils.show("Not a value of ${pref.key}: $value", Toast.LENGTH_LONG)
            return false
        }
        return true
    }

    /**
     * Makes the account's sign-in invalid as a revoked token would: the token is dropped, the user is notified
     * (with [errorMessage], the server's reason, when given) and the revoked-token reminder job is scheduled.
     */
    fun revokeToken(errorMessage: String?) {
        val account = account
        account.accountInfo.setAuthToken("", true)
        if (errorMessage == null) {
            NotificationUtil.notifyAuthError(this, account)
        } else {
            NotificationUtil.notifyAuthRevoked(this, account)
            ToastUtils.show(errorMessage, Toast.LENGTH_LONG)
        }
        RevokedAuthTokenJob.scheduleForAccount(account)
    }

    /** Schedules the business data backfill of the account's workspaces. */
    fun scheduleBackfill() {
        WorkspaceSync.scheduleBackfill(account, account.database.writableDatabase)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        when (requestCode) {
            // The photos picked go to Collect: 101 only these, 102 also the background pass over the gallery.
            101 -> CollectManager.getInstance().enqueueCollect(CollectType.ONLY_PASSED_URIS, pickedUris(data))
            102 -> CollectManager.getInstance().enqueueCollect(CollectType.FULL_PIPELINE, pickedUris(data))
            100 -> dissociateOpenId(data)
        }
    }

    private fun pickedUris(data: Intent): List<Uri> {
        val uris = ArrayList<Uri>()
        val clip = data.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) {
                uris.add(clip.getItemAt(i).uri)
            }
        } else {
            data.data?.let { uris.add(it) }
        }
        return uris
    }

    /** The Google account signed in for request 100: its open id is taken off the user. */
    private fun dissociateOpenId(data: Intent) {
        val idToken = JSONObject(GoogleSignInHelper.getInstance().getTokensJson(data)).optString("id_token", null)
        if (idToken == null) {
            ToastUtils.show("No Google account signed in", Toast.LENGTH_LONG)
            return
        }
        val account = account
        Thread {
            try {
                EvernoteService.getSessionForAccount(account)
                    .dissociateOpenIdFromUser(GoogleSignInHelper.getInstance().createGoogleCredentials(idToken))
                ToastUtils.show("Open id dissociated", Toast.LENGTH_LONG)
            } catch (e: Exception) {
                logger.error("dissociateOpenId", e)
                ToastUtils.show("Dissociation failed: " + e.message, Toast.LENGTH_LONG)
            }
        }.start()
    }

    override fun onDestroy() {
        googleApiClient?.disconnect()
        super.onDestroy()
    }

    /** Fake viewers for the view-presence test preference (AppPrefs.TestPrefs.fakeViewPresence). */
    object DebugSettings {

        private val NAMES = arrayOf("Test Viewer One", "Test Viewer Two", "Test Viewer Three")

        private fun viewers(withLockHolder: Boolean): HashMap<Int, AvatarEntry> {
            val viewers = HashMap<Int, AvatarEntry>()
            NAMES.forEachIndexed { i, name ->
                val entry = AvatarEntry()
                entry.userId = i + 1
                entry.name = name
                entry.email = "viewer${i + 1}@notes.example"
                entry.sameBusiness = i % 2 == 0
                // The first viewer holds the note's lock when a lock result is faked.
                entry.lockHolder = withLockHolder && i == 0
                viewers[entry.userId] = entry
            }
            return viewers
        }

        /** The note list's presence row. */
        @JvmStatic
        fun mockViewers(): HashMap<Int, AvatarEntry> = viewers(false)

        /** A notebook's recent editors. */
        @JvmStatic
        fun getAvatarEntries(): HashMap<Int, AvatarEntry> = viewers(false)

        /** The viewers of a note lock result, the first holding the lock. */
        @JvmStatic
        fun createTestAvatars(): HashMap<Int, AvatarEntry> = viewers(true)
    }

    companion object {
        @JvmField
        val logger: Logger2 = Logger2.forClass(TestPreferenceActivity::class.java)

        /** Set by the test setting: the next note create/update write fails as if the network went down. */
        @JvmField
        @Volatile
        var failNextWrite = false

        /** The keys of the actions that PreferenceClickListener runs, in its order. */
        private val ACTION_KEYS = arrayOf(
            "export_database", "UPDATE_WORKSPACE_TEST", "CREATE_WORKSPACE_TEST", "SHOW_TOOLTIPS", "clear_non_dirty_enml",
            "show_account_size", "override_arbitrary_pref", "show_choice_screen", "show_choice_screen_test_html",
            "show_manage_devices", "launch_purchase_simplified", "launch_purchase_carousel", "tier_success_basic",
            "tier_success_plus", "tier_success_premium", "launch_promo_education_plus", "launch_promo_education_premium",
            "schedule_day_7_engagement_notification", "useTestBannerHTML", "useTestCardHTML", "useTestFullScreenHTML",
            "useTestMessageWithRemoteUri", "remove_all_cookies", "subscription_reminder_dialog_activity_plus",
            "subscription_reminder_dialog_activity_premium", "revoke_token_button", "revoke_token_button_forced",
            "force_app_index", "clear_app_index", "start_app_index_service", "clear_search_index",
            "launch_comm_engine_web_view", "wipe_oem_engine_state", "GTM_ALWAYS_RETURN_NULL", "GTM_ALWAYS_RETURN_TRASH",
            "DUMP_LOCAL_CONTAINER", "RESTART_BACKGROUND_UPDATE", "RESTART_BACKGROUND_UPDATE_SERVER", "TEST_GTM_REFRESH",
            "notify_pro_ended", "notify_pro_expiring", "notify_premium_ended", "notify_premium_expiring",
            "notify_plus_ended", "notify_plus_expiring", "notify_quota_reaching", "notify_purchase_failed", "create_snote",
            "test_leak_canary", "find_snotes", "edit_snote", "delete_snote", "evernote_settings", "evernote_acc_settings",
            "login_userid", "aes_algo", "trigger_full_database_resync", "crash_on_ui_thread", "crash_nonfatal",
            "crash_hard", "crash_soft", "dissociate_open_id", "crash_native", "test_http_connection",
            "dump_pending_job_requests", "launch_first_launch_tutorial", "SHOW_CAMERA_NOTIFICATION",
            "unset_default_business_notebook", "unset_refer_a_friend_upsell", "reset_time_last_saw_upsell",
            "reset_user_dismissed_upsell", "RenewExpiredActivity", "RenewExpiringActivity",
            "reset_search_upsell_dialog_status", "reset_quota_upsell_dialog_status", "evernote_banners_qa",
            "create_note_intent", "create_note_intent_quick_send", "create_note_intent_no_ui",
            "create_note_intent_html_quick_send", "reload_promo", "launch_widget_fle", "launch_widget_dialog",
            "pin_widget", "COLLECT_OPEN_GALLERY", "COLLECT_LAUNCH_JOB_NOW", "COLLECT_IMPORT_PHOTOS",
            "COLLECT_IMPORT_PHOTOS_AND_BACKGROUND", "COLLECT_CLEAR_STORAGE", "USE_NATIVELY_CRASHING_PAGE_INSTRUCTOR",
            "FORCE_FIRST_REMINDER_EXPERIMENT", "RESET_COLLECT_FLE_POPOVER", "FORCE_BUSINESS_BACKFILL", "key_force_clear_user"
        )

        /** Restarts the app's process a second after the toast the caller shows ("please restart it"). */
        @JvmStatic
        fun restartApp(activity: TestPreferenceActivity) {
            Handler(Looper.getMainLooper()).postDelayed(EvernoteProcessRunnable(activity), 1000L)
        }

        /** The service override file: a JSON object {"china": url, "intl": url} (BootstrapConfig reads it). */
        @JvmStatic
        fun getProxyFile(context: Context): File = File(context.filesDir, "service_override.json")

        /** Picks one or more images for the Collect import tests. */
        @JvmStatic
        fun createImportIntent(activity: Activity): Intent =
            Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        /** Writes the override JSON to the file and selects the bootstrap profile [index] it is meant for. */
        @JvmStatic
        @Throws(IOException::class)
        fun writeConfig(index: Int, file: File, text: String) {
            file.writeText(text)
            BootstrapManager.getInstance().selectBootstrapProfile(index)
        }

        /**
         * Makes a test message the comm engine's ready message for the placement: [source] is an asset page or a
         * remote page's URI; it shows at the placement's next request (the screens with banners, cards or a
         * message host).
         */
        @JvmStatic
        fun showCommMessage(activity: Activity, placement: PlacementType, source: String, messageId: String) {
            val html = if (source.startsWith("http://") || source.startsWith("https://")) {
                "<html><head><meta http-equiv=\"refresh\" content=\"0; url=$source\"></head><body></body></html>"
            } else {
                try {
                    activity.assets.open(source).bufferedReader().use { it.readText() }
                } catch (e: IOException) {
                    logger.error("showCommMessage: no asset $source", e)
                    ToastUtils.show("No test page $source", Toast.LENGTH_LONG)
                    return
                }
            }
            CommEngine.getInstance().showMessage(placement, html)
            CommEngine.getInstance().requestPlacements(setOf(placement), activity)
            ToastUtils.show("Message $messageId ready for $placement", Toast.LENGTH_LONG)
        }
    }
}
