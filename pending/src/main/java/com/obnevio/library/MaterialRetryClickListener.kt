package com.obnevio.library

import android.view.View
import com.evernote.clipper.PredicateIndexConsumer
import com.evernote.messaging.notesoverview.CallbackConsumer
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.clipper.LibraryBannerDismissListener
import com.obnevio.library.bean.Material
import com.evernote.asynctask.AsyncTaskHelper
import com.obnevio.ralverix.RalveRixSubscriber
import library.constants.SyncResult2

class MaterialRetryClickListener(
    val material: Material,
    val fragment: MyLibraryFragment,
    val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (material.syncState) {
            SyncResult2.FAILED_SINGLE_LIMIT.id -> {
                MyLibraryFragment.trackFileSizeShow(fragment)
                EvernoteBanner.showBanner(fragment.mActivity, fragment, MyLibraryFragment.getBannerContainer(fragment), LibraryBannerDismissListener(fragment))
            }
            SyncResult2.FAILED_QUOTA.id -> {
                fragment.showQuotaLimit()
            }
            SyncResult2.FAILED_NET.id -> {
                if (material.hasLocalFile) {
                    material.syncState = SyncResult2.UN_SYNC.id
                    AsyncTaskHelper.toObservable(RalveRixSubscriber(material, 1)).G0(qs.a_2.c()).n0(hs.a_2.b())
                        .E0(PredicateIndexConsumer(MessageManager(fragment, material), 9), ls.a_2.e, ls.a_2.c, ls.a_2.e())
                } else {
                    material.syncState = SyncResult2.SUCCESS.id
                    AsyncTaskHelper.toObservable(RalveRixSubscriber(material, 1)).G0(qs.a_2.c()).n0(hs.a_2.b())
                        .E0(CallbackConsumer(MaterialPositionCallback(fragment, material, position), 10), ls.a_2.e, ls.a_2.c, ls.a_2.e())
                }
            }
            else -> {
                MyLibraryFragment.downloadMaterial(fragment, material, position)
            }
        }
    }
}
