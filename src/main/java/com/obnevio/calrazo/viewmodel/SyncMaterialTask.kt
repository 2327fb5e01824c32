/*
 * Wraps a material import in a Callable whose call hands its inputs to
 * MaterialImporter.importFile. It also passes a MaterialSyncCallback built from itself, which
 * later fills result and posts it to data.
 */
package com.obnevio.calrazo.viewmodel

import androidx.lifecycle.MutableLiveData
import app.calrazo.material.MaterialImporter
import com.obnevio.calrazo.bean.SyncToMaterialResult
import java.util.concurrent.Callable

/**
 * result and data are public because MaterialSyncCallback writes and posts them.
 */
class SyncMaterialTask(
    private val path: String,
    private val name: String,
    private val marks: ArrayList<Long?>,
    private val time: Long,
    val result: SyncToMaterialResult,
    val data: MutableLiveData<SyncToMaterialResult>
) : Callable<Unit> {
    override fun call() {
        MaterialImporter.importFile(path, name, marks, time, MaterialSyncCallback(this));
    }
}
