/*
 * Listener told when a sync run is done or has failed.
 */
package com.obnevio.ralverix.sync

interface SyncListener{
    fun onDone()
    fun onFail()
}
