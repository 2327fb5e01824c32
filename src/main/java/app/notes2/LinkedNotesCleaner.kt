package app.notes2

import io.reactivex.functions.Action as ActionRunnable
import android.database.sqlite.SQLiteDatabase
import com.evernote.provider.NoteQueryHelper.SelectionHelper
import query.Converter
import query.QueryResult

/**
 * Run a single clean-up pass on the linked notes table,
 * removing notes which reference a personal notebook.
 */
class LinkedNotesCleaner(
    private val db: SQLiteDatabase,
    private val user: SelectionHelper
) : ActionRunnable {


    override fun run() {
        db.beginTransaction()
        try {
            // Identify the linked notes which are also stored in a personal notebook.
            val guids = db.rawQuery("""SELECT A.guid FROM notes A
WHERE A.guid IN (
    SELECT B.guid FROM linked_notes B
    WHERE A.guid = B.guid
    AND A.notebook_guid = B.linked_notebook_guid
)
AND A.notebook_guid IN (
    SELECT C.guid FROM notebooks C
);""", emptyArray()).use {
                // use closes the cursor even when reading throws.
                QueryResult.of(it).toList(Converter.STRING)
            }

            // An empty list would produce an invalid IN () clause, so the delete is skipped.
            if (guids.isNotEmpty()) {
                // Quotes are doubled so every guid stays a single SQL literal.
                val joins = guids.joinToString(", ") { "'${it.replace("'", "''")}'" }

                db.delete("linked_notes", "guid IN ($joins)", emptyArray())
            }

            // Mark the transaction as successful so the deletion is committed.
            db.setTransactionSuccessful()
        } finally {
            // Runs on every path. Unless setTransactionSuccessful was reached, the query and the
            // delete are rolled back.
            db.endTransaction()
        }
    }

}
