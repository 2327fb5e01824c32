/*
 * Decides whether to show a one-time tooltip bubble beside a note screen's toolbar overflow
 * button, and a one-time home guide dialog. showBubbleIfEligible starts showHistoryBubble at retry
 * 0. That method checks stored preferences and the fragment's type, and on the first attempt also
 * asks shouldShowBubble to apply the NativeHistoryUtils rules. If the overflow button is not found
 * or not yet laid out, the attempt is re-posted through postShowBubble, which raises the retry
 * count. Preference flags record that the bubble or the guide was shown, so each is offered once.
 */
package com.evernote.ui.note.nativehistory

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.ActionMenuItemView
import broadcast.ContentClass
import com.evernote.AppPreferences
import com.evernote.task.ui.activity.TaskClickListener
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.history.VersionDetailFragment
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraHelper
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.peltelio.note.AIMediaNoteFragment
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import app.ai.TooltipPopup
import com.evernote.ui.helper.NoteHelper
import com.evernote.util.AccountUtils

internal object NativeHistoryBubbles {
    /**
     * Returns true only when a popup was built and the shown flag was saved. Every other path
     * returns false, including attempts that re-post themselves.
     */
    private fun showHistoryBubble(fragment: CeNoteFragment, retry: Int): Boolean {
        val activity = fragment.activity ?: return false
        val sourceUrlShown = fragment.isHistoryPreview()
        // Cases are tested in order, so a fragment with customSaveRequested is kind 5 whatever its
        // class. Only kinds 1 (exact CeNoteFragment) and 2 pass the eligibility check below.
        val kind = when {
            fragment.customSaveRequested -> 5
            fragment is MindMapFragment -> 3
            fragment is AIMediaNoteFragment -> 4
            fragment is PelteLioFragment -> 2
            fragment.javaClass == CeNoteFragment::class.java -> 1
            else -> 6
        }
        // A missing previous version code reads as -1, which fails the >= 0 test below.
        val previousVersionCode = AppPreferences.getAppPreferences(activity).getInt("prev_version_code", -1)
        val bubbleShown = AppPreferences.getAppPreferences(activity).getBoolean("native_note_history_bubble_shown", false)
        val bubbleBlocked = fragment.isBubbleBlocked()
        val hasView = fragment.view != null
        // Only users upgrading from a version code below 2032064 see the bubble
        val eligible = !sourceUrlShown && (kind == 1 || kind == 2) && hasView &&
            previousVersionCode >= 0 && previousVersionCode < 2032064 && !bubbleShown && !bubbleBlocked
        if (!eligible) {
            return false
        }
        // The shouldShowBubble rules run only at retry 0; re-posted attempts do not repeat them.
        if (retry == 0 && !shouldShowBubble(fragment)) {
            return false
        }
        val text = activity.getString(R.string.abc_action_menu_overflow_description)
        val group = activity.window?.decorView as? ViewGroup
        val overflow = group?.let { root ->
            val views = ArrayList<View>()
            root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
            // The overflow button is matched by its content description, and action menu item
            // views with the same description are dropped before the rightmost one is chosen.
            views.removeAll { it is ActionMenuItemView }
            // The rightmost match on screen is taken as the overflow button
            views.maxByOrNull { view ->
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                location[0]
            }
        }
        // Width 0 means the button is not laid out yet. Retries 0 through 7 re-post, so there are
        // at most nine attempts in all, and a failure at retry 8 gives up without posting.
        if (overflow == null || overflow.width == 0) {
            if (retry < 8) {
                (fragment.view ?: activity.window.decorView).post { postShowBubble(fragment, retry) }
            }
            return false
        }
        // The bubble is inflated without a parent and measured with unspecified specs to learn its
        // natural width before the popup exists.
        val bubbleView = LayoutInflater.from(activity).inflate(R.layout.native_history_bubble, null, false)
        val container = bubbleView.findViewById<View>(R.id.native_history_bubble_container)
        container.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // If measuring gives 0, 214 dp is converted to pixels, e.g. 428 px at density 2.0.
        val width = if (container.measuredWidth > 0) {
            container.measuredWidth
        } else {
            (214 * activity.resources.displayMetrics.density).toInt()
        }
        // A null result from build ends the attempt before the shown flag is written, so a later
        // call can try again.
        val popup = with(TooltipPopup.Builder(activity)) {
            secondaryAnchor(overflow)
            offsetSource(bubbleView)
            contentId(R.id.native_history_bubble_container)
            // With a 428 px bubble and a 96 px overflow button, offsetX is 332, and offsetY is
            // minus the button height.
            offsetX(width - overflow.width)
            offsetY(-overflow.height)
            build()
        } ?: return false
        bubbleView.setOnClickListener(TaskClickListener(popup, 2))
        AppPreferences.getAppPreferences(activity).edit().putBoolean("native_note_history_bubble_shown", true).apply()
        return true
    }

    /**
     * Builds NativeHistoryEntryFacts with personalNote and noteOwner set to false, then rejects
     * the fragment through isEligible. Otherwise it fills those fields or space from the account's
     * note store and asks canPrompt. Any exception yields false. Its kind numbering differs from
     * showHistoryBubble's.
     */
    fun shouldShowBubble(fragment: CeNoteFragment): Boolean {
        val facts = NativeHistoryEntryFacts(
            guid = fragment.getNoteGuid(),
            rte = fragment.customSaveRequested,
            deleted = fragment.isDeletedNote(),
            aiMedia = fragment is AIMediaNoteFragment,
            outlineBlockEditor = fragment is MindMapBlockEditorFragment,
            rteHistoryDetail = fragment is VersionDetailFragment,
            preview = fragment.isHistoryPreview(),
            marker = fragment.createBanner() == ContentClass.MARKER,
            kind = when {
                // MindMapFragment is tested before the exact-class check. A PelteLioFragment with
                // a custom save request falls through to 4.
                fragment is MindMapFragment -> 3
                fragment.javaClass == CeNoteFragment::class.java -> 1
                fragment is PelteLioFragment && !fragment.customSaveRequested -> 2
                else -> 4
            },
            space = fragment.headerView?.shouldRefresh == true,
            readOnly = fragment.isReadOnly(),
            personalNote = false,
            noteOwner = false
        )
        if (!NativeHistoryUtils.isEligible(facts)) {
            return false
        }
        return try {
            val guid = fragment.getNoteGuid()
            val helper = fragment.account.notes()
            // For space notes, noteOwner comes from whether the note is velvitra-shared.
            if (facts.space) {
                NativeHistoryUtils.canPrompt(facts.copy(noteOwner = helper.isVelvitraShared(guid)))
            } else {
                val space = helper.getNoteType(guid)
                // A velvitra note of unknown type without a title is restricted when there is no
                // account. With a title, ownership is resolved by a blocking call that defaults to
                // false.
                if (fragment.isVelviTraNote() && space == NoteHelper.NoteSpace.UNKNOWN) {
                    val title = fragment.getNoteTitle()
                    val hasAccount = AccountUtils.accountManager().hasAccount()
                    NativeHistoryUtils.canPrompt(
                        if (title.isNullOrEmpty()) {
                            facts.copy(personalNote = !hasAccount)
                        } else {
                            facts.copy(
                                space = true,
                                noteOwner = VelviTraHelper().isSpaceOwner(fragment.getVelviTraGuid()).blockingSingle(false)
                            )
                        }
                    )
                } else {
                    // This branch is reached for non-velvitra notes and for velvitra notes of a
                    // known type; personalNote is true only for NoteSpace.PERSONAL.
                    NativeHistoryUtils.canPrompt(facts.copy(personalNote = space == NoteHelper.NoteSpace.PERSONAL))
                }
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The retry passed in is the attempt that failed, so the next attempt runs with it plus one.
     */
    fun postShowBubble(fragment: CeNoteFragment, retry: Int) {
        showHistoryBubble(fragment, retry + 1)
    }

    fun showBubbleIfEligible(fragment: CeNoteFragment): Boolean {
        return showHistoryBubble(fragment, 0)
    }

    /**
     * The shown flag defaults to true when absent, so the guide appears only when the key holds
     * false. A finishing activity also skips it.
     */
    fun showHomeGuide(activity: Activity): Boolean {
        val facts = NativeHistoryGuideFacts(
            alreadyShown = AppPreferences.getAppPreferences(activity).getBoolean("native_note_history_home_guide_shown", true),
            finishing = activity.isFinishing
        )
        if (facts.alreadyShown || facts.finishing) {
            return false
        }
        NativeHistoryGuideDialog(activity).show()
        AppPreferences.getAppPreferences(activity).edit().putBoolean("native_note_history_home_guide_shown", true).apply()
        return true
    }
}
