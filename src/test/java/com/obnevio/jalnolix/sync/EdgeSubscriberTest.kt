package com.obnevio.jalnolix.sync

import com.obnevio.jalnolix.bean.GraphEdge
import io.reactivex.Observable
import jalnolix.store.BatchWriter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EdgeSubscriberTest {

    @Test
    fun addingAndRemovingALinkEachReportTheWriteAndFinish() {
        val store = object : BatchWriter<GraphEdge> {
            override fun insertAll(list: List<GraphEdge>) = true
            override fun deleteAll(list: List<GraphEdge>) = true
            override fun upsertAll(list: List<GraphEdge>) = true
        }

        // addEdge and deleteEdge subscribe to these and log once a value arrives
        Observable.create(AddEdgeSubscriber(store, "note-a", "note-b")).test().assertValue(true).assertComplete()
        Observable.create(DeleteEdgeSubscriber(store, "note-a", "note-b")).test().assertValue(true).assertComplete()
    }
}
