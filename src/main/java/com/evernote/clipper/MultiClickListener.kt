/*
 * Routes clicks from many unrelated screens through one listener type. The integer kind picks a
 * branch, and target is cast to the type that branch expects, so a mismatched pair throws
 * ClassCastException when the view is clicked. Most branches only delegate to a handler on the
 * target, or dismiss, finish or go back. A few branches carry their own logic: clipper card
 * dismissal, the mini program launch, the channel header clicks and the scan help page.
 */
package com.evernote.clipper

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.rxbus.RxBus as AppEventBus
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity
import com.evernote.ui.WebActivity
import com.evernote.util.DisplayUtil
import com.evernote.util.ToastUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obnevio.R
import com.obnevio.clipper.AppClipperBottomSheet
import com.obnevio.clipper.ClipSource
import com.obnevio.common.views.CreateNoteView
import com.obnevio.discoveryinxiang.EverHubFragment
import com.obnevio.discoveryinxiang.EverhubTagsActivity
import com.obnevio.discoveryinxiang.model.AllChannel
import com.obnevio.enmigrate.ENMigrateTipDialog
import com.obnevio.everheadset.ui.fragment.SoldeLioAudioDetailFragment
import com.obnevio.cyrilin.setting.CyriLinHandAdjustActivity
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment
import com.obnevio.everreccard.ui.EverRecCardScanActivity
import com.obnevio.everscan.device.isProOrProPlus
import com.obnevio.everscan.ui.ScanDetailMenuFragment
import com.obnevio.everscan.ui.transcription.base.BaseRealTimeFragment
import com.obnevio.noteReview.ui.NoteReviewSettingActivity
import com.obnevio.privacy.PrivacyActivity
import com.obnevio.peltelio.ai.AiAssistantFragment
import com.obnevio.wxapi.WechatApiHolder
import app.config2.ConfigManager
import logging3.Timber as Logger

/**
 * kind is fixed at construction, so one listener instance always runs the same branch against the
 * same target.
 */
class MultiClickListener(val target: Any, val kind: Int) : View.OnClickListener {

    /**
     * Kinds 4, 7, 12 and 13 use v!!, so calling onClick with a null view throws for those kinds;
     * kinds 1, 6, 8 and the fallback pass v on as nullable.
     */
    override fun onClick(v: View?) {
        when (kind) {
            // Close button of the clipper reminder card: dismisses it, then empties the clipboard
            // and resets the resolver state, the same cleanup clipPage performs before clipping.
            0 -> {
                val host = target as RemindClipperCardHelper.RemindClipperCard
                host.dismissCard(true)
                Tracker.trackEvent("app_clipper", "click_urlclipper_dismiss", " ", null)
                // A clipboard failure only prints the stack trace, and the resolver fields below
                // are still reset.
                try {
                    val cb = DisplayUtil.getClipboardManager(Evernote.getAppContext())
                    cb?.setPrimaryClip(ClipData.newPlainText(null, ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // RemindClipperCardHelper reads these shared fields: articleUrl in
                // refreshCurrentUrl, and pageTitle and pageImage in showCard.
                ClipperUrlResolver.articleUrl = ""
                ClipperUrlResolver.pageTitle = ""
                ClipperUrlResolver.pageImage = ""
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "RemindClipperChecker clearClipboard")
                }
            }
            1 -> {
                RightDrawerCeMenuActivity.onBackClick(target as RightDrawerCeMenuActivity, v)
            }
            // Tracks the guide click with the source's value and targetType, then sends the mini
            // program request only when the install check passes; otherwise it shows a toast.
            2 -> {
                val host = target as AppClipperBottomSheet
                val type = ClipSource.WECHAT_FORWARD_ASSISTANT
                Tracker.trackEvent(
                        "app_clipper", "click_guide", "guide_list", null,
                        hashMapOf("guide_type" to type.value, "target_type" to type.targetType)
                )
                if (!WechatApiHolder.isWxInstalled(WechatApiHolder.getApi(), host.requireContext())) {
                    ToastUtils.show(R.string.wechat_not_installed_account_preference)
                } else {
                    // Fills userName, path and miniprogramType on a fresh request and sends it
                    // through the same API instance used for the install check.
                    val req = WXLaunchMiniProgram.Req()
                    req.userName = "gh_your_mini_program_id"
                    req.path = "pages/wecom-asst/index?scene=102"
                    req.miniprogramType = 0
                    WechatApiHolder.getApi().sendReq(req)
                }
            }
            3 -> {
                val host = target as CreateNoteView
                host.showCreateMenu()
            }
            // all_channel posts AllChannel(true) on the event bus and tracks with the account's
            // user id; tags_header opens the tags screen and tracks source hometop; any other view
            // id does nothing.
            4 -> {
                val host = target as EverHubFragment
                val id = v!!.id
                if (id != R.id.all_channel) {
                    if (id == R.id.tags_header) {
                        val context = v.context
                        context.startActivity(Intent(context, EverhubTagsActivity::class.java))
                        val map = HashMap<String, String>()
                        map["source"] = "hometop"
                        Tracker.trackEvent("discover", "shitang_tag", "show_tagpage", null, map)
                    }
                } else {
                    AppEventBus.getDefault().post(AllChannel(true))
                    val map = HashMap<String, String>()
                    map["userid"] = host.account.userId.toString()
                    Tracker.trackEvent("discover", "channel", "channel_collect_click", null, map)
                }
            }
            5 -> {
                (target as ENMigrateTipDialog).dismiss()
            }
            6 -> {
                SoldeLioAudioDetailFragment.showFloatWindowIfAttached(target as SoldeLioAudioDetailFragment, v)
            }
            7 -> {
                (target as CyriLinHandAdjustActivity).onHandClick(v!!)
            }
            8 -> {
                RalveRixNotebookSelectorFragment.onSmartNotebookClick(target as RalveRixNotebookSelectorFragment, v)
            }
            9 -> {
                val dialog = target as AlertDialog
                dialog.dismiss()
            }
            10 -> {
                val activity = target as EverRecCardScanActivity
                activity.onBackPressedDispatcher.onBackPressed()
            }
            // isProOrProPlus on the scan type selects the pro or standard variant for both the
            // tracking action and the help page URL.
            11 -> {
                val fragment = target as ScanDetailMenuFragment
                Tracker.trackEvent(
                        "EverSCAN",
                        if (fragment.everScanType.isProOrProPlus()) "details_page_pro" else "details_page",
                        "instructions",
                        0L
                )
                // Each ConfigManager lookup passes a fallback URL as its second argument.
                val uri = Uri.parse(
                        if (fragment.everScanType.isProOrProPlus())
                            ConfigManager.getInstance()
                                    .getValue("scan_pen_pro_strategy_url", "https://shop.example/v2/feature/pro-strategy")
                        else
                            ConfigManager.getInstance()
                                    .getValue("scan_pen_strategy_url", "https://shop.example/v2/feature/strategy")
                )
                // The web page is started before dismissAllowingStateLoss, which closes the menu
                // without throwing even if the fragment's state was already saved.
                fragment.startActivity(WebActivity.createIntent(fragment.requireContext(), uri, null))
                fragment.dismissAllowingStateLoss()
            }
            12 -> {
                (target as BaseRealTimeFragment).onClick(v!!)
            }
            13 -> {
                NoteReviewSettingActivity.onReviewCountClick(target as NoteReviewSettingActivity, v!!)
            }
            14 -> {
                val activity = target as PrivacyActivity
                activity.finish()
            }
            else -> {
                AiAssistantFragment.onAssistantViewClicked(target as AiAssistantFragment, v)
            }
        }
    }
}
