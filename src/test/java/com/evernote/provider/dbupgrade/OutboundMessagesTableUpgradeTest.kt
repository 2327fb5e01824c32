package com.evernote.provider.dbupgrade

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutboundMessagesTableUpgradeTest {

    @Test
    fun upgradingTo107KeepsEachMessagesEventIdAndFailType() {
        val db = SQLiteDatabase.create(null)
        OutboundMessagesTableUpgrade.createTable(db, 105)
        db.execSQL("INSERT INTO outbound_messages (id, sent_at, message_body, send_attempt_count, last_send_attempt, event_id, fail_type)" +
            " VALUES (1, 1000, 'hello', 2, 1500, 77, 3)")

        OutboundMessagesTableUpgrade.upgrade(db, 107)

        db.rawQuery("SELECT event_id, fail_type, reshare_message FROM outbound_messages WHERE id=1", null).use {
            it.moveToFirst()
            assertEquals(listOf(77, 3, 0), listOf(it.getInt(0), it.getInt(1), it.getInt(2)))
        }
    }

    @Test
    fun upgradingTo105KeepsEachMessagesFailTypeAndStartsWithNoEventId() {
        val db = SQLiteDatabase.create(null)
        OutboundMessagesTableUpgrade.createTable(db, 98)
        db.execSQL("INSERT INTO outbound_messages (id, sent_at, message_body, send_attempt_count, last_send_attempt, fail_type)" +
            " VALUES (1, 1000, 'hello', 2, 1500, 3)")

        OutboundMessagesTableUpgrade.upgrade(db, 105)

        db.rawQuery("SELECT event_id, fail_type FROM outbound_messages WHERE id=1", null).use {
            it.moveToFirst()
            assertEquals(listOf(0, 3), listOf(it.getInt(0), it.getInt(1)))
        }
    }
}
