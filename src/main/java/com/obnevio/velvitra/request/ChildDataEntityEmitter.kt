/*
 * Builds one JSON request body that lists which child entity lists of a space to fetch, and emits
 * it as a single-item observable. On subscribe it turns either the stored (entityType, offset)
 * pairs or a default set into an array of objects, each with entityType, offset and
 * clientReceiveCount. It then wraps that array with the space id and the owner's update count
 * through owner.buildJsonObject. It emits one value and then completes.
 */
package com.obnevio.velvitra.request

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class ChildDataEntityEmitter(
    private val entityPairs : ArrayList<*>?,
    private val owner: SpaceListRequest,
    private val spaceId: String,
    private val spaceChildDataSize: SpaceListRequest.SpaceChildDataSize
) : ObservableOnSubscribe<JsonObject> {


    @Suppress("UNCHECKED_CAST")
    override fun subscribe(emitter: ObservableEmitter<JsonObject>) {
        val arrayData = JsonArray()

        if (entityPairs == null || entityPairs.isEmpty()) {
            // Without stored offsets, entity types 2 to 5 are requested from offset 0
            for (i in 2 until 6) {
                val obj = JsonObject()
                obj.addProperty("entityType", i)
                obj.addProperty("offset", 0)
                // In the default set every clientReceiveCount is 0, whatever counts
                // spaceChildDataSize holds.
                obj.addProperty("clientReceiveCount", 0)
                arrayData.add(obj)
            }
        } else {
            (entityPairs as ArrayList<Pair<Number, Number>>).forEach {
                val obj = JsonObject()
                obj.addProperty("entityType", it.first)
                obj.addProperty("offset", it.second)
                val type =
                    when (it.first.toInt()) {
                        2 -> {
                            spaceChildDataSize.notebooksCount
                        }
                        3 -> {
                            spaceChildDataSize.notesCount

                        }
                        4 -> {
                            spaceChildDataSize.membersCount

                        }
                        5 -> {
                            spaceChildDataSize.tombstonesCount

                        }
                        else -> {
                            0

                        }
                    }
                obj.addProperty("clientReceiveCount", type)
                arrayData.add(obj)
            }
        }
        // The update count is read from the owner at subscribe time, not when the emitter is
        // built.
        emitter.onNext(
            owner.buildJsonObject(
                Pair("spaceId", spaceId),
                Pair("updateCount", owner.getSpaceUpdateCount(spaceId)),
                Pair("entityListData", arrayData)
            )
        )
        emitter.onComplete()
    }
}
