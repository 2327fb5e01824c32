/*
 * One click listener that runs a different screen action depending on type, with target cast to
 * the class that action needs. A target of the wrong class throws ClassCastException at click
 * time, not when the listener is created. Types 0 to 7 each have their own case. Any other value
 * opens the wallet from the transcription history screen.
 */
package com.evernote.android.ce.formdialogrequest

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.note.history.VersionDetailBottomDialog
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everheadset.widget.TTSControllerView
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment
import com.obnevio.guide.WelComeActivity
import com.obnevio.library.MyLibraryFragment
import com.obnevio.jalnolix.ui.GraphProcessingFragment
import com.obnevio.utils.WithoutAccountPrefs
import com.obnevio.wallet.TranscriptionHistoryActivity
import com.obnevio.wallet.WalletActivity
import soldelio.control.SoldeLioController as FloatCallPlayer
import app.library.ui.LibraryUtils as LibraryUiHelper
import java.io.File

class ViewClickDispatcher(val target: Any, val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
      when(type){
          0 -> (target as FormDialogRequestActivity).finish();
          1 -> VersionDetailBottomDialog.onViewClick(target as VersionDetailBottomDialog, view);
          // Toggles the floating player. When it is active, the player pauses and the play icon is
          // shown; otherwise it resumes and the pause icon is shown, so the icon always shows what
          // the next click will do.
          2 -> {
          target as ImageView;
          val player = FloatCallPlayer
          if (player.isActive()) {
              target.setImageResource(R.drawable.ic_float_call_play)
              player.pause()
          } else {
              target.setImageResource(R.drawable.ic_float_call_pause)
              player.resume()
          } }
          3 -> TTSControllerView.onBackClick(target as TTSControllerView, view);
          // Shows the dialog with this id first, then records the rename event.
          4 -> {
          val fragment = (target as RalveRixNotebookSelectorFragment);
              fragment.betterShowDialog(6452)
              Tracker.trackEvent("yx_pen", "new_homepage_page", "rename", null) }
          5 -> (target as WelComeActivity).onStartButtonClick(view);
          // The action mode is dismissed in both branches, whether or not a note is started.
          6 -> {
              val fragment = target as MyLibraryFragment
              // Materials without a local file have to be downloaded before a note can be created
              val notDownloaded = LibraryUiHelper.selectedMaterials.values.filter { !it.hasLocalFile }
              // If even one selected material lacks a local file, only the toast is shown and the
              // selection is kept. For example, with two of three materials downloaded, the toast
              // still appears.
              if (notDownloaded.isNotEmpty()) {
                  ToastUtils.show(R.string.library_tips_please_dowload)
              } else {
                  val downloaded = LibraryUiHelper.selectedMaterials.values.filter { it.hasLocalFile }
                  // A material without path info becomes a file Uri for an empty path rather than
                  // being skipped.
                  val uris = ArrayList(downloaded.map { Uri.fromFile(File(it.getPathInfo()?.path ?: "")) })
                  val materialIds = ArrayList(downloaded.map { it.materialId })
                  // Cleared only after both lists have been built, since they are read from this
                  // selection.
                  LibraryUiHelper.clearSelection()
                  val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                  intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris)
                  intent.putStringArrayListExtra("android.intent.extra.LOCAL_ONLY", materialIds)
                  intent.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                  (fragment.mActivity as EvernoteFragmentActivity).startActivity(intent)
              }
              (fragment.mActivity as EvernoteFragmentActivity).dismissActionMode()
          }
          7 -> {
              val fragment = target as GraphProcessingFragment
              com.obnevio.jalnolix.track.GraphTracker.trackGraph("initial_state", "click_see_later",
                  AccountUtils.accountManager().currentAccount().info().userId().toString())
              // The flag is stored per user under the user id plus a suffix, and it reads as false
              // when it was never set. Its value goes straight into the loading LiveData.
              val canShow = WithoutAccountPrefs.getBoolean(Evernote.getAppContext(),
                  AccountUtils.accountManager().currentAccount().info().userId().toString() + "_graph_can_show_key", false)
              fragment.mViewModel.loadingLiveData.setValue(canShow)
          }
          else -> WalletActivity.start(target as TranscriptionHistoryActivity, false)

      }
    }
}
