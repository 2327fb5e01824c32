/*
 * Turns a tap on a rights card into a details dialog whose button runs an action. invoke builds a
 * CardRightsDetailsDialog for the given BaseUi, attaches a button callback and shows the dialog in
 * the fragment's child fragment manager. When the button is pressed, visible cards are logged,
 * tracked as an accepted upsell when their text is non-empty, and passed to openAccountSettings.
 * Then gravity picks one launch: the template gallery, a mind-map or super-note quick note, OCR,
 * or a web page for RightsForTextUi cards. Gravity values outside 11 to 15 launch nothing.
 */
package com.obnevio.mine.fragment

import android.content.Intent
import android.net.Uri
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.util.AccountUtils
import com.evernote.util.ActivityUtils
import com.obnevio.mine.dialog.CardRightsDetailsDialog
import com.obnevio.utils.QuickNoteHelper
import logging3.Timber as Logger
import ocr.OcrEngine
import app.rights.BaseUi
import app.rights.RightsForTextUi

/**
 * The fragment is kept for the life of this function object. It is used both when the dialog is
 * built and later, when the dialog's button runs.
 */
internal class CardRightsClickLambda(private val mineFragment: MineFragment) : (BaseUi) -> Unit {
    override fun invoke(userCardRights: BaseUi) {
        val dialog = CardRightsDetailsDialog(userCardRights)

        // The callback reads userCardRights when the button is pressed, not when the dialog is
        // created.
        dialog.onButtonClick = object : () -> Unit {
            override fun invoke() {
                // Logging, tracking and the account settings (tier carousel) depend on visible. The gravity
                // dispatch below runs either way.
                if (userCardRights.visible) {
                    val labelString = userCardRights.text
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "【card打点】 label=$labelString")
                    }
                    // Empty text skips only the tracking. openAccountSettings below still runs for
                    // every visible card.
                    if (labelString.isNotEmpty()) {
                        Tracker.trackEvent("upgrade",
                            "accepted_upsell", labelString, null, mapOf("event_type" to "click"))
                    }
                    mineFragment.openAccountSettings(userCardRights.text, userCardRights.bold)
                }
                // Action chosen by the card type
                when (userCardRights.gravity) {
                    11 -> run {
                        TemplateGalleryActivity.launchPeltelio(mineFragment, "", "", null, null, true, false)
                    }

                    12 -> run {
                        // requireContext throws if the fragment is detached, while the launch
                        // below uses the nullable context.
                        val context = mineFragment.requireContext()
                        val intent = QuickNoteHelper.buildQuickNoteIntent(context, Intent(), Skittle.MIND_MAP, false, null, null)
                        // buildQuickNoteIntent can return null here. In that case nothing is launched.
                        if (intent != null) {
                            intent.putExtra("from", "main_page")
                            // The safe call skips the launch silently when the fragment has no
                            // context at this point.
                            mineFragment.context?.startActivity(intent)
                        }
                    }
                    13 -> run {
                        val context = mineFragment.requireContext()
                        // Unlike the mind-map branch, this intent is built with true and empty
                        // strings. It then gets a notebook guid extra and the default account's
                        // info before it is started.
                        val intent = QuickNoteHelper.buildQuickNoteIntent(context, Intent(), Skittle.SUPER_NOTE, true, "", "")
                        QuickNoteHelper.putNotebookGuidExtra(intent)
                        AccountUtils.accountManager().putAccountInfo(intent, AccountUtils.defaultAccount())
                        // This event is tracked on every run of this branch, whatever visible is.
                        Tracker.trackEvent("peltelio", "new_peltelio",
                            "top_entrance", null)
                        // Unlike the other branches, this one starts the note through
                        // startActivityWithAnimation.
                        ActivityUtils.startActivityWithAnimation(mineFragment.context, intent, null)

                    }
                    14 -> run {
                        // OCR is started with the fragment's hostActivity as its host.
                        OcrEngine.getInstance().startOcr(mineFragment.hostActivity, "", "", false)
                    }
                    15 ->{
                        // A gravity-15 card that is not a RightsForTextUi does nothing, because
                        // only that type carries the url opened below.
                        if (userCardRights is RightsForTextUi) {
                            val labelString = userCardRights.text
                            if (Logger.isLoggable(4, null)) {
                                // This repeats the logging above. The upsell event is tracked
                                // here only when the card is not visible.
                                Logger.log(4, null, null, "【card打点】 label=$labelString")
                            }
                            // Together with the visible block above, a non-empty label is tracked
                            // once per click for these cards. A visible card is tracked there, and
                            // a hidden one is tracked here.
                            if (!userCardRights.visible && labelString.isNotEmpty()) {
                                Tracker.trackEvent("upgrade",
                                    "accepted_upsell", labelString, null, mapOf("event_type" to "click"))
                            }
                            // The card's url is parsed and opened in a WebActivity created from
                            // the fragment's mActivity.
                            mineFragment.startActivity(WebActivity.createHeaderCookieIntent(mineFragment.mActivity,
                                Uri.parse(userCardRights.url), true, true))
                        }
                    }
                }
            }
        }

        // The dialog is shown without a fragment tag.
        dialog.show(mineFragment.childFragmentManager, null)
    }
}
