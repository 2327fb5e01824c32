/*
 * First step of a per-space refresh chain. When the notes-meta request succeeds through cancel, it
 * starts the member fetch for the same proto. That fetch is wrapped in a MemberRequestCallback
 * holding the original callback, so the callback is handed down the chain instead of being told of
 * success here.
 */
package com.obnevio.velvitra.request

import android.util.Log
import app.errors.RetryHandler
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.error.ApiErrors

/**
 * 获取笔记本信息回调
 */
class NotesMetaCallback(val owner: VelviTraMemberRequestManager,
                        private val proto: SpaceProto,
                        private val callback: RetryHandler?): RetryHandler {
    override fun cancel() {
        val TAG = owner.loggerTag
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "requestNotesMetaForAllData --- success ${proto.guid}")
        }

        //需要重新获取成员信息
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "requestMemberForAllData --- ${proto.guid}")
        }
        // The member count from proto is passed with the guid, and the next step's result arrives
        // at MemberRequestCallback.
        owner.fetchNotesMeta(proto.guid, proto.membersUpdateCount, callback = MemberRequestCallback(owner, proto, callback))
    }

    override fun onError(error: ApiErrors.ApiError) {
        val TAG = owner.loggerTag
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "requestNotesMetaForAllData --- failed ${proto.guid}")
        }
        callback?.onError(error)
    }
}
