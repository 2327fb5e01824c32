/*
 * Responds to a tap on a material's sync-state indicator according to material.syncState.
 * Size-limit and quota failures log an event and show the matching banner over the fragment's
 * frameLayout, calling trackPaywallFilesize or logPlusQuotaClick when the banner is dismissed. A
 * network failure is cleared by rewriting the state through MaterialStore. Once that write
 * completes, the material is either re-added or downloaded. Every other state just downloads.
 */
package com.obnevio.library

import android.view.View
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.library.bean.Material
import com.obnevio.library.database.MaterialStore
import com.obnevio.library.types.SyncState
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 素材同步状态相关的点击事件监听器
 */
class MaterialSyncClickListener2(
        private val adapter: LibraryListFragment.MaterialListAdapter,
        private val material: Material,
        private val position: Int
) :
        View.OnClickListener {

    override fun onClick(view: View) {
        when (material.syncState) {
            SyncState.FAILED_SINGLE_LIMIT.id -> {
                adapter.fragment.logFilesizePaywallShow()
                adapter.fragment.run {
                    EvernoteBanner.showFileSizeLimitBanner(
                            mActivity,
                            this,
                            frameLayout,
                            EvernoteBanner.OnDismissListener {
                                trackPaywallFilesize()
                            }
                    )
                }
            }
            SyncState.FAILED_QUOTA.id -> {
                adapter.fragment.logQuotaShow()
                adapter.fragment.run {
                    EvernoteBanner.showQuotaBanner(
                            mActivity,
                            this,
                            frameLayout,
                            EvernoteBanner.OnDismissListener {
                                logPlusQuotaClick()
                            }
                    )
                }
            }
            SyncState.FAILED_NET.id -> {
                // With a local file, the state is reset to UN_SYNC and the material is passed to
                // addMaterial. Without one, the state is set to SUCCESS and the file is downloaded
                // instead.
                if (material.hasLocalFile) {
                    // The object is changed in place before the write, so anything holding this
                    // material sees the new state before the store update finishes.
                    material.syncState = SyncState.UN_SYNC.id
                    // Completion is observed on the main thread because the callback calls back
                    // into the fragment.
                    MaterialStore.updateMaterial(material)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // 刷新同步状态
                                adapter.fragment.refreshAfterSync()

                                adapter.fragment.addMaterial(material)
                            }
                } else {
                    material.syncState = SyncState.SUCCESS.id
                    MaterialStore.updateMaterial(material)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                adapter.fragment.onDownloadProgress(material, position)
                            }
                }
            }
            else -> {
                // position is fixed when the listener is created and is not looked up again on
                // click.
                adapter.fragment.onDownloadProgress(material, position)
            }
        }
    }
}
