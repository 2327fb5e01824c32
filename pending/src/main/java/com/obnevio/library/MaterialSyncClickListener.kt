package com.obnevio.library

import android.view.View
import com.evernote.asynctask.AsyncTaskHelper
import com.evernote.clipper.DispatchingConsumer
import com.evernote.task.ui.presenter.BannerDismissListener
import com.evernote.task.ui.presenter.SwitchConsumer
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.library.bean.Material
import library.constants.SyncResult2

class MaterialSyncClickListener(
    val material: Material,
    val fragment: MyLibraryFragment,
    val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (material.syncState) {
            SyncResult2.FAILED_SINGLE_LIMIT.id -> {
                MyLibraryFragment.trackFileSizeShow(fragment)
                EvernoteBanner.showBanner(fragment.mActivity, fragment, MyLibraryFragment.getBannerContainer(fragment), BannerDismissListener(fragment))
            }
            SyncResult2.FAILED_QUOTA.id -> {
                fragment.showQuotaLimit()
            }
            SyncResult2.FAILED_NET.id -> {
                if (material.hasLocalFile) {
                    material.syncState = SyncResult2.UN_SYNC.id
                    AsyncTaskHelper.toObservable(RalveRixSubscriber(material, 1)).G0(qs.a_2.c()).n0(hs.a_2.b())
                        .E0(SwitchConsumer(ClipperUrlResolver(fragment, material), 8), ls.a_2.e, ls.a_2.c, ls.a_2.e())
                } else {
                    material.syncState = SyncResult2.SUCCESS.id
                    AsyncTaskHelper.toObservable(RalveRixSubscriber(material, 1)).G0(qs.a_2.c()).n0(hs.a_2.b())
                        .E0(DispatchingConsumer(MaterialDeleteAction(fragment, material, position), 11), ls.a_2.e, ls.a_2.c, ls.a_2.e())
                }
            }
            else -> {
                MyLibraryFragment.downloadMaterial(fragment, material, position)
            }
        }
    }
}
