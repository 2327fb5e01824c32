/*
 * Emits a note's shard id or deletes a database row by key, depending on which constructor built
 * the instance. With an Account2 it tries three sources in turn, then either emits the id once and
 * completes or emits an error. With a ModelDbHelper it hands the guid and the emitter to
 * ModelDbHelper.deleteRowByKey, which decides what is emitted.
 */
package com.obnevio.clipper

import com.evernote.client.Account2
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.velvitra.dbhelper.ModelDbHelper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import messaging.AttachmentType
import messagestore.MessageAttachment

class ShardIdSubscriber : ObservableOnSubscribe<Any?> {
    /**
     * Holds either a ModelDbHelper or an Account2, and subscribe branches on its runtime type.
     */
    val source: Any
    val guid: String

    constructor(helper: ModelDbHelper<*>, guid: String) {
        source = helper
        this.guid = guid
    }

    constructor(guid: String, account: Account2) {
        this.guid = guid
        source = account
    }

    override fun subscribe(emitter: ObservableEmitter<Any?>) {
        when (source) {
            is Account2 -> {
                val guid: String = this.guid
                val account = this.source as Account2

                // Lookup order is the local VelviTra table first, then attachment info loaded for
                // the note, then the account's own shard id.
                var shardId: String? = VelviTraDbHelper().findShardIdByNoteGuid(guid)

                if (null == shardId) {
                    MessageAttachment().run {
                        this.guid = guid
                        type = AttachmentType.NOTE
                        account.messageUtil.populateAttachment(this, guid)
                        shardId = this.shardId
                        // When the attachment has no shard id, the account's own shard id is used.
                        shardId ?: let {
                            shardId = account.accountInfo.shardId
                        }
                    }
                }

                // An empty string fails the same way as null, so onError is emitted instead of an
                // empty value.
                if (shardId?.isNotEmpty() == true) {
                    emitter.onNext(shardId)
                    emitter.onComplete()
                } else {
                    emitter.onError(Exception("could not fetch shard id for not $guid"))
                }
            }

            else -> {
                ModelDbHelper.deleteRowByKey(source as ModelDbHelper<*>, guid, emitter)
            }
        }
    }
}
