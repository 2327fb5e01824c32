/*
 * Handles a tap on a material's sync control with the same state branching as the retry listener.
 * The branches are a file-size banner dismissed through BannerDismissListener, the quota notice, a
 * network retry, or a download for any other state.
 */
package com.obnevio.library

import android.view.View
import com.evernote.asynctask.createObservable
import com.evernote.clipper.DispatchingConsumer
import com.evernote.task.ui.presenter.BannerDismissListener
import com.evernote.task.ui.presenter.SwitchConsumer
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.library.bean.Material
import com.obnevio.library.types.SyncState

class MaterialSyncClickListener(
    val material: Material,
    val fragment: MyLibraryFragment,
    val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (material.syncState) {
            SyncState.FAILED_SINGLE_LIMIT.id -> {
                MyLibraryFragment.trackFileSizeShow(fragment)
                EvernoteBanner.showFileSizeLimitBanner(fragment.mActivity, fragment, MyLibraryFragment.getBannerContainer(fragment), BannerDismissListener(fragment))
            }
            SyncState.FAILED_QUOTA.id -> {
                fragment.showQuotaLimit()
            }
            SyncState.FAILED_NET.id -> {
                if (material.hasLocalFile) {
                    // With a local file, the material goes back to UN_SYNC and the result passes
                    // through SwitchConsumer to MyLibraryUpdateAction.
                    material.syncState = SyncState.UN_SYNC.id
                    // The job runs on the IO scheduler with the already updated material and
                    // reports on the main thread. Its errors go to RxJava's missing-error handler.
                    createObservable(RalveRixSubscriber(material, 1)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(SwitchConsumer(MyLibraryUpdateAction(fragment, material) as (Any?) -> Any?, 8), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                } else {
                    // Without a local file, the material is marked SUCCESS and the result goes to
                    // a MaterialDeleteAction that is given the row position.
                    material.syncState = SyncState.SUCCESS.id
                    createObservable(RalveRixSubscriber(material, 1)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(DispatchingConsumer(MaterialDeleteAction(fragment, material, position), 11), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                }
            }
            else -> {
                // Any other state id starts a download of this material at this position.
                MyLibraryFragment.downloadMaterial(fragment, material, position)
            }
        }
    }
}
