/*
 * Runs the follow-up actions of carousel cards: it opens a skittle tutorial prompt over the host
 * activity's skittles, launches the web clipper page and marks its tutorial card complete, or
 * sends the desktop email and confirms it in a snackbar. Every action uses the activity, and the
 * clipper and email actions also use the account.
 */
package com.evernote.messages.card

import android.app.Activity
import com.evernote.AppPrefs
import com.evernote.client.Account2
import com.evernote.clipper.ClipperEducationDialogActivity
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageCard.CardState
import com.evernote.messages.MessageCard.CardType
import com.evernote.messages.MessageManager
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittlesHost
import com.evernote.util.DesktopUtil
import com.evernote.util.SnackbarUtil
import com.evernote.util.ViewUtil2
import com.obnevio.R

class CardActions(private val activity: Activity, private val account: Account2) {

    /**
     * Does nothing unless the activity is both a SkittlesHost and an EvernoteFragmentActivity and
     * some fragment has a skittles controller.
     */
    fun showSkittleTutorial(noteType: Skittle, tutorialDescription: Int) {
        // Prefer the skittles of the main fragment, else the first visible fragment that has them
        val skittle = if (activity is SkittlesHost && activity is EvernoteFragmentActivity) {
            val controlOwner: SkittlesHost = activity as SkittlesHost
            val fragmentActivity: EvernoteFragmentActivity = activity as EvernoteFragmentActivity
            // The main fragment is asked first. A null controller means it has no skittles, so the
            // visible fragments are tried in order and the first non-null controller wins.
            var controller = controlOwner.getSkittlesController(fragmentActivity.getMainFragment())
            if (controller == null) {
                controller = fragmentActivity.getVisibleFragments()
                        .mapNotNull { controlOwner.getSkittlesController(it) }
                        .firstOrNull()
            }
            controller
        } else null

        skittle?.let {
            // If the first-launch skittle tutorial has not been completed yet, it is finished
            // before the prompt is shown.
            if (!AppPrefs.skittleFleCompleted.value) {
                TutorialManager.getTutorial(TutorialManager.TutorialType.FIRST_LAUNCH_SKITTLE)?.finish()
            }
            // The skittles are opened before the prompt appears, and SkittleDismissListener closes
            // them again when the prompt is touched.
            it.setOpen(true)
            // At this point the activity has passed the SkittlesHost and EvernoteFragmentActivity
            // checks, and it must also be a BetterFragmentActivity or this cast fails.
            val skittleTutorialPrompt = SkittleTutorialPrompt.show(activity as BetterFragmentActivity,
                    noteType, 0, 0, false, tutorialDescription, 30, true)
            skittleTutorialPrompt.setOnTouchListener(SkittleDismissListener(it, skittleTutorialPrompt))
        }
    }

    fun showWebClipperTutorial() {
        ClipperEducationDialogActivity.launchClipperWebPage(activity, account)
        // The web clipper tutorial card is marked COMPLETE as soon as the page is launched,
        // without waiting for any result.
        MessageManager.getInstance().setMessageState(CardType.TUTORIAL_WEB_CLIPPER, CardState.COMPLETE, false)
    }

    fun showEmailConfirmation() {
        DesktopUtil.sendDesktopEmail(activity, account, true)
        // The snackbar text is email_confirmation_toast filled with the account's email address.
        SnackbarUtil.showSnackbarWithAction(null, activity.getString(R.string.email_confirmation_toast,
                account.getAccountInfo().getEmail()), null, null, 0)
    }
}
