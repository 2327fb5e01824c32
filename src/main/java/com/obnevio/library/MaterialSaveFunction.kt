/*
 * Saves one material to the local database: it logs the material, runs a MaterialSaver-backed
 * Observable on the IO scheduler, and delivers the result on the main thread to UploadResultAction
 * with the callback, or errors to SuggestErrorLogFunction.
 */
package com.obnevio.library

import android.util.Log

import com.obnevio.library.bean.Material
import com.obnevio.library.database.MaterialSaver

import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import logging3.Timber as Logger

internal class MaterialSaveFunction(
    private val jobs: CompositeDisposable,
    private val manager: MaterialLibraryManager,
    private val callback: LibraryAddCallback
) : (Material) -> Unit {
    override fun invoke(material: Material) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "add to local db material = $material")
        }
        Observable.create(MaterialSaver(material)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                UploadResultAction(callback, material), SuggestErrorLogFunction
            ).apply {
                // Registering the subscription lets whoever owns jobs cancel an unfinished save by
                // disposing the composite.
                jobs.add(this)
            }
    }
}
