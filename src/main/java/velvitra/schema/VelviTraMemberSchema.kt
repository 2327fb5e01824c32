/*
 * Creates the co_space_member table, keyed by the pair of user_id and space_id, plus separate
 * indexes on each of those columns. createTable and upgrade both go through createTableForVersion:
 * createTable passes version 153 and upgrade passes the caller's version. Any version of 130 or
 * above runs the same statements, and IF NOT EXISTS turns a repeat into a no-op for objects
 * already present; a lower version throws RuntimeException.
 */
package velvitra.schema

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

/** 协作空间成员表 */
object VelviTraMemberSchema {

    internal val log: Logger = Logger.getLogger(VelviTraMemberSchema::class.java.simpleName)

    @Throws(SQLException::class)
    fun createTable(database: SQLiteDatabase) {
        createTableForVersion(database, "co_space_member",
                153)
    }

    @Throws(SQLException::class)
    private fun createTableForVersion(database: SQLiteDatabase,
                                      TABLE_CO_SPACE_MEMBER: String, schemaVersion: Int) {
        // For example, upgrade with version 140 runs the create statements again, and version 120
        // throws before touching the database.
        when {
            schemaVersion >= 130 -> {
                database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CO_SPACE_MEMBER + " "
                        + "(user_id VARCHAR,"
                        + "space_id VARCHAR,"
                        + "avatar_url VARCHAR,"
                        + "user_name VARCHAR,"
                        + "role INTEGER,"
                        + "join_time INTEGER,"
                        + "is_active BOOLEAN,"
                        + "PRIMARY KEY (user_id, space_id)"
                        + ");")
                // The index statements name co_space_member directly rather than using the
                // parameter; every caller here passes that same name.
                database.execSQL("CREATE INDEX IF NOT EXISTS " + "co_space_member" + "_user_id"
                        + " ON " + "co_space_member"
                        + " ("
                        + "user_id"
                        + ")" )
                database.execSQL("CREATE INDEX IF NOT EXISTS " + "co_space_member" + "_space_id"
                        + " ON " + "co_space_member"
                        + " ("
                        + "space_id"
                        + ")")
            }

            else -> // Sanity check the upgrade routine methods and the parameter checking in this method
                throw RuntimeException("Please write the upgrade routine for version:" + schemaVersion)
        }
    }

    @Throws(SQLException::class)
    fun upgrade(database: SQLiteDatabase, version: Int) {
        createTableForVersion(database, "co_space_member", version)
    }


}
