package app.notes.search

import app.notes.search.VelviTraNoteHelper
import app.notes.velvitra.data.ItemBuilder
import app.notes.velvitra.data.MediaProcessor
import app.notes.velvitra.model.SearchItem
import kotlin.s.e_2
import r.a.k0.j_2
import r.a.u_2

/**
 * Notebooks are added before notes, so the combined list always lists notebooks first.
 */
fun searchAll(spaceId: String?, locale: String?): u_2<List<SearchItem>> {
    // The same list is filled by the combiner and is also handed to p0 below.
    val searchInfo = ArrayList<SearchItem>()
    return u_2.Q0(
        ItemBuilder().searchNotebooks(spaceId, locale),
        VelviTraNoteHelper().searchNotes(spaceId, locale)
    ) { notebooks: List<SearchItem>, notes: List<SearchItem> ->
        searchInfo.addAll(notebooks)
        searchInfo.addAll(notes)
        searchInfo
    }
        .C0(r.a.q0.a.c())
        .k0(r.a.h0.b.a.b())
        .p0(searchInfo)
}

private object SpaceNoteLookup : j_2<String, u_2<Boolean>> {
    override fun apply(spaceId: String): u_2<Boolean> {
        return MediaProcessor().checkSpace(spaceId)
    }
}

/**
 * Each id is checked through SpaceNoteLookup; a null list gives false without any lookup.
 */
fun hasNotesInSpaces(spaceIds: List<String>?): u_2<Boolean> {
    return if (spaceIds != null) {
        u_2.W(e_2.n(spaceIds))
            .Q(SpaceNoteLookup, false, Int.MAX_VALUE)
            .w(true)
            .C0(r.a.q0.a.c())
            .k0(r.a.h0.b.a.b())
            .p0(false)
    } else {
        u_2.b0(false)
    }
}
