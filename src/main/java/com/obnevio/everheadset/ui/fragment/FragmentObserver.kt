/*
 * Serves as one LiveData observer for five screens: the constructor's type code says what the
 * target is and how each new value is applied to it. The target and the value are cast without
 * checks, so the code, the target and the observed data must match, or onChanged throws a
 * ClassCastException.
 */
package com.obnevio.everheadset.ui.fragment

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ralverix.activity.RalveRixCoverDetailActivity
import com.obnevio.ralverix.bean.CoverDetailInfo
import com.obnevio.calrazo.audio.AudioRecorder
import com.obnevio.calrazo.bean.CalraZoBaseInfo
import com.obnevio.calrazo.ui.CalraZoCoreActivity
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
import com.obnevio.everscan.ui.transcription.TranscriptionRealTimeActivity
import com.obnevio.everscan.ui.translate.CalraZoProTranslateListFragment
import com.obnevio.jalnolix.ui.GraphAuthFragment
import imageload.AvatarLoader

class FragmentObserver(
    private val target: Any,
    private val type: Int
) : Observer<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(any: Any) {
        // Codes 0 to 3 are matched exactly, and every other code, negative ones included, falls to
        // the auth branch.
        when (type) {
            0 -> {
                // The cast to a list is unchecked, so its elements are not checked here.
                val list = any as List<Nothing>
                // As the list page's own observer: new data, then scroll to its last item.
                (target as SoldeLioTranslateListFragment).apply {
                    adapter.setData(list)
                    // The guard skips the scroll on an empty list, where itemCount - 1 would be
                    // -1.
                    if (adapter.itemCount > 0) scrollToItem(adapter.itemCount - 1)
                }
            }
            1 -> {
                val detailInfo = any as CoverDetailInfo
                val activity = target as RalveRixCoverDetailActivity
                // The placeholder drawable shows until the image at the lightHigh URL loads.
                AvatarLoader.loadImage(
                    activity.findViewById<AppCompatImageView>(R.id.cover_img),
                    detailInfo.imageUrl.lightHigh,
                    R.drawable.ralverix_cover_placeholder
                )
                activity.findViewById<AppCompatTextView>(R.id.cover_name).text = detailInfo.coverName
                activity.findViewById<AppCompatTextView>(R.id.cover_desc).text = detailInfo.introduction
            }
            2 -> {
                // This bare cast lets Kotlin smart-cast target for the call below.
                target as CalraZoDeviceDetailFragment
                target.onDeviceInfoLoaded(any as CalraZoBaseInfo)
            }
            3 -> {
                target as CalraZoProTranslateListFragment
                val list = any as List<Nothing>
                // In the scroll condition below, && binds tighter than ||, so a
                // TranscriptionRealTimeActivity host always follows the list, while a
                // CalraZoCoreActivity host follows it only while AudioRecorder.isCapturing.
                target.getAdapter().setItems(list)
                // Follow the newest entry while transcribing or recording
                if ((target.getHostActivity() is TranscriptionRealTimeActivity
                            || target.getHostActivity() is CalraZoCoreActivity && AudioRecorder.isCapturing)
                    && target.getAdapter().itemCount > 0
                ) {
                    (target.findCachedViewById(R.id.list) as RecyclerView)
                        .scrollToPosition(target.getAdapter().itemCount - 1)
                }
            }
            else -> {
                target as GraphAuthFragment
                val isAuthSuccess = any as Boolean
                // The result is passed back through the view model's auth LiveData, and a failure
                // also shows a toast.
                target.viewModel.authLiveData.value = isAuthSuccess
                if (!isAuthSuccess) {
                    ToastUtils.show(R.string.graph_auth_fail)
                }
            }
        }
    }
}
