/*
 * Dispatches clicks from dialogs and screens by an action index chosen at construction. The stored
 * target is cast to the type that index expects, then it is dismissed, has a field cleared, or is
 * passed with the clicked view to a static handler on its class. The pairing of index and type is
 * only implied by the when branches, so adding a case means keeping every construction site in
 * step with it.
 */
package com.evernote.ui

import android.view.View
import android.widget.EditText
import com.obnevio.R
import com.obnevio.clipper.ClipperNoteActivity
import com.obnevio.discoveryinxiang.EverHubOwnWordsEditActivity
import com.obnevio.everhub.fragment.EverHubPublishOptionsFragment
import com.obnevio.cyrilin.note.dialog.NoteMenuDialog
import com.obnevio.ralverix.view.ChangeBookCoverDialog
import com.obnevio.everreccard.ui.dialog.EverRecCardConnectSuccessBottomSheet
import com.obnevio.freetrial.FreeTrialFragment
import com.obnevio.main.view.MainTabView
import com.obnevio.mine.activity.ChooseBackgroundActivity
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.record.ui.PolishActivity
import com.obnevio.peltelio.note.PelteLioFragment

class DialogActionClickListener constructor(par: Any, par2: Int) : View.OnClickListener {

    val target: Any
    val action: Int

    /**
     * Both fields are assigned once here and never change, so one listener instance always runs
     * the same branch.
     */
    init {
        this.target = par
        this.action = par2
    }

    override fun onClick(view: View) {
        when (this.action) {
            0 -> {
                val fragment = target as TagEditDialogFragment
                // Shows the smart-tags paywall through the helper, passing the fragment's host
                // activity and its child fragment manager.
                AiPayWallHelper.showSmartTags(fragment.activity, fragment.childFragmentManager)
            }

            1 -> {
                val activity = target as ClipperNoteActivity
                // Clears the clipper text field, which is looked up by id on the activity, by
                // setting empty text.
                activity.findViewById<EditText>(R.id.edit_clipper).setText("")
            }

            2 -> {
                EverHubOwnWordsEditActivity.onSaveClick(target as EverHubOwnWordsEditActivity, view)
            }

            3 -> {
                EverHubPublishOptionsFragment.openOriginalPublish(target as EverHubPublishOptionsFragment, view)
            }

            4 -> {
                (target as NoteMenuDialog).dismiss()
            }

            5 -> {
                (target as ChangeBookCoverDialog).dismiss()
            }

            // Unlike plain dismiss, dismissAllowingStateLoss does not throw when the host's state
            // has already been saved.
            6 -> {
                (target as EverRecCardConnectSuccessBottomSheet).dismissAllowingStateLoss()
            }
            7 -> {
                FreeTrialFragment.onTrialButtonClick(target as FreeTrialFragment, view)
            }

            8 -> {
                MainTabView.onNewNoteLeftClick(target as MainTabView, view)
            }

            9 -> {
                ChooseBackgroundActivity.onBackgroundClick(target as ChooseBackgroundActivity, view)
            }

            10 -> {
                PolishActivity.onClosePageClick(target as PolishActivity, view)
            }

            else -> {
                // Every index other than 0–10 lands here, so the target must be a
                // PelteLioFragment.
                PelteLioFragment.onBannerClose(target as PelteLioFragment, view)
            }
        }
    }
}
