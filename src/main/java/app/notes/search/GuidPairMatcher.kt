/*
 * Checks that a set of guids maps, through guid pairs, to exactly one non-empty partner guid;
 * resolveGuidPairs applies it.
 */
package app.notes.search

import android.text.TextUtils
import java.util.HashMap

/**
 * 判断所有guid是否都能在guid配对中找到，且全部对应同一个guid
 * 是则返回(true, 该guid)，否则返回(false, "")
 */
object GuidPairMatcher : io.reactivex.functions.BiFunction<List<Pair<String, String>>, List<String>, Pair<Boolean, String>> {
    override fun apply(
        guidPairs: List<Pair<String, String>>,
        guids: List<String>
    ): Pair<Boolean, String> {
        // Keyed by pair.second, so guids sharing one partner collapse to one entry. Example: guids
        // [a, b] with pairs (a,S),(b,S) give {S=b} and (true, S); with (b,T) instead, the size is
        // 2 and the result is (false, "").
        val resultMap: MutableMap<String, String> = HashMap()
        var normalGuidsAllMatched = true
        for (guid in guids) {
            var guidMatched = false
            for (pair in guidPairs) {
                if (TextUtils.equals(pair.first, guid)) {
                    resultMap[pair.second] = pair.first
                    guidMatched = true
                    break
                }
            }
            if (!guidMatched) {
                normalGuidsAllMatched = false
                break
            }
        }
        // An empty guids list leaves the map empty and returns false.
        if (normalGuidsAllMatched && resultMap.size == 1 && !TextUtils.isEmpty(resultMap.keys.first())) {
            return Pair(true, resultMap.keys.first())
        }
        return Pair(false, "")
    }
}
