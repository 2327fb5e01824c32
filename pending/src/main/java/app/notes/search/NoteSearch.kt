/*
 * Builds search results and space checks as Observables. searchAll zips the notebook search from
 * ItemBuilder with the note search from VelviTraNoteHelper into one list. hasNotesInSpaces hands
 * each id from e_2.n(spaceIds) to SpaceNoteLookup, which asks MediaProcessor about that space.
 */
package app.notes.search

import app.notes.search.VelviTraNoteHelper
import app.notes.velvitra.data.ItemBuilder
import app.notes.velvitra.data.MediaProcessor
import app.notes.velvitra.model.SearchItem
import kotlin.s.e_2
import io.reactivex.functions.Function
import io.reactivex.Observable

fun searchAll(spaceId: String?, locale: String?): Observable<List<SearchItem>> {
    // One list instance is shared: the zip lambda appends into it and returns it, and the same
    // instance is the value given to p0.
    val searchInfo = ArrayList<SearchItem>()
    return Observable.zip(
        ItemBuilder().searchNotebooks(spaceId, locale),
        VelviTraNoteHelper().searchNotes(spaceId, locale)
    ) { notebooks: List<SearchItem>, notes: List<SearchItem> ->
        searchInfo.addAll(notebooks)
        // Notes are appended after notebooks, so notebook hits come first in the combined list.
        searchInfo.addAll(notes)
        searchInfo
    }
        .C0(r.a.q0.a.c())
        .k0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .p0(searchInfo)
}

private object SpaceNoteLookup : Function<String, Observable<Boolean>> {
    override fun apply(spaceId: String): Observable<Boolean> {
        return MediaProcessor().checkSpace(spaceId)
    }
}

fun hasNotesInSpaces(spaceIds: List<String>?): Observable<Boolean> {
    return if (spaceIds != null) {
        Observable.fromIterable(e_2.n(spaceIds))
            .Q(SpaceNoteLookup, false, Int.MAX_VALUE)
            .w(true)
            .C0(r.a.q0.a.c())
            .k0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .p0(false)
    } else {
        // A null id list returns a single false without any lookup.
        Observable.just(false)
    }
}
