/*
 * Routes clicks for many unrelated screens through one View.OnClickListener type: the integer
 * kind, fixed at construction, chooses the branch, and target is cast to the type that branch
 * expects, throwing ClassCastException on a mismatch. Most branches forward to a screen's own
 * handler. The longest branch checks a typed file name, builds a path under the app's external
 * cache directory and plays that PCM file on a background thread. Unmatched kinds go to the
 * duration-tab handler.
 */
package com.evernote.engine.gnome

import android.text.TextUtils
import android.view.View
import com.evernote.Evernote
import com.evernote.ui.long_image.LongImagePreviewActivity
import com.evernote.util.ToastUtils
import com.obnevio.everheadset.ui.SoldeLioPlayerTestActivity
import com.obnevio.everheadset.ui.PcmPlayTask
import com.obnevio.everheadset.widget.TTSControllerView
import com.obnevio.cyrilin.home.fragment.CyriLinHomeFragment
import com.obnevio.cyrilin.home.fragment.CyriLinSwitchFragment
import com.obnevio.cyrilin.scan.activity.CyriLinQuickConnectActivity
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
import com.obnevio.library.MyLibraryFragment
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.paywall.dialog.ABTestFeatureDialog
import com.obnevio.ssologin.YxSsoLoginActivity
import com.obnevio.wallet.TranscriptionHistoryActivity
import app.datepicker.YearMonthPickerDialog
import logging3.Timber as AppLogger
import java.io.File

/** Click listener shared by several screens; [kind] selects the action run on [target]. */
class NavigationClickListener2(
    val target: Any?,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> GnomeFreeTrialPurchaseDialog.onStartTrialClick(target as GnomeFreeTrialPurchaseDialog, view)
            1 -> (target as YearMonthPickerDialog).onCancelClick(view)
            2 -> (target as LongImagePreviewActivity).finish()
            3 -> {
                val activity = target as SoldeLioPlayerTestActivity
                val fileNameEdit = activity.fileNameEdit
                val text = fileNameEdit.text
                // An empty or null name shows a toast and stops before any path is built.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show("请输入文件名", 1)
                    return
                }
                // For example, typing a.pcm gives the external cache directory path followed by
                // /a.pcm. The text is used exactly as typed, so a name containing slashes points
                // into subdirectories.
                val pcmPath = Evernote.getAppContext().externalCacheDir.toString() + "/" + text
                // Checking isLoggable first avoids building the message string when that level is
                // off.
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_BUDS] - Soldelio pcm player filepath :$pcmPath ")
                }
                val pcmFile = File(pcmPath)
                // A missing file shows a toast and returns, so PcmPlayTask only ever receives a
                // path that existed at check time.
                if (!pcmFile.exists()) {
                    ToastUtils.show("文件不存在，请检查文件名是否输入正确", 1)
                    return
                }
                // Playback runs on a new thread, so the click handler returns at once instead of
                // blocking the UI thread.
                Thread(PcmPlayTask(pcmFile, 0)).start()
            }
            4 -> TTSControllerView.onCloseClick(target as TTSControllerView, view)
            // The switch dialog is attached to the home fragment's child fragment manager under a
            // fixed tag.
            5 -> (target as CyriLinHomeFragment).childFragmentManager.let {
                CyriLinSwitchFragment().show(it, "CyriLinSwitchFragment")
            }
            6 -> (target as CyriLinQuickConnectActivity).finish()
            7 -> (target as CalraZoDeviceDetailFragment).requireActivity().onBackPressed()
            8 -> MyLibraryFragment.onAddClick(target as MyLibraryFragment, view)
            9 -> MineFragment.onBusinessItemClick(target as MineFragment, view)
            10 -> (target as ABTestFeatureDialog).run {
                // The more-click callback is optional and runs before the dialog closes. If it is
                // null, the dialog is still dismissed.
                args.onMoreClick?.invoke()
                dismissAllowingStateLoss()
            }
            11 -> (target as YxSsoLoginActivity).onCancelClick(view)
            else -> TranscriptionHistoryActivity.onDurationTabClick(target as TranscriptionHistoryActivity, view)
        }
    }
}
