/*
 * Exposes note and space lookups from VelviTraNoteDao as observables. Each subscribes on the io
 * scheduler, delivers on the main thread and replaces any error with a fixed fallback value. Every
 * call builds a new dao. getNoteSpaceInfo chains a notebook lookup with a space-of-note loader and
 * tags which one answered in the triple's int.
 */
package com.obnevio.velvitra.dbhelperwrapper

import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelper.SpaceOfNoteLoader
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.internal.operators.observable.ObservableJust
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import app.task.DelegatingSubscriber
import android.text.TextUtils
import java.util.Collections

object VelviTraNoteRepository {

    /**
     * Emits true if any given guid equals the first element of a pair listed for deleteStatus. A
     * null list gives false, and an empty list also gives false because any over nothing is false.
     */
    fun containsAnyVelviTra(velviTraGuids: List<String>?, deleteStatus:Int? = 1): Observable<Boolean> {
        return velviTraGuids?.run {
            VelviTraNoteDao().listNotesBySpaceState(deleteStatus)
                .map { pairs -> pairs.map { it.first } }
                .map { e ->
                    this.any { e.contains(it) }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
        } ?: Observable.just(false)
    }

    /**
     * Emits the first element of the role-and-space pair, or 0 on error.
     */
    fun getVelviTraState(velviTraGuid: String): Observable<Int> {
        return VelviTraNoteDao().getRoleAndSpaceId(velviTraGuid).map { it.first }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(0)
    }

    fun getVelviTraText(velviTraGuid: String): Observable<String> {
        // Emits the dao's space id string, or "" on error.
        return VelviTraNoteDao().getSpaceIdForNote(velviTraGuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem("")
    }

    fun getNoteSpaceInfo(noteGuid: String?): Observable<Triple<String, String, Int>> {
        return RxJavaPlugins.onAssembly(ObservableCreate(DelegatingSubscriber(noteGuid, VelviTraNoteDao()) as io.reactivex.ObservableOnSubscribe<Pair<String, String>>))
            .flatMap { notebookInfo: Pair<String, String> ->
                if (TextUtils.isEmpty(notebookInfo.first)) {
                    RxJavaPlugins.onAssembly(ObservableCreate(SpaceOfNoteLoader(noteGuid, VelviTraNoteDao())))
                        .map(ObservableFunctionAdapter { spaceInfo -> Triple(spaceInfo.first, spaceInfo.second, 0) })
                } else {
                    RxJavaPlugins.onAssembly(ObservableJust(notebookInfo)).map(ObservableMapAdapter {
                        Triple(notebookInfo.first, notebookInfo.second, 1)
                    })
                }
            }
            .flatMap {
                // An empty first value from either branch becomes ("", "", -1), the same triple
                // used for errors.
                if (TextUtils.isEmpty(it.first)) {
                    RxJavaPlugins.onAssembly(ObservableJust(Triple("", "", -1)))
                } else {
                    RxJavaPlugins.onAssembly(ObservableJust(it))
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Triple("", "", -1))
    }

    /**
     * Guids found as the first element of a listed pair map to that pair's second element. The
     * rest keep their index in the second map. On error, every guid stays in the second map.
     */
    fun partitionGuids(guidsMap: Map<Int, String>): Observable<Pair<Map<String, String>, Map<Int, String>>> {
        // The status is fixed at 1 for every call.
        var deleteStatus = 1
        val partitionGuidsMap: Pair<Map<String, String>, Map<Int, String>> =
                Pair(Collections.emptyMap(), Collections.emptyMap())
        val fallbackGuidsMap = partitionGuidsMap.copy(Collections.emptyMap(), guidsMap)
        return VelviTraNoteDao().listNotesBySpaceState(deleteStatus)
            .map { guidPairs ->
                val velviTraGuids = mutableMapOf<String, String>()
                val otherGuids = mutableMapOf<Int, String>()
                // Example: {0: g1, 1: g2} with pairs [(g1, s9)] gives ({g1: s9}, {1: g2}); only
                // the first matching pair counts.
                guidsMap.forEach { (index, guid) ->
                    val guidPair = guidPairs.firstOrNull { it.first == guid }
                    if (guidPair != null) {
                        velviTraGuids[guid] = guidPair.second
                    } else {
                        otherGuids[index] = guid
                    }
                }
                partitionGuidsMap.copy(velviTraGuids, otherGuids)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(fallbackGuidsMap)
    }
}
