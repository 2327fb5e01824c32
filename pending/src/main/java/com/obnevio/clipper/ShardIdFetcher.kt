/*
 * Emits the shard id for a note guid as a one-value observable. It first checks the local
 * ShardIdStore, then asks the sync client, and finally falls back to the account's own shardId. A
 * non-empty result is emitted and the stream completed, while an empty or null result ends in
 * onError.
 */
package com.obnevio.clipper

import com.evernote.client.Account2
import com.evernote.thrift.entity.EntityType
import com.evernote.thrift.entity.ShardIdQuery
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import note.sync.shard.local.ShardIdStore

class ShardIdFetcher<T>(private val guid: String, private val account: Account2) : ObservableOnSubscribe<String> {

    override fun subscribe(it: ObservableEmitter<String>) {
        (ShardIdStore().queryShardId(guid) ?: run {
            ShardIdQuery().let { fetchNote ->
                fetchNote.setGuid(guid)
                fetchNote.setType(EntityType.NOTE)
                // After this call the shard id is read back from the same query object.
                account.syncClient().fetchShardId(fetchNote, guid)
                fetchNote.getShardId() ?: let {
                    val userInfo = account.info()
                    userInfo.shardId
                }
            }
        })?.run {
            // An empty string is treated as a failure, just like null.
            if (isNotEmpty()) {
                it.onNext(this)
                it.onComplete()
            } else {
                it.onError(Exception("could not fetch shard id for not $guid"))
            }
        } ?: kotlin.run {
            it.onError(Exception("could not fetch shard id for not $guid"))
        }
    }
}
