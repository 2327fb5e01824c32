/*
 * Creates the calendar event schema in SQLite and migrates it across versions. The schema has
 * three tables: events, attendees, and a table linking events to attendees. createTable and
 * upgrade both run the three CREATE TABLE IF NOT EXISTS helpers in the same order: event,
 * attendee, link. upgrade then applies one change chosen by oldVersion. Each helper catches and
 * logs its own failure, so one failed table does not stop the next, and nothing is rethrown to the
 * caller.
 */
package com.evernote.provider.dbupgrade

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import logging3.Timber as Logger

class EventTableUpgrade {
    companion object {
        /**
         * Prefixes every error message from this class; the trailing space separates it from the
         * exception message.
         */
        private const val TAG = "EventTableUpgrade "

        /**
         * Creates the link table with event_share_id and attendee_id both required; it declares no
         * primary key, so the same pair can be stored more than once.
         */
        private fun createAttendeeEventTableIfNotExist(db: SQLiteDatabase) {
            try {
                val createEventAttendeeTableSql = "CREATE TABLE IF NOT EXISTS event_relation_attendee_table (" +
                        "event_share_id VARCHAR (36) NOT NULL," +
                        "attendee_id VARCHAR (36) NOT NULL," +
                        "attendee_right VARCHAR (36)" +
                        ")"
                db.execSQL(createEventAttendeeTableSql)
            } catch (e: Throwable) {
                // Logs only when the logger reports error level as enabled; no throwable is
                // passed, so only the message is recorded.
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "$TAG${e.message}")
                }
            }
        }

        /**
         * Creates the attendee table keyed by attendee_id, so there is one row per attendee id;
         * the other fields may be null.
         */
        private fun createAttendeeTableIfNotExist(db: SQLiteDatabase) {
            try {
                val createEventAttendeeTableSql = "CREATE TABLE IF NOT EXISTS event_attendee_table (" +
                        "attendee_name VARCHAR (36)," +
                        "attendee_email VARCHAR (36)," +
                        "attendee_id VARCHAR (36) NOT NULL PRIMARY KEY," +
                        "attendee_avatar VARCHAR (36)" +
                        ")"
                db.execSQL(createEventAttendeeTableSql)
            } catch (e: Throwable) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "$TAG${e.message}")
                }
            }
        }

        /**
         * Creates the event table keyed by guid; every other NOT NULL column has a default, so an
         * insert may supply only guid.
         */
        private fun createEventTableIfNotExist(db: SQLiteDatabase) {
            try {
                // Time defaults are epoch seconds times 1000, so 1000 s becomes 1000000 ms.
                // The end default is one hour later, which is 3600000 ms after the start default.
                val createEventTableSql = "CREATE TABLE IF NOT EXISTS event_schedule_table (" +
                        "guid VARCHAR (36) NOT NULL PRIMARY KEY," +
                        "title VARCHAR (36)," +
                        "description VARCHAR (255)," +
                        "time_zone VARCHAR (36)," +
                        "ex_rule VARCHAR (36)," +
                        "ex_date VARCHAR (255)," +
                        "rdate VARCHAR (255)," +
                        "rrule VARCHAR (36)," +
                        "organizer VARCHAR (36)," +
                        "organizer_id VARCHAR (36)," +
                        "event_uid VARCHAR (36) ," +
                        "share_id VARCHAR (36) ," +
                        "recurrence_id VARCHAR (36) ," +
                        "all_day INTEGER DEFAULT (0)," +
                        "client_update_time INTEGER NOT NULL DEFAULT (0)," +
                        "create_time INTEGER NOT NULL DEFAULT (strftime('%s', 'now')*1000)," +
                        "event_start_time INTEGER NOT NULL DEFAULT(strftime('%s', 'now')*1000)," +
                        "event_end_time INTEGER NOT NULL DEFAULT(strftime('%s', 'now','+1 hours')*1000)," +
                        "repeat_Extra VARCHAR (36) ," +
                        "repeat_style INTEGER DEFAULT (0) ," +
                        "calendar_id VARCHAR (36) ," +
                        "calendar_name VARCHAR (36) ," +
                        "active INTEGER NOT NULL DEFAULT (0) ," +
                        "dirty INTEGER NOT NULL DEFAULT (0) ," +
                        "sync_time INTEGER NOT NULL DEFAULT (0) ," +
                        "reminder_time INTEGER DEFAULT (0) ," +
                        "reminder_type INTEGER (0) ," +
                        "relate_note_guid VARCHAR (36) " +
                        ")"
                db.execSQL(createEventTableSql)
            } catch (e: Throwable) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "$TAG${e.message}")
                }
            }
        }

        /**
         * 创建日历相关表
         */
        @JvmStatic
        fun createTable(db: SQLiteDatabase) {
            // Runs event, attendee and link creation in that order; each helper already catches
            // its own error, so this handler only sees what escapes them.
            try {
                createEventTableIfNotExist(db)
                createAttendeeTableIfNotExist(db)
                createAttendeeEventTableIfNotExist(db)
            } catch (e: Throwable) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, e, "$TAG${e.message}")
                }
            }
        }

        /**
         * 建表
         */
        @JvmStatic
        fun upgrade(db: SQLiteDatabase, oldVersion: Int) {
            // The three creations run before the version branch for every oldVersion, so the
            // current tables exist whichever branch follows.
            try {
                createEventTableIfNotExist(db)
                createAttendeeTableIfNotExist(db)
                createAttendeeEventTableIfNotExist(db)
                // Only one branch runs, tested from the highest version down: oldVersion 155 adds
                // relate_note_guid, 150 adds dirty, 145 drops the three old tables, and 144 or
                // less gets only the creations above.
                if (oldVersion >= 153) {//153 新增字段关联记事
                    val perfectAttendeeEvent =
                            "ALTER TABLE event_schedule_table ADD COLUMN relate_note_guid VARCHAR (36);"
                    db.execSQL(perfectAttendeeEvent)
                } else if (oldVersion >= 148) {//148 新增字段Dirty
                    val perfectAttendeeEvent =
                            "ALTER TABLE event_schedule_table ADD COLUMN dirty INTEGER NOT NULL DEFAULT (0);"
                    db.execSQL(perfectAttendeeEvent)
                } else if (oldVersion > 144) {
                    // Each DROP TABLE lacks IF EXISTS, so a missing table throws here, the
                    // remaining drops in this branch are skipped, and the throwable is logged
                    // below.
                    db.execSQL("DROP TABLE event_table")
                    db.execSQL("DROP TABLE event_rule_table")
                    db.execSQL("DROP TABLE event_operation_table")
                    return
                }


            } catch (e: Throwable) {
                // Logs with the throwable attached, unlike the helpers, and does not rethrow.
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, e, "$TAG${e.message}")
                }
            }

        }
    }
}
