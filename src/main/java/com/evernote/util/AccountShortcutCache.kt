/*
 * Keeps, per account, a set of shortcut keys read from the notes provider. It is filled on the
 * first refresh, and again only when a refresh is forced or after clear. All methods share one
 * lock, but the getters return the live map and its key view, not copies.
 */
package com.evernote.util

import com.evernote.android.room.types.ItemType
import com.evernote.client.Account2
import com.evernote.publicinterface.ProviderContract

class AccountShortcutCache(private var account: Account2): ShortcutUtil() {
    /**
     * A refresh assigns a new map, so a map taken earlier from getShortcuts keeps its old entries,
     * while clear empties the current map in place.
     */
    private var shortcutMap: MutableMap<String, Boolean> = hashMapOf()
    private var loaded: Boolean = false
    private val lock = Any()

    override fun refresh(force: Boolean) {
        synchronized(lock) {
            if (loaded && !force) {
                return
            }

            shortcutMap = hashMapOf()
            val cursor = account.notesProvider.query(
                    ProviderContract.Shortcuts.CONTENT_URI,
                    null, null, null, null
            )

            cursor?.use {
                if (cursor.moveToFirst()) {
                    do {
                        // The query passes a null projection, so columns are read by position: 0
                        // type, 1 guid, 2 name. Rows whose type is not recognised are skipped.
                        val itemType = ItemType.fromValue(cursor.getString(0))
                        val guid = cursor.getString(1)
                        val name = cursor.getString(2)

                        if (itemType != null) {
                            var key: String
                            if (name == null || name.isBlank()) {
                                key = "${itemType.value}_$guid"
                            } else {
                                // Only notebooks with a non-blank name are keyed by name. For
                                // example, a notebook named Work gives the type value followed by
                                // _Work. Every other row uses the guid, and duplicate keys
                                // collapse into one entry.
                                key = if (itemType == ItemType.NOTEBOOK) {
                                    "${itemType.value}_$name"
                                } else {
                                    "${itemType.value}_$guid"
                                }
                            }
                            shortcutMap[key] = true
                        }
                    } while (cursor.moveToNext())
                }
            }

            // This is set even for a null or empty cursor, so later non-forced refreshes stop
            // querying.
            loaded = true
        }
    }

    override fun getShortcuts(): MutableMap<String, Boolean> {
        synchronized(lock) {
            return shortcutMap
        }
    }

    override fun getShortcutKeys(): Set<String> {
        synchronized(lock) {
            return shortcutMap.keys
        }
    }

    override fun clear() {
        synchronized(lock) {
            shortcutMap.clear()
            loaded = false
        }
    }
}
