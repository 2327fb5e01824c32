/*
 * Routes a click to one of thirteen handlers, chosen by the integer `action` passed at
 * construction. `target` is cast to the type for that branch at click time, so pairing an action
 * with the wrong target throws ClassCastException when clicked. Branches either close or dismiss
 * the target directly, or forward the target and view to a handler on its class.
 */
package com.evernote.ui

import android.view.View
import com.obnevio.ai.talk.TalkAIActivity
import com.obnevio.everheadphone.ui.fragment.SoldeLioConnectFailedFragment
import com.obnevio.everheadset.translate.RecDeviceTranslateSettingPage
import com.obnevio.everheadset.ui.fragment.SoldeLioTranslateFragment
import com.obnevio.cyrilin.excerpt.fragment.EMBookSearchFragmentV2
import com.obnevio.cyrilin.note.activity.CyriLinShareActivity
import com.obnevio.everreccard.ui.commonwords.EverRecCardCommonWordsActivity
import com.obnevio.freetrial.AutoRecurringDialog
import com.obnevio.library.search.LibrarySearchFragment
import com.obnevio.mindmap.toolbar.MindMapToolBar
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.outline.ui.RemarkBottomBar

class ViewActionListener(
    val target: Any?,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val c = target as GiftRightDialogActivity
                c.finish()
            }

            1 -> {
                val c = target as TalkAIActivity
                c.finish()
            }

            2 -> {
                val c = target as SoldeLioConnectFailedFragment
                // requireActivity throws IllegalStateException if the fragment is detached, and it
                // goes back through the host activity rather than the fragment.
                c.requireActivity().onBackPressed()
            }

            3 -> {
                val c = target as RecDeviceTranslateSettingPage.InnerDialog
                RecDeviceTranslateSettingPage.InnerDialog.onConfirmClick(c, v)
            }

            4 -> {
                val c = target as SoldeLioTranslateFragment
                SoldeLioTranslateFragment.onSelectLanguageClick(c, v)
            }

            5 -> {
                val c = target as EMBookSearchFragmentV2
                // This closes the activity held in the fragment's own mActivity field.
                c.mActivity.finish()
            }

            6 -> {
                val c = target as CyriLinShareActivity
                CyriLinShareActivity.expandSheet(c, v)
            }

            7 -> {
                val c = target as EverRecCardCommonWordsActivity
                EverRecCardCommonWordsActivity.onAddClick(c, v)
            }

            8 -> {
                val c = target as AutoRecurringDialog
                c.dismiss()
            }

            9 -> {
                val c = target as LibrarySearchFragment
                LibrarySearchFragment.onCancelClick(c, v)
            }

            10 -> {
                val c = target as MindMapToolBar
                MindMapToolBar.onInsertClick(c, v)
            }

            11 -> {
                val c = target as PelteLioFragment
                // This is the only branch calling an instance method on the target rather than a
                // handler on its class.
                c.onAiBackClick(v)
            }

            else -> {
                // Any action value not listed above, including negatives and values over 11,
                // reaches this branch.
                val c = target as RemarkBottomBar
                RemarkBottomBar.onEntranceClicked(c, v)
            }
        }
    }
}
