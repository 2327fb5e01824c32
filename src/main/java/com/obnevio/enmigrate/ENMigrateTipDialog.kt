/*
 * Shows a centered, full-width tip dialog with two actions and an opt-out checkbox; each action
 * button logs a tracking event, runs its callback and then dismisses. The checkbox writes its
 * state to a per-user preference on every toggle and also keeps it in a field. The dismiss
 * listener then reports that field to onDismissCallback on every way of closing, including the
 * close icon and an outside touch. The companion's show wires both actions to opening web pages,
 * while isEnUser and shouldShowMigrateTip read the same per-user keys to decide whether callers
 * should show the dialog at all.
 */
package com.obnevio.enmigrate

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.utils.WithoutAccountPrefs

import logging3.Timber as Logger

class ENMigrateTipDialog(
    private val cxt: Context,
    private val from: String,
    private val onTransferCallback: (() -> Unit)?,
    private val onInstallEnCallback: (() -> Unit)?,
    private val onDismissCallback: ((Boolean) -> Unit)?,
) : AlertDialog(cxt, R.style.public_notebook_dialog_style) {

    /**
     * Mirrors the checkbox's latest state; it starts false and stays false when the checkbox is
     * hidden for the "by_mine" entry, so the dismiss callback then receives false.
     */
    private var checked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_en_migrate_tip)
        setCanceledOnTouchOutside(true)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes?.gravity = Gravity.CENTER


        //设置 content 文字
        val color = ContextCompat.getColor(cxt, R.color.task_red)
        // Colors only the first, case-sensitive occurrence of the red substring; if it is absent
        // (index -1) the text is shown plain instead of building a span from a negative start.
        // Example: text "abc XYZ def" with red "XYZ" gives index 4 and a span over 4..7, end
        // exclusive.
        val content2Span = SpannableStringBuilder(cxt.getString(R.string.dialog_en_migrate_content_2)).apply {
            val redStr = cxt.getString(R.string.dialog_en_migrate_content_2_red)
            val redStartIndex = indexOf(redStr, 0, false)
            if (redStartIndex > -1) {
                setSpan(
                    ForegroundColorSpan(color),
                    redStartIndex,
                    redStartIndex + redStr.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        findViewById<TextView>(R.id.en_migrate_content_2)?.text = content2Span
        // Same coloring for the third paragraph, using its own red substring and the shared color.
        val content3Span = SpannableStringBuilder(cxt.getString(R.string.dialog_en_migrate_content_3)).apply {
            val redStr = cxt.getString(R.string.dialog_en_migrate_content_3_red)
            val redStartIndex = indexOf(redStr, 0, false)
            if (redStartIndex > -1) {
                setSpan(
                    ForegroundColorSpan(color),
                    redStartIndex,
                    redStartIndex + redStr.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        findViewById<TextView>(R.id.en_migrate_content_3)?.text = content3Span

        //关闭按钮
        findViewById<ImageView>(R.id.en_migrate_btn_close)?.setOnClickListener {
            dismiss()
        }

        //开始迁移
        findViewById<TextView>(R.id.en_migrate_btn_migrate)?.setOnClickListener {
            // Order is track, callback, dismiss; dismiss then fires the listener set below, so
            // onDismissCallback runs after onTransferCallback.
            Tracker.trackEvent(
                "guide_transfer_evernote",
                "click_transfer",
                from,
                null
            )
            onTransferCallback?.invoke()
            dismiss()
        }

        //去安装客户端
        findViewById<TextView>(R.id.en_migrate_btn_install_en)?.setOnClickListener {
            Tracker.trackEvent(
                "guide_transfer_evernote",
                "click_install_evernote",
                from,
                null
            )
            onInstallEnCallback?.invoke()
            dismiss()
        }

        //不再提醒checkbox
        findViewById<CheckBox>(R.id.en_migrate_checkbox)?.setOnCheckedChangeListener { _, isChecked ->
            this.checked = isChecked
            // The field above is updated first, so the dismiss callback still sees the choice if
            // reading the current account or writing the preference throws; runCatching drops that
            // failure. The key is userId + "_sp_key_no_show_en_migrate", the same one
            // shouldShowMigrateTip reads, and unchecking writes false back.
            kotlin.runCatching {
                WithoutAccountPrefs.putBoolean(
                    Evernote.getAppContext(),
                    "${AccountUtils.accountManager().account.accountInfo.userId}_sp_key_no_show_en_migrate",
                    isChecked
                )
            }
        }
        if (from == "by_mine") {
            findViewById<CheckBox>(R.id.en_migrate_checkbox)?.visibility = View.GONE
        }

        // Set in onCreate so it covers every dismissal path, not only the buttons.
        setOnDismissListener {
            onDismissCallback?.invoke(this.checked)
        }
        Tracker.trackEvent("guide_transfer_evernote", "show", from, null)
    }

    companion object {


        fun show(
            activity: AppCompatActivity,
            offer: String,
            onDismissCallback: ((Boolean) -> Unit)?,
        ) {
            // Both actions start an ACTION_VIEW intent for a fixed web page through the activity;
            // any exception from startActivity, such as no app able to open the link, is logged at
            // ERROR and swallowed, and the dialog is still dismissed afterwards.
            ENMigrateTipDialog(cxt = activity, from = offer, onTransferCallback = {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://static.app.example/migration-tools/transfer")))
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, e, "start migration error:")
                    }
                }
            }, onInstallEnCallback = {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/hc/articles/install-client/")))
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, e, "start en error:")
                    }
                }
            }, onDismissCallback = onDismissCallback).show()

        }

        fun isEnUser(): Boolean {
            // A test preference forces true; otherwise the per-user flag is read with a default of
            // false.
            return if (AppPrefs.TestPrefs.MOCK_EN_USER.value) true
            else WithoutAccountPrefs.getBoolean(
                Evernote.getAppContext(),
                "${AccountUtils.accountManager().account.accountInfo.userId}_sp_key_is_en_user",
                false
            )
        }

        fun shouldShowMigrateTip(): Boolean {
            // Checks run in order and the first failing one returns false: an unusable account,
            // then a China account that isEnUser reports false for, then the opt-out flag set.
            // Example: a usable non-China account with no opt-out stored yields true.
            return if (!AccountUtils.accountManager().account.isUsable) {
                false
            } else if (AccountUtils.accountManager().account.accountInfo.isChinaAccount() &&
                !isEnUser()
            ) {
                false
            } else if (WithoutAccountPrefs.getBoolean(
                    Evernote.getAppContext(),
                    "${AccountUtils.accountManager().account.accountInfo.userId}_sp_key_no_show_en_migrate",
                    false
                )
            ) {
                false
            } else true
        }
    }
}
