/*
 * Routes view clicks through one listener class: each instance pairs a target object with an
 * integer kind, and onClick casts the target to the type that kind expects before calling its
 * handler. Kinds 0 to 15 have their own cases, and every other value takes the last branch. The
 * two constructor arguments must agree, because a mismatched target throws ClassCastException at
 * click time.
 */
package app.ui.listeners2

import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.AiPreferenceActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.expungeuser.fragment.ConfirmExpungeUserDialog
import com.evernote.ui.templates.gallery.TemplateGalleryShareDialog
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.rec.ui.RecAiTidyupTypePicker
import com.obnevio.clipper.AppClipperBottomSheet
import com.obnevio.discoveryinxiang.EverHubFollowActivity
import com.obnevio.cyrilin.excerpt.fragment.EMBookSearchFragment
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment
import com.obnevio.everscan.ui.ScanDetailMenuFragment
import com.obnevio.noteReview.ui.NoteReviewSettingActivity
import com.obnevio.personalinfo.TimeRangeBottomSheet
import com.obnevio.peltelio.ai.AiAssistantFragment
import com.obnevio.peltelio.ai.AiLimitCountDialog
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.task.calendar.AllowBackgroundDescActivity
import com.obnevio.task.matrix.MatrixFragment

class ClickDispatcher(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // Forwards the click to the checkbox, letting its own click handling toggle the
                // checked state.
                val it = target as CheckBox
                it.performClick()
            }

            1 -> {
                val it = target as AiPreferenceActivity
                // Passes the activity and a fixed link to the feature gate's openAiUrl.
                AiFeatureGate.openAiUrl(it, "https://app.notes.example/b/hk9KU")
            }

            2 -> {
                val it = target as ConfirmExpungeUserDialog
                it.onBackClick(v)
            }

            3 -> {
                val it = target as TemplateGalleryShareDialog
                // Unlike dismiss, this still closes the dialog after the host has saved its state
                // instead of throwing.
                it.dismissAllowingStateLoss()
            }

            4 -> {
                val it = target as RecAiTidyupTypePicker
                RecAiTidyupTypePicker.onCancelClicked(it, v)
            }

            5 -> {
                val it = target as AppClipperBottomSheet
                it.onPasteClick()
            }

            6 -> {
                val it = target as EverHubFollowActivity
                it.onRetryClick(v)
            }

            7 -> {
                val it = target as EMBookSearchFragment
                // The fragment's mActivity is cast, so its host must be that activity type;
                // finishing it closes the whole screen, not just the fragment.
                val mActivity = it.mActivity as EvernoteFragmentActivity
                mActivity.finish()
            }

            8 -> {
                val it = target as RalveRixNotebookSelectorFragment
                RalveRixNotebookSelectorFragment.onSmartNotebookClick(it, v)
            }

            9 -> {
                val it = target as AlertDialog
                it.dismiss()
            }

            10 -> {
                val it = target as ScanDetailMenuFragment
                ScanDetailMenuFragment.launchAutoConnectCheck(it, v)
            }

            11 -> {
                val it = target as NoteReviewSettingActivity
                it.onReminderTimeLabelClick()
            }

            12 -> {
                val it = target as TimeRangeBottomSheet
                it.dismiss()
            }

            13 -> {
                val it = target as AiAssistantFragment
                val activity = it.activity
                // A detached fragment has no activity, so the click is then ignored; otherwise a
                // new limit dialog is shown under the tag ai_limit_dialog.
                if (activity != null) {
                    val dialog = AiLimitCountDialog()
                    dialog.show(activity.getSupportFragmentManager(), "ai_limit_dialog")
                }
            }

            14 -> {
                val it = target as PelteLioFragment
                it.onRichTextTipClick(v)
            }

            15 -> {
                val it = target as AllowBackgroundDescActivity
                AllowBackgroundDescActivity.onGoToSettingsClicked(it, v)
            }

            else -> {
                // Any kind outside 0 to 15, negatives included, lands here and assumes the target
                // is that fragment.
                val it = target as MatrixFragment
                it.openTaskListPicker(v)
            }
        }
    }
}
