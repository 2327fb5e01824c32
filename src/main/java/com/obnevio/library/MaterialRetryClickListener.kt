/*
 * Handles a tap on a material's retry control by branching on its sync state id. Size-limit
 * failures show a file-size banner dismissed through LibraryBannerDismissListener, and quota
 * failures show the fragment's quota notice. Network failures reset the state and rerun a job, and
 * every other state starts a download.
 */
package com.obnevio.library

import android.view.View
import com.evernote.clipper.PredicateIndexConsumer
import com.evernote.messaging.notesoverview.CallbackConsumer
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.clipper.LibraryBannerDismissListener
import com.obnevio.library.bean.Material
import com.evernote.asynctask.createObservable
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.library.types.SyncState

class MaterialRetryClickListener(
    val material: Material,
    val fragment: MyLibraryFragment,
    val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (material.syncState) {
            SyncState.FAILED_SINGLE_LIMIT.id -> {
                MyLibraryFragment.trackFileSizeShow(fragment)
                EvernoteBanner.showFileSizeLimitBanner(fragment.mActivity, fragment, MyLibraryFragment.getBannerContainer(fragment), LibraryBannerDismissListener(fragment))
            }
            SyncState.FAILED_QUOTA.id -> {
                fragment.showQuotaLimit()
            }
            SyncState.FAILED_NET.id -> {
                if (material.hasLocalFile) {
                    // With a local file, the material goes back to UN_SYNC and the job's result
                    // goes to MyLibraryRefreshAction.
                    material.syncState = SyncState.UN_SYNC.id
                    // The state is changed before the job is built, so the job gets the updated
                    // material. The job runs on the IO scheduler and its result arrives on the
                    // main thread.
                    createObservable(RalveRixSubscriber(material, 1)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(CallbackConsumer(MyLibraryRefreshAction(fragment, material) as (Any?) -> Unit, 9), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                } else {
                    // Without a local file, the material is marked SUCCESS and the result goes to
                    // MaterialPositionCallback along with the row position.
                    material.syncState = SyncState.SUCCESS.id
                    createObservable(RalveRixSubscriber(material, 1)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(CallbackConsumer(MaterialPositionCallback(fragment, material, position) as (Any?) -> Unit, 10), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                }
            }
            else -> {
                // Any other state id starts a download of this material at this position.
                MyLibraryFragment.downloadMaterial(fragment, material, position)
            }
        }
    }
}
