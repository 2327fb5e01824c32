/*
 * Adapts one object to two RxJava roles, a value Consumer and an ObservableOnSubscribe that
 * produces one Boolean, and the kind passed to the constructor picks the branch in each. In
 * accept, kinds 0 to 11 call target as a UnaryFunction on the value, and any other kind hands
 * target and value to ScanProcessor.handleScanItem. In subscribe, kind 0 passes the emitter to
 * ScanDetailFragment.reconnectDevice, and any other kind queries the local library table for the
 * Material in target. target must match the type each branch casts to, or the cast throws
 * ClassCastException.
 */
package com.evernote.messaging.notesoverview

import com.evernote.util.AccountUtils
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.library.bean.Material
import io.reactivex.functions.Consumer
import app.functional.UnaryFunction
import logging3.Timber as Logger
import model.ScanItem
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import processing.ScanProcessor
import com.obnevio.library.types.SyncState

class DispatchSubscriber(@JvmField val target: Any?, @JvmField val kind: Int): Consumer<Any?>,  ObservableOnSubscribe<Boolean> {
    override fun accept(value: Any?) {
        // The twelve numbered branches run identical code, so within accept kind only decides
        // between the function call and the scan branch.
        when (kind) {
            0 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            1 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            2 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            3 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            4 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            5 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            6 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            7 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            8 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            9 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            10 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }
            11 -> {
                (target as UnaryFunction<Any?, Any?>)(value)
            }

            else -> {
                ScanProcessor.handleScanItem(target as ScanProcessor,(value as ScanItem))
            }
        }
    }

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        when (kind) {
            0 -> {
                // This branch emits nothing itself; any onNext or onComplete for kind 0 has to
                // come from reconnectDevice.
                ScanDetailFragment.reconnectDevice(target as ScanDetailFragment,emitter)
            }

            else -> {
                // Emits whether the material is still marked as unsynced in the local library table.
                val material = target as Material
                try {
                    val readableDatabase = AccountUtils.accountManager().getAccount().databaseHelper.readableDatabase
                    var unsynced = false
                    val cursor = readableDatabase.rawQuery("SELECT * FROM library_data WHERE `guid` = ?", arrayOf(material.materialId))
                    if (cursor != null) {
                        // use closes the cursor even if getInt throws. A query with no rows makes
                        // moveToFirst false, so unsynced stays false, and only the first matching
                        // row is checked.
                        unsynced = cursor.use {
                            it.moveToFirst() && it.getInt(it.getColumnIndexOrThrow("sync_state")) == SyncState.UN_SYNC.id
                        }
                    }
                    emitter.onNext(unsynced)
                    emitter.onComplete()
                } catch (e: Exception) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "getSyncState catch ex = $e")
                    }
                    // A failure such as a missing sync_state column from getColumnIndexOrThrow
                    // still yields one false followed by completion, so subscribers get a value on
                    // this path too.
                    emitter.onNext(false)
                    emitter.onComplete()
                }
            }

        }
    }
}
