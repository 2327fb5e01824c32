/*
 * Splits guidsMap into two maps against a list of pairs matched on their first value. Entries that
 * match contribute that pair to the first map, and entries that don't are kept in the second map
 * under their Int key.
 */
package com.obnevio.velvitra.dbhelperwrapper

import android.text.TextUtils

internal class NoteSpaceGuidMapper(private val guidsMap:Map<Int,String>,private val partitionGuidsMap:Pair<Map<String,String>,Map<Int,String>>) : (List<Pair<String,String>>) -> Pair<Map<String,String>,Map<Int,String>> {
    override fun invoke(noteAndSpaceGuids: List<Pair<String, String>>): Pair<Map<String, String>, Map<Int, String>> {
        val validResult= hashMapOf<String,String>()
        val normalGuidsMap= hashMapOf<Int,String>()
        val putNormalGuid: (Map.Entry<Int, String>) -> Unit = { entry -> normalGuidsMap[entry.key] = entry.value }
        // For example, guidsMap {1:"a", 2:"b"} with pairs [("a","n1")] gives first {"a":"n1"} and
        // second {2:"b"}; only the first matching pair counts.
        guidsMap.entries.forEach { spaceEntry->
            //查看是否能够找到space guid对应的notes
            val noteGuid=   noteAndSpaceGuids.firstOrNull { TextUtils.equals(spaceEntry.value, it.first) }
            noteGuid?.let {
                    noteAndSpaceGuid->
                validResult[noteAndSpaceGuid.first] = noteAndSpaceGuid.second
            } ?: putNormalGuid(spaceEntry)
        }
        // Both halves are replaced, so partitionGuidsMap's own contents never reach the result.
        return partitionGuidsMap.copy(
            first = validResult,
            second = normalGuidsMap,
        )
    }
}
