/*
 * Runs one deferred action on target, chosen by kind. Kinds 0 to 5 each cast target to one
 * specific type and act on it. Any other kind treats target as an Activity and opens the account
 * info preference screen. Target and kind must match, or the cast throws ClassCastException when
 * run() is called, not when the object is built.
 */
package com.evernote.messaging.notesoverview

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.preference.PreferenceActivity
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.task.ui.presenter.TaskListPresenter
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.obnevio.R
import com.obnevio.discoveryinxiang.EverHubContentFragment
import com.obnevio.cyrilin.setting.CyriLinDeleteActivity
import com.obnevio.everheadset.floatwindow.FloatWindowPermissions
import com.obnevio.everreccard.ui.EverRecCardLiveTranscribeActivity

/**
 * 按 kind 执行对 target 的延迟操作。
 */
class ActionRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> SharedWithMeFragment.clearFilterFragment(target as SharedWithMeFragment)
            1 -> (target as TaskListPresenter).reload()
            2 -> (target as TextInputLayout).isHintAnimationEnabled = true
            3 -> {
                val tabLayout = (target as EverHubContentFragment).requireView().findViewById<TabLayout>(R.id.hub_tab_layout)
                // getTabAt returns null for an index outside the tab range, so the safe call makes
                // an invalid current-tab index select nothing.
                val tab = tabLayout.getTabAt(EverHubContentFragment.getCurrentTab(target))
                tab?.select()
            }
            4 -> (target as CyriLinDeleteActivity).onUnbindFailed()
            5 -> {
                val activity = target as EverRecCardLiveTranscribeActivity
                // The first toast always shows when the permission is missing. Only on API 23 and
                // above is a request made, and the error toast follows only if requestPermission
                // returns false.
                if (!FloatWindowPermissions.hasPermission(activity)) {
                    Toast.makeText(activity, activity.getString(R.string.everreccard_float_window_permission_required), Toast.LENGTH_LONG).show()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !FloatWindowPermissions.requestPermission(activity)) {
                        Toast.makeText(activity, activity.getString(R.string.everreccard_float_window_permission_error), Toast.LENGTH_LONG).show()
                    }
                }
            }
            else -> {
                (target as Activity).startActivity(
                        Intent().apply {
                            // Explicit target class, resolved against the application context
                            // rather than the calling activity.
                            setClass(Evernote.getAppContext(), EvernotePreferenceActivity::class.java)
                            // PreferenceActivity reads this extra to open directly on
                            // AccountInfoPreferenceFragment instead of its header list.
                            putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment::class.java.name)
                            // If the preference activity is already in the task, the activities
                            // above it are finished and that instance is brought forward.
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        })
            }
        }
    }
}
