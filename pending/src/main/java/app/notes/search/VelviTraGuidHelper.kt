/*
 * Answers space-related questions about notes and notebooks by building Observables on
 * VelviTraNoteHelper queries, with a new helper created on each call. The guid checks start from
 * queryGuidPairs. GuidPairMatcher matches those pairs, GuidExtractor reduces them to their first
 * elements before AnyGuidMatcher, and GuidPartitioner splits them. getNotebookInfo returns a
 * triple whose Int records where it came from: 1 for the note's own notebook, 0 for space info,
 * and -1 when nothing usable was found.
 */
package app.notes.search

import android.text.TextUtils
import app.notes.search.VelviTraNoteHelper
import java.util.Collections
import kotlin.s.e_2
import io.reactivex.functions.Function
import io.reactivex.Observable

object VelviTraGuidHelper {

    /**
     * 判断给定的guid是否都在协作空间的guid配对中，且全部对应同一个guid
     */
    fun resolveGuidPairs(spaceIds: List<String>?): Observable<Pair<Boolean, String>> {
        // containsSpaceGuid is the only method here that passes its own type; this one fixes it at
        // 1. If R0 returns null, the answer is (false, "").
        return VelviTraNoteHelper().queryGuidPairs(1)
            .R0(Observable.just(spaceIds), GuidPairMatcher)
            ?: Observable.just(Pair(false, ""))
    }

    /**
     * 计算给定笔记本的笔记数量
     */
    fun countNotes(noteBookId: String): Observable<Int> {
        // FirstIntMapper keeps only the first element of the pair, narrowed with Number.toInt();
        // the second element is dropped.
        return VelviTraNoteHelper().queryNoteCount(noteBookId)
            .d0(FirstIntMapper)
            .C0(r.a.q0.a.c())
            .k0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .p0(0)
    }

    /**
     * 获取笔记所属的笔记本信息，为空或出错时返回("", "", -1)
     */
    fun getNotebookInfo(guid: String?): Observable<Triple<String, String, Int>> {
        // Two lookups run in order. NotebookInfoLookup chooses between the note's notebook and
        // space info, then EmptyNotebookFallback turns any result with an empty first field into
        // ("", "", -1).
        return VelviTraNoteHelper().queryNotebookInfo(guid)
            .Q(NotebookInfoLookup(guid), false, Int.MAX_VALUE)
            .Q(EmptyNotebookFallback, false, Int.MAX_VALUE)
            .C0(r.a.q0.a.c())
            .k0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .p0(Triple("", "", -1))
    }

    /**
     * 过滤笔记/笔记本id是否属于协作空间
     */
    fun hasSpaceGuid(noteGuid: String?): Observable<Boolean> {
        // A null guid skips the query and returns a single false; otherwise e_2.x(noteGuid) is the
        // list handed to AnyGuidMatcher.
        return noteGuid?.let {
            VelviTraNoteHelper().queryGuidPairs(1)
                .d0(GuidExtractor)
                .d0(AnyGuidMatcher(1, e_2.x(noteGuid)))
                .C0(r.a.q0.a.c())
                .k0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .p0(false)
        } ?: return Observable.just(false)
    }

    /**
     * 判断给定guid中是否有属于协作空间的
     */
    fun containsSpaceGuid(guids: List<String>?, type: Int? = 1): Observable<Boolean> {
        // Same check as hasSpaceGuid, but over a caller-supplied list and type; a null list yields
        // false, and an empty list makes AnyGuidMatcher return false.
        return guids?.let {
            VelviTraNoteHelper().queryGuidPairs(type)
                .d0(GuidExtractor)
                .d0(AnyGuidMatcher(type, it))
                .C0(r.a.q0.a.c())
                .k0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .p0(false)
        } ?: Observable.just(false)
    }

    fun partitionGuids(
        identifierToGuid: Map<Int, String>
    ): Observable<Pair<Map<String, String>, Map<Int, String>>> {
        val spaceNoteMap: Map<String, String> = Collections.emptyMap()
        val normalGuidsMap: Map<Int, String> = Collections.emptyMap()
        // Serves only as the object GuidPartitioner copies; its empty maps never appear in a
        // result.
        val partitionGuidsMap = Pair(spaceNoteMap, normalGuidsMap)
        val fallbackGuidsMap = partitionGuidsMap.copy(Collections.emptyMap(), identifierToGuid)
        // GuidPartitioner builds fresh maps; fallbackGuidsMap, with every given guid as normal,
        // is what reaches p0.
        return VelviTraNoteHelper().queryGuidPairs(1)
            .d0(
                GuidPartitioner(
                    partitionGuidsMap,
                    1,
                    identifierToGuid
                )
            )
            .C0(r.a.q0.a.c())
            .k0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .p0(fallbackGuidsMap)
    }

    /**
     * Applied to the pair from queryNoteCount. A fractional first element loses its fraction, and
     * a Long beyond Int range keeps only its low 32 bits.
     */
    private object FirstIntMapper : Function<Pair<Number, Any?>, Int> {
        override fun apply(input: Pair<Number, Any?>): Int {
            return input.first.toInt()
        }
    }

    /**
     * Chooses the source by the first field of the note's notebook pair. An empty or null field
     * means there is no notebook, so space info for spaceId (which receives getNotebookInfo's
     * guid) is tagged 0; otherwise the same pair is tagged 1.
     */
    private class NotebookInfoLookup(private val spaceId: String?) : Function<Pair<String, String>, Observable<Triple<String, String, Int>>> {
        override fun apply(notebookInfo: Pair<String, String>): Observable<Triple<String, String, Int>> {
            return if (TextUtils.isEmpty(notebookInfo.first)) {
                // 没有所属笔记本guid
                VelviTraNoteHelper().querySpaceInfo(spaceId)
                    .d0(ZeroIndexTriple)
            } else {
                // 使用所属笔记本信息
                Observable.just(notebookInfo)
                    .d0(OneIndexTriple(notebookInfo))
            }
        }
    }

    /**
     * Runs after NotebookInfoLookup, so it also catches space info whose first field is empty,
     * replacing it with the same triple given to p0.
     */
    private object EmptyNotebookFallback : Function<Triple<String, String, Int>, Observable<Triple<String, String, Int>>> {
        override fun apply(input: Triple<String, String, Int>): Observable<Triple<String, String, Int>> {
            return Observable.just(
                if (TextUtils.isEmpty(input.first)) {
                    Triple("", "", -1)
                } else {
                    input
                }
            )
        }
    }
}
