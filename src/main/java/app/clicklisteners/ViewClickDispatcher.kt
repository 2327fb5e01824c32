/*
 * Routes clicks from many screens through one View.OnClickListener. Each instance pairs a target
 * with an integer id, and onClick switches on the id to cast the target to the screen type that id
 * stands for and run that screen's action. A target of any other type fails the cast with a
 * ClassCastException when clicked.
 */
package app.clicklisteners

import android.content.Intent
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.task.util.AndroidUtils
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.RecordingSettingsPreferenceFragment
import com.evernote.ui.tags.TagsListFragment
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.discoveryinxiang.EverHubHomeActivity
import com.obnevio.everheadset.floatwindow.RecCardFloatView
import com.obnevio.everhub.EverHubCoverListActivity
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptSearchFragment
import com.obnevio.everreccard.ui.EverRecCardDeviceActivity
import com.obnevio.everreccard.ui.template.EverRecCardAiSummaryTemplateActivity
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.home.view.HomeNoteListSelectMenuView
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.noteReview.ui.NoteReviewActivity
import com.obnevio.noteReview.ui.NoteReviewSettingActivity
import com.obnevio.paywall.dialog.FeatureDialog
import com.obnevio.privatelock.ui.fragment.PLResetPwdFragment
import com.obnevio.task.task.TaskSetUpActivity

internal class ViewClickDispatcher(private val target: Any, private val id: Int) :
  View.OnClickListener {

  override fun onClick(view: View) {
    // Ids 0 to 12 have their own branches; any other id, negative ones included, is treated as the
    // TaskSetUpActivity save click.
    when (id) {
      0 ->
        TagsListFragment.returnSelectedTags(target as TagsListFragment, view)
      1 -> BindMobileFragment.onCloseClick(target as BindMobileFragment, view)
      2 -> RecCardFloatView.onRecordClicked(target as RecCardFloatView, view)
      3 ->
        EverHubCoverListActivity.onConfirmClicked(target as EverHubCoverListActivity, view)
      4 -> {
        // Closes the search by finishing the fragment's host activity, read from mActivity and
        // cast to EvernoteFragmentActivity.
        val fragment = target as EMExcerptSearchFragment
        (fragment.mActivity as EvernoteFragmentActivity).finish()
      }
      5 -> {
        val activity = target as EverRecCardDeviceActivity
        // Opens EvernotePreferenceActivity with the ':android:show_fragment' extra naming
        // RecordingSettingsPreferenceFragment's class.
        activity.startActivity(
          AndroidUtils.newIntentWithExtras(activity, EvernotePreferenceActivity::class.java,
            ":android:show_fragment" to RecordingSettingsPreferenceFragment::class.java.name))
      }
      6 ->
        EverRecCardAiSummaryTemplateActivity.onCloseClick(
          target as EverRecCardAiSummaryTemplateActivity, view)
      7 -> ScanDetailFragment.showRenameDialog(target as ScanDetailFragment, view)
      8 -> (target as HomeNoteListSelectMenuView).onCancelClick()
      9 -> {
        val fragment = target as MineFragment
        val context = fragment.activity
        // A detached fragment has no activity, so navigation is skipped then, while the discover
        // click event below is still tracked.
        if (context != null) {
          context.startActivity(AndroidUtils.newIntentWithExtras(context, EverHubHomeActivity::class.java))
        }
        Tracker.trackEvent("discover", "click_discover", "", null)
      }
      10 -> {
        val activity = target as NoteReviewActivity
        // An explicit intent with no extras, opening the settings screen from the review screen.
        val intent = Intent()
        intent.setClass(activity, NoteReviewSettingActivity::class.java)
        activity.startActivity(intent)
      }
      11 -> (target as FeatureDialog).dismissAllowingStateLoss()
      // Pops the back stack of the host activity's fragment manager; if the fragment has no
      // activity the click does nothing.
      12 -> (target as PLResetPwdFragment).activity?.supportFragmentManager?.popBackStack()
      else -> TaskSetUpActivity.onSaveClicked(target as TaskSetUpActivity, view)
    }
  }
}
