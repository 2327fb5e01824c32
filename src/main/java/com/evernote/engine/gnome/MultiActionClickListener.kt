/*
 * Routes a click to one of fifteen handlers selected by the action code given at construction, and
 * casts target to the class that code expects. Codes 0 to 13 each name a class, and every other
 * code treats target as a YxSsoLoginActivity and calls onAuthClick. Most branches pass the clicked
 * view to an instance or static handler. Codes 4, 7 and 12 dismiss or finish the target directly.
 * A target of the wrong type throws ClassCastException only when the button is clicked.
 */
package com.evernote.engine.gnome

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.ui.tiers.interstitial.NoTierInterstitialActivity
import com.obnevio.ai.assistant.AiAssistantWebActivity
import com.obnevio.ai.talk.ui.TalkAIChatAdapter
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptRemoveFragment
import com.obnevio.cyrilin.home.fragment.CyriLinHomeFragment
import com.obnevio.everreccard.ui.dialog.EverRecCardUploadAudioBottomSheet
import com.obnevio.everscan.ui.audio.AudioPlayerFragment
import com.obnevio.everscan.ui.translate.TranslateFragment
import com.obnevio.freetrial.FreeTrialPurchaseDialog2
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.privatelock.ui.activity.PLValidTimePickerActivity
import com.obnevio.record.ui.RecordingActivity
import com.obnevio.ssologin.YxSsoLoginActivity
import com.obnevio.peltelio.activity.PelteLioWebActivity

class MultiActionClickListener(val target: Any, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                (target as GnomeFreeTrialFragment).onPurchaseClicked(view)
            }
            1 -> {
                NoTierInterstitialActivity.onCancelClicked(target as NoTierInterstitialActivity, view)
            }
            2 -> {
                AiAssistantWebActivity.onNewChatClicked(target as AiAssistantWebActivity, view)
            }
            3 -> {
                TalkAIChatAdapter.onRegenerateClick(target as TalkAIChatAdapter, view)
            }
            4 -> {
                // The bare cast used as a statement smart-casts target, so the dismiss below
                // resolves against AlertDialog.
                target as AlertDialog

                target.dismiss()
            }
            5 -> {
                (target as EMExcerptRemoveFragment).onRemoveClick(view)
            }
            6 -> {
                (target as CyriLinHomeFragment).openSearchPage(view)
            }
            7 -> {
                (target as EverRecCardUploadAudioBottomSheet)

                // Logs a fixed message through the gallery helper before the context check, so the
                // log line is written even when no page opens.
                GalleryUtils.logEverRecCardInfo("EverRecCardUploadAudioBottomSheet: 点击从其它 App 导入")
                val context = target.context
                // context is null once the sheet is detached. In that case no page opens, and the
                // sheet is not dismissed either, since the dismiss sits inside the let.
                context?.let {
                    PelteLioWebActivity.start(it, "https://guide.example/docs/audio-import.html")
                    // dismissAllowingStateLoss closes the sheet without throwing if its host state
                    // has already been saved.
                    target.dismissAllowingStateLoss()
                }
            }
            8 -> {
                AudioPlayerFragment.onControlClick(target as AudioPlayerFragment, view)
            }
            9 -> {
                (target as TranslateFragment).onTranslateActionClicked()
            }
            10 -> {
                (target as FreeTrialPurchaseDialog2).onConfirmClick(view)
            }
            11 -> {
                (target as MineFragment).onItemClick(view)
            }
            12 -> {
                (target as PLValidTimePickerActivity)

                target.finish()
            }
            13 -> {
                RecordingActivity.onPrimaryActionClicked(target as RecordingActivity, view)
            }
            else -> {
                (target as YxSsoLoginActivity).onAuthClick(view)
            }
        }
    }
}
