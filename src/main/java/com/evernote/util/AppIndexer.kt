package com.evernote.util

import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.publicinterface.EvernoteLinks
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable
import com.google.firebase.appindexing.builders.Indexables
import logging2.Logger2
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Puts the accounts' notes into the device's app index (Firebase App Indexing), so that the system search
 * finds them by title and opens them by their in-app link. AppIndexingService calls indexExistingNotes on its
 * worker thread; the test preferences force or clear the index from the main thread, so those run on a
 * worker of this class.
 */
class AppIndexer private constructor() {

    private val worker: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "AppIndexer").apply { isDaemon = true }
    }

    private fun appIndex(): FirebaseAppIndex = FirebaseAppIndex.getInstance(Evernote.getAppContext())

    /** Indexes the account's active notes, the most recently updated first, in batches the index accepts. */
    fun indexExistingNotes(account: Account2) {
        val indexables = try {
            readNotes(account)
        } catch (e: IOException) {
            LOGGER.error("indexExistingNotes(): APPINDEX: database not available for account " + account.getUserId(), e)
            return
        }
        if (indexables.isEmpty()) {
            LOGGER.debug("indexExistingNotes(): APPINDEX: no notes for account " + account.getUserId())
            return
        }
        indexables.chunked(FirebaseAppIndex.MAX_INDEXABLES_PER_UPDATE).forEach { batch ->
            update(batch)
        }
    }

    /** Indexes the notes of every account now, without waiting for the service's period. */
    fun forceIndex() {
        worker.execute {
            for (account in AccountUtils.accountManager().getAccounts()) {
                indexExistingNotes(account)
            }
        }
    }

    /** Removes everything this app put into the index. */
    fun clearIndex() {
        appIndex().removeAll()
            .addOnSuccessListener { LOGGER.debug("clearIndex(): APPINDEX: index cleared") }
            .addOnFailureListener { e -> LOGGER.error("clearIndex(): APPINDEX: Error when clearing the index", e) }
    }

    @Throws(IOException::class)
    private fun readNotes(account: Account2): List<Indexable> {
        val result = ArrayList<Indexable>()
        val db = account.getDatabase().readableDatabase
        db.rawQuery(
            "SELECT guid, title FROM notes WHERE is_active=? ORDER BY updated DESC LIMIT ?",
            arrayOf("1", MAX_INDEXED_NOTES.toString())
        ).use { cursor ->
            while (cursor.moveToNext()) {
                val guid = cursor.getString(0) ?: continue
                val title = cursor.getString(1)
                if (title.isNullOrBlank()) {
                    continue
                }
                val url = EvernoteLinks.buildNoteViewUriForAccount(account, guid, "").toString()
                result.add(
                    Indexables.noteDigitalDocumentBuilder()
                        .setName(title)
                        .setUrl(url)
                        .build()
                )
            }
        }
        return result
    }

    private fun update(batch: List<Indexable>) {
        appIndex().update(*batch.toTypedArray())
            .addOnSuccessListener {
                LOGGER.debug("update(): APPINDEX: Successfully indexed " + batch.size + " notes, first url: " + batch[0].url)
            }
            .addOnFailureListener { e ->
                LOGGER.error("update(): APPINDEX: Error when indexing " + batch.size + " notes, first url: " + batch[0].url, e)
            }
    }

    companion object {
        /** The most notes put into the index per account: the recently updated ones. */
        private const val MAX_INDEXED_NOTES = 5000

        @JvmField
        val LOGGER: Logger2 = Logger2.forClass(AppIndexer::class.java)

        @Volatile
        private var instance: AppIndexer? = null

        @JvmStatic
        fun getInstance(): AppIndexer =
            instance ?: synchronized(this) { instance ?: AppIndexer().also { instance = it } }
    }
}
