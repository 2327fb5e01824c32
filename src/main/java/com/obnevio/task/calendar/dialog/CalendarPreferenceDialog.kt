/*
 * Shows a dialog with two switches: one subscribes to the system calendar and the other shows
 * notes in the calendar. Each toggle stores its value, may invoke an optional callback so the
 * caller can refresh, and sends a tracking event. The system-calendar switch also needs
 * READ_CALENDAR. When it is turned on without that permission, the switch is reset and a
 * permission request is started. One request callback stores the setting and re-syncs the switch;
 * the other offers a dialog that leads to app settings.
 */
package com.obnevio.task.calendar.dialog

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import calendar.util.CalendarUtils
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.task.util.PermissionRequester
import com.obnevio.utils.WithoutAccountPrefs
import logging3.Timber as AppLogger

class CalendarPreferenceDialog {
    companion object {
        @JvmStatic
        fun show(context: Context?, callback: (() -> Unit)?) {
            // The callback is attached before show() so it is in place before any switch can fire.
            PreferenceDialog(context).also {
                it.setToggleCallback(callback)
            }.show()
        }
    }

    // The constructor context is kept to reach the hosting FragmentActivity; getContext() is used elsewhere.
    class PreferenceDialog(private val context: Context?) : Dialog(context, R.style.CalendarViewTypeSwitcherDialog) {
        companion object {
            const val DEFAULT_VALUE = 0
        }

        private var onToggleCallback: (() -> Unit)? = null

        fun setToggleCallback(callback: (() -> Unit)?) {
            this.onToggleCallback = callback
        }

        /**
         * The preference is written before the permission check, so a refused turn-on briefly
         * stores true.
         */
        private val onSystemCalendarToggled = CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            AppPrefs.isSubscribeSystemCalendar.setValue(isChecked)

            val isPermissionGranted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED

            // The callback runs for both on and off, but only while the permission is held.
            if (isPermissionGranted) {
                onToggleCallback?.invoke()
            }

            if (isChecked && !isPermissionGranted) {
                // Unchecking here re-enters this listener with isChecked false. That nested call
                // stores false, skips the callback and tracks "more_system_close". The outer call
                // then goes on to request the permission.
                findViewById<SwitchCompat>(R.id.switch_system_calendar).isChecked = false
                (context as? FragmentActivity)?.let { activity ->
                    PermissionRequester(activity.supportFragmentManager, { _ ->
                        AppPrefs.isSubscribeSystemCalendar.setValue(true)
                        // The switch follows what CalendarUtils reports rather than assuming
                        // success. If the value changes, the listener fires again.
                        findViewById<SwitchCompat>(R.id.switch_system_calendar).isChecked = CalendarUtils.isSystemCalendarSubscribed(getContext())
                        if (!findViewById<SwitchCompat>(R.id.switch_system_calendar).isChecked) {
                            Tracker.trackEvent("task", "calendar_view", "more_system_open", null)
                        }
                    }, { _, _ ->
                        AlertDialog.Builder(getContext())
                                .setMessage(R.string.amsc_permission_denied_explanation_read_calendar_message)
                                .setNegativeButton(R.string.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                                .setPositiveButton(R.string.go_to_settings, AppSettingsClickListener(this@PreferenceDialog))
                                .show()

                    }).requestPermissions(Manifest.permission.READ_CALENDAR)
                }
            }

            // The open event is tracked here only when the permission is held. After a grant, the
            // re-checked switch re-enters here, so the grant path tracks it only if the switch stays off.
            if (isChecked) {
                if (isPermissionGranted) {
                    Tracker.trackEvent("task", "calendar_view", "more_system_open", null)
                    if (AppLogger.isLoggable(Log.DEBUG, null)) {
                        AppLogger.log(Log.DEBUG, null, null, "【Task】trackEvent: action=calendar_view, label=more_system_open")
                    }
                }

            } else {
                Tracker.trackEvent("task", "calendar_view", "more_system_close", null)
                if (AppLogger.isLoggable(Log.DEBUG, null)) {
                    AppLogger.log(Log.DEBUG, null, null, "【Task】trackEvent: action=calendar_view, label=more_system_close")
                }
            }
        }

        private val onShowNotesToggled = CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            WithoutAccountPrefs.putBoolean(Evernote.getAppContext(), "IS_CALENDAR_SHOW_NOTES", isChecked)
            onToggleCallback?.invoke()
            val label = if (isChecked) "more_note_open" else "more_note_close"
            Tracker.trackEvent("task", "calendar_view", label, null)
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "【Task】trackEvent: action=calendar_view, label=$label")
            }
        }

        /**
         * Each switch's initial state is set before its listener is attached, so filling in the
         * dialog triggers no writes, callbacks or tracking.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setContentView(R.layout.dialog_calendar_preference_setting)

            findViewById<SwitchCompat>(R.id.switch_system_calendar).isChecked = CalendarUtils.isSystemCalendarSubscribed(getContext())
            findViewById<SwitchCompat>(R.id.switch_system_calendar).setOnCheckedChangeListener(onSystemCalendarToggled)

            // Notes are shown by default when the key has never been stored.
            findViewById<SwitchCompat>(R.id.switch_show_notes).isChecked = WithoutAccountPrefs.getBoolean(Evernote.getAppContext(), "IS_CALENDAR_SHOW_NOTES", true)
            findViewById<SwitchCompat>(R.id.switch_show_notes).setOnCheckedChangeListener(onShowNotesToggled)
        }
    }
}
