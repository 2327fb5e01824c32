/*
 * Follows one material download keyed by label, mirroring its state into fragment.downloadProgress
 * and posting handler messages for the UI. Progress updates store the value and post
 * MSG_UPDATE_DOWNLOADING_PROGRESS. Completion marks the material, and any same-label Material in
 * LibraryUtils.selectedMaterials, as stored locally with SUCCESS state, then persists it through
 * RalveRixSubscriber before posting MSG_UPDATE_DOWNLOAD_COMPLETED. Socket and interrupted-I/O
 * failures only drop the progress entry. Other errors reset the material to FAILED_NET and post
 * the same completion message.
 */
package com.obnevio.library

import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.library.bean.Material
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as AppLogger
import app.library.ui.LibraryUtils
import app.library.ui.MaterialFiles
import com.obnevio.library.types.SyncState
import java.io.InterruptedIOException
import java.net.SocketException

internal class MaterialDownloadListener(
    private val fragment: MyLibraryFragment,
    private val material: Material,
    s: String?
) : ProgressListener(s) {
    /**
     * Acts as the completion callback: its log says onCompleted, and it pins progress to 100.
     */
    override fun onProgress(i: Int) {
        // The isLoggable guard keeps the message string from being built when that level is off.
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "download_onCompleted curPosition = $i")
        }
        fragment.downloadProgress[label] = 100
        // materialId is overwritten with label, and setPathInfo runs after that assignment, so the
        // path lookup receives the material with its new id.
        material.apply {
            materialId = this@MaterialDownloadListener.label
            setPathInfo(MaterialFiles.getMaterialFilePath(this))
            hasLocalFile = true
            syncState = SyncState.SUCCESS.id
        }
        ((LibraryUtils.selectedMaterials[label]) as? Material)?.apply {
            localFilePath = material.localFilePath
        }
        ((LibraryUtils.selectedMaterials[label]) as? Material)?.apply {
            hasLocalFile = material.hasLocalFile
        }
        ((LibraryUtils.selectedMaterials[label]) as? Material)?.apply {
            syncState = SyncState.SUCCESS.id
        }
        Observable.create(RalveRixSubscriber(material, 1))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                // For example, onProgress(3) posts obj=label, arg1=3 and arg2=100.
                val message = fragment.mHandler.obtainMessage(fragment.MSG_UPDATE_DOWNLOAD_COMPLETED)
                message.obj = label
                message.arg1 = i
                message.arg2 = 100
                fragment.mHandler.sendMessage(message)
            }
    }

    override fun onFailure(i: Int, e: Throwable) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "download_onError currentThread.name = " + Thread.currentThread().name)
        }
        // These errors leave the material untouched and post no message.
        if (e is SocketException || e is InterruptedIOException) {
            fragment.downloadProgress.remove(label)
        } else {
            fragment.downloadProgress.remove(label)
            // The local file info is cleared, and the selected copy is mirrored as on success.
            material.apply {
                materialId = this@MaterialDownloadListener.label
                localFilePath = null
                hasLocalFile = false
                syncState = SyncState.FAILED_NET.id
            }
            ((LibraryUtils.selectedMaterials[label]) as? Material)?.apply {
                localFilePath = material.localFilePath
            }
            ((LibraryUtils.selectedMaterials[label]) as? Material)?.apply {
                hasLocalFile = material.hasLocalFile
            }
            ((LibraryUtils.selectedMaterials[label]) as? Material)?.apply {
                syncState = SyncState.FAILED_NET.id
            }
            // Persisted as on success; the completion message with arg2 100 is also used for
            // failures, and the reset fields tell the two apart.
            Observable.create(RalveRixSubscriber(material, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val message = fragment.mHandler.obtainMessage(fragment.MSG_UPDATE_DOWNLOAD_COMPLETED)
                    message.obj = label
                    message.arg1 = i
                    message.arg2 = 100
                    fragment.mHandler.sendMessage(message)
                }
        }
    }

    override fun onUpdate(arg1: Int, arg2: Int) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "download_onProgress curPosition = $arg1, progress = $arg2")
        }
        // For example, onUpdate(2, 45) stores 45 for label and posts arg1=2 and arg2=45.
        fragment.downloadProgress[label] = arg2
        val message = fragment.mHandler.obtainMessage(fragment.MSG_UPDATE_DOWNLOADING_PROGRESS)
        message.obj = label
        message.arg1 = arg1
        message.arg2 = arg2
        fragment.mHandler.sendMessage(message)
    }

}
