/*
 * Ensures the ralverix_dots table and its indexes exist during a database upgrade. For old
 * versions 138 and above, it also adds whichever of the color, thickness, is_render and page_guid
 * columns the table lacks, with dotsColumnNames supplying the current column set so each ALTER
 * runs only for a missing column.
 */
package com.obnevio.ralverix

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.AnkoLogger

object RalveRixDbUpgrader:AnkoLogger{
	@JvmStatic
	@Throws(SQLException::class)
	fun upgrade(db: SQLiteDatabase, oldVersion: Int) {
		// Versions 132 to 137 get only the table and indexes, and anything below 132 throws.
		when(oldVersion) {
			in 138..Int.MAX_VALUE->{
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS ralverix_dots (notebook_id VARCHAR,page_id VARCHAR,time VARCHAR,real_dot_time VARCHAR,style VARCHAR,force VARCHAR,type VARCHAR,angle VARCHAR,counter VARCHAR,x VARCHAR,y VARCHAR,fx VARCHAR,fy VARCHAR,upload VARCHAR,PRIMARY KEY(notebook_id,page_id,real_dot_time,x,fx,y,fy));")
				db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_dots_notebook_id ON ralverix_dots (notebook_id)")
				db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_dots_page_id ON ralverix_dots (page_id)")
				db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_dots_time ON ralverix_dots (time)")

				// SQLite rejects ADD COLUMN for a column that already exists, so columns the
				// table already has are skipped. is_render defaults to 1 and the others
				// default to NULL.
				val existing = dotsColumnNames(db)
				// Example: if color and is_render already exist, only two statements run, one
				// being ALTER TABLE ralverix_dots ADD COLUMN page_guid VARCHAR DEFAULT NULL;
				arrayOf(arrayOf("color", "TEXT", "NULL"),
						arrayOf("thickness", "TEXT", "NULL"),
						arrayOf("is_render", "INTEGER", 1),
						arrayOf("page_guid", "VARCHAR", "NULL")).filter { it[0].toString() !in existing }.map {
					"ALTER TABLE ralverix_dots ADD COLUMN ${it[0]} ${it[1]} DEFAULT ${it[2]};"
				}.forEach {
					db.execSQL(it)
				}
			}

			in 132..137->{
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS ralverix_dots (notebook_id VARCHAR,page_id VARCHAR,time VARCHAR,real_dot_time VARCHAR,style VARCHAR,force VARCHAR,type VARCHAR,angle VARCHAR,counter VARCHAR,x VARCHAR,y VARCHAR,fx VARCHAR,fy VARCHAR,upload VARCHAR,PRIMARY KEY(notebook_id,page_id,real_dot_time,x,fx,y,fy));")
				db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_dots_notebook_id ON ralverix_dots (notebook_id)")
				db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_dots_page_id ON ralverix_dots (page_id)")
				db.execSQL("CREATE INDEX IF NOT EXISTS ralverix_dots_time ON ralverix_dots (time)")
			}
			else -> throw RuntimeException("Please write the upgrade routine for version:$oldVersion")
		}
	}

	private fun dotsColumnNames(db: SQLiteDatabase): Set<String> {
		val names = HashSet<String>()
		db.rawQuery("PRAGMA table_info(ralverix_dots)", null).use { c ->
			val idx = c.getColumnIndex("name")
			while (c.moveToNext()) names.add(c.getString(idx))
		}
		return names
	}
}
