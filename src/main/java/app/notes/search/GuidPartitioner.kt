/*
 * Splits caller identifiers into guids found among note-and-space pairs and those that are not,
 * for VelviTraGuidHelper.partitionGuids.
 */
package app.notes.search

import android.text.TextUtils
import java.util.HashMap
import io.reactivex.functions.Function

class GuidPartitioner(
    private val partitionResult: Pair<Map<String, String>, Map<Int, String>>,
    private val type: Int?,
    private val partitionGuidsMap: Map<Int, String>
) : Function<List<Pair<String, String>>, Pair<Map<String, String>, Map<Int, String>>> {

    override fun apply(noteAndSpaceGuids: List<Pair<String, String>>): Pair<Map<String, String>, Map<Int, String>> {
        val matchResult = HashMap<String, String>()
        val normalGuidsMap = HashMap<Int, String>()
        val collector = EntryCollector(normalGuidsMap)
        for (entry in partitionGuidsMap.entries) {
            // Only the first pair whose first element equals the guid counts; example {1=a, 2=b}
            // with pairs [(a,S)] gives ({a=S}, {2=b}).
            val pair = noteAndSpaceGuids.find { TextUtils.equals(entry.value, it.first) }
            if (pair != null) {
                // 协作笔记和笔记本
                matchResult[pair.first] = pair.second
            } else {
                // 协作笔记和笔记本guid不匹配，应该是普通的id
                collector(entry)
            }
        }
        // Both maps are new on each call, so the template's maps are never returned; two
        // identifiers with the same matched guid leave one entry in the first map.
        return partitionResult.copy(matchResult, normalGuidsMap)
    }
}
