/*
 * Routes a click to one screen action chosen by the integer code fixed at construction, casting
 * the untyped receiver to the class that code expects. Each instance binds one receiver to one
 * code, so the pair must match. A receiver of another type throws ClassCastException on click, and
 * a null receiver fails at the cast or the !! that follows it.
 */
package com.evernote.task.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import buildinfo.BuildInfo
import com.evernote.Evernote
import com.evernote.task.util.AndroidUtils
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.ReminderNotEffectActivity
import com.evernote.ui.expungeuser.fragment.ConfirmBalancePage
import com.obnevio.ai.chat.PdfAiChatAdapter
import com.obnevio.clipper.AppClipperBottomSheet
import com.obnevio.cmicsso.QuickLoginActivity
import com.obnevio.discoveryinxiang.EverHubFollowActivity
import com.obnevio.everhub.fragment.EverHubNoteEditFragment
import com.obnevio.cyrilin.note.activity.CyriLinShareActivity
import com.obnevio.ralverix.notebook.RalveRixNotebookStyleFragment
import com.obnevio.calrazo.ui.CalraZoScanFailFragment
import com.obnevio.note.codeblock.adapters.CodeBlockThemeAdapter
import com.obnevio.noteReview.ui.NoteReviewSettingActivity
import com.obnevio.peltelio.ai.AiAssistantFragment
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import com.obnevio.peltelio.views.InsertLatexDialog
import com.obnevio.task.calendar.SavePowerDescActivity

/**
 * Click listener shared by several screens; [mCode] selects the action run on [mReceiver].
 */
class NavigationClickListener(
  val mReceiver: Any?,
  val mCode: Int
) :
  View.OnClickListener {
  override fun onClick(v: View) {
    when (mCode) {
      // Codes 0, 2, 3, 5, 10, 13 and 15 pass both the receiver and the clicked view to a static
      // handler on the receiver's class, and the other codes call the receiver directly.
      0 -> TaskListEditorActivity.save((mReceiver as TaskListEditorActivity?)!!, v)
      1 -> {
        // The reminder screen is also the Context used to build the intent that opens
        // SavePowerDescActivity.
        val receiver = mReceiver as ReminderNotEffectActivity?
        receiver!!.startActivity(
          AndroidUtils.newIntentWithExtras(
            receiver, SavePowerDescActivity::class.java
          )
        )
      }

      2 -> ConfirmBalancePage.onNextStep((mReceiver as ConfirmBalancePage?)!!, v)
      3 -> PdfAiChatAdapter.homeTaskPageBackForward(mReceiver as PdfAiChatAdapter, v)
      4 -> (mReceiver as AppClipperBottomSheet).dismiss()
      5 -> QuickLoginActivity.startQuickLoginPage((mReceiver as QuickLoginActivity?)!!, v)
      6 -> (mReceiver as EverHubFollowActivity?)!!.finish()
      7 -> (mReceiver as EverHubNoteEditFragment).showExitConfirmDialog()
      8 -> (mReceiver as CyriLinShareActivity?)!!.finish()
      // The back press goes through the fragment's host activity, which must be an
      // EvernoteFragmentActivity or the cast throws.
      9 -> ((mReceiver as RalveRixNotebookStyleFragment).mActivity as EvernoteFragmentActivity).onBackPressed()
      10 -> CalraZoScanFailFragment.onScanAgainClick((mReceiver as CalraZoScanFailFragment?)!!, v)
      11 -> {
        //  11 应该为CodeBlockThemeAdapter
        val listener = CodeBlockThemeAdapter.getThemeClickListener(mReceiver as CodeBlockThemeAdapter)
        // A null listener means no theme handler is set, so the click is ignored.
        if (listener != null) {
          val tag = v.tag
          // Only an Int tag is forwarded. For example, a tag of 3 passes 3, while a String tag or
          // no tag passes null.
          listener.invoke(if (tag is Int) tag else null)
        }
      }

      12 -> (mReceiver as NoteReviewSettingActivity?)!!.onBackPressed()
      13 -> AiAssistantFragment.onCloseClicked(mReceiver as AiAssistantFragment, v)
      // Opens a help article in whichever app handles the VIEW intent for the URI, started from
      // the fragment's host activity.
      14 -> {
        val fragment = mReceiver as PelteLioFragment
        // The user name is read before the sign-in check, so it is fetched even for signed-out
        // users, whose link doesn't use it.
        val username = fragment.account.info().getUsername()
        // Signed-in users get the app, version and user name appended to the help link
        val uri = if (fragment.account.isSignedIn())
          Uri.parse("https://help.example/hc/articles/rte").buildUpon()
            .appendQueryParameter("application", "YOUR_APPLICATION_ID")
            .appendQueryParameter(
              "application_version",
              BuildInfo.getInstance(Evernote.getAppContext()).getValue(BuildInfo.Key.REVISION)
            )
            .appendQueryParameter("requestor_username", username).build()
        else
          Uri.parse("https://help.example/hc/articles/rte")
        (fragment.mActivity as EvernoteFragmentActivity)
          .startActivity(Intent("android.intent.action.VIEW", uri))
      }

      // Any code not matched here, whether negative or above 15, falls to the else branch, which
      // expects an InsertLatexDialog.
      15 -> MindMapBlockEditorFragment.onSwitchTab(mReceiver as MindMapBlockEditorFragment, v)
      else -> InsertLatexDialog.insertNewline(mReceiver as InsertLatexDialog, v)
    }
  }
}
