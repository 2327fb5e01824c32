/*
 * Routes clicks from many screens through one View.OnClickListener. The kind given at construction
 * picks a branch, which casts target to the type that branch expects. Depending on the branch, it
 * then calls a handler on it, dismisses or finishes it, or starts an activity from it. Kinds 0 to
 * 14 each have their own branch. Any other value, negatives included, falls through to
 * SmartTableAlignView.alignCenter, so a mismatched kind and target fail with a ClassCastException
 * only when clicked.
 */
package com.evernote.task.paywall

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.evernote.android.ce.javascript.initializers.TranslationItem
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.cooperation.itemview.CooperationSpaceBannerBinder
import com.evernote.ui.tiers.interstitial.NoTierInterstitialActivity
import com.evernote.util.AccountUtils
import com.obnevio.everheadset.ui.SoldeLioEntranceActivity
import com.obnevio.cyrilin.home.fragment.CyriLinHomeFragment
import com.obnevio.cyrilin.note.dialog.PaperMiniShareDialog
import com.obnevio.calrazo.ui.CalraZoConnectFailFragment
import com.obnevio.everreccard.ui.dialog.EverRecCardSelectDeviceBottomSheet
import com.obnevio.everscan.ui.audio.AudioPlayerFragment
import com.obnevio.everscan.ui.translate.ReTranslateDialog
import com.obnevio.privatelock.ui.activity.PLSettingActivity
import com.obnevio.record.ui.RecordingActivity
import com.obnevio.record.ui.RecordingSettingsActivity
import com.obnevio.peltelio.ai.view.AiLanguageRecyclerView
import com.obnevio.peltelio.views.CloudFontBottomDialog
import com.obnevio.peltelio.views.SmartTableAlignView
import com.obnevio.task.calendar.day.processor.trackEvent
import app.image.ServiceLevel

/**
 * Shared click listener; [kind] selects which click handling runs on [target].
 */
class PaywallClickListener(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val paywall = target as CalendarMonthViewPaywall
                // Opens the tier carousel for the current account, aimed at PRO with month_view as
                // the source, from the calendar month paywall dialog.
                paywall.startActivity(
                    NewTierCarouselActivity.createIntent(
                        AccountUtils.accountManager().account,
                        paywall.context,
                        true,
                        ServiceLevel.PRO,
                        "month_view",
                        null,
                        null
                    )
                )
            }
            1 ->
                (target as CooperationSpaceBannerBinder).bannerActionListener.onCloseClick()
            2 ->
                NoTierInterstitialActivity.onCancelClicked(target as NoTierInterstitialActivity, view)
            3 ->
                SoldeLioEntranceActivity.onConnectClick(target as SoldeLioEntranceActivity, view)
            4 ->
                CyriLinHomeFragment.openSyncPage(target as CyriLinHomeFragment, view)
            5 ->
                (target as PaperMiniShareDialog).dismissAllowingStateLoss()
            6 ->
                (target as AppCompatActivity).finish()
            7 ->
                CalraZoConnectFailFragment.onRescanClick(target as CalraZoConnectFailFragment, view)
            8 ->
                EverRecCardSelectDeviceBottomSheet.onOptionClicked(target as EverRecCardSelectDeviceBottomSheet, view)
            9 ->
                AudioPlayerFragment.onControlClick(target as AudioPlayerFragment, view)
            10 ->
                (target as ReTranslateDialog).dismiss()
            11 ->
                PLSettingActivity.onUpdatePasswordClick(target as PLSettingActivity, view)
            12 ->
                (target as RecordingActivity).startActivity(Intent(target, RecordingSettingsActivity::class.java))
            13 -> {
                val holder = target as AiLanguageRecyclerView.AiLanguageAdapter.ItemViewHolder
                // A position of -1 means the holder is no longer bound to an adapter item, and
                // such clicks are ignored instead of indexing items with -1.
                holder.bindingAdapterPosition.takeIf { it != -1 }?.let { position ->
                    val item: TranslationItem =
                        (holder.bindingAdapter as AiLanguageRecyclerView.AiLanguageAdapter).items[position]
                    (holder.bindingAdapter as? AiLanguageRecyclerView.AiLanguageAdapter)
                        ?.clickListener
                        ?.onItemClick(item, position)
                    // The event name joins the fixed prefix with the item's language, so each
                    // language is logged separately.
                    trackEvent("help_me_improve", "translation_" + item.language)
                }
            }
            14 ->
                (target as CloudFontBottomDialog).dismiss()
            else ->
                SmartTableAlignView.alignCenter(target as SmartTableAlignView, view)
        }
    }
}
