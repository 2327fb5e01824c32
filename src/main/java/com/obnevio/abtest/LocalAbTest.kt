/*
 * Picks an A/B group locally from weights stored as JSON in ConfigManager under the test id. The
 * group is drawn at random, in proportion to its Gson-parsed weight.
 */
package com.obnevio.abtest

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.config2.ConfigManager
import logging3.Timber as Logger
import java.lang.reflect.Type
import kotlin.random.Random

object LocalAbTest {
    private val gson = Gson()
    private val weightType: Type = object : TypeToken<Map<String, WeightInfo>>() {}.type

    @JvmStatic
    fun selectGroup(testId:String):String{
        // Only "nux_abtest" has a built-in fallback, with groups A and B at 0.5 each.
        val defaultVal = if (testId == "nux_abtest") {
            """
{
    "A": {
        "weight": 0.5
    },
    "B": {
        "weight": 0.5
    }
}
        """.trimIndent()
        } else {
            ""
        }
        val abtestJson = ConfigManager.getInstance().getValue(testId, defaultVal)
        val weightConfigMap: Map<String, WeightInfo> = gson.fromJson<Map<String, WeightInfo>>(abtestJson, weightType)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "local abtest $testId :$weightConfigMap")
        }

        // Weighted random pick: subtract weights until the random value drops below zero
        var random = Random.Default.nextDouble()
        val weightConfigList = weightConfigMap.entries.sortedWith(Comparator { first, second -> compareValues(first.value.weight, second.value.weight) }).toList()
        for (entry in weightConfigList) {
            val weight = entry.value.weight
            // Example: with A 0.5 and B 0.5, a draw of 0.7 leaves 0.2 after A and -0.3 after B, so
            // B is chosen.
            random -= weight
            if (random < 0) {
                return entry.key
            }
        }
        // This is reached when the weights sum to no more than the draw; it returns the heaviest
        // group.
        return weightConfigList.last().key
    }


}
