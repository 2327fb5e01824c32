/*
 * Sets a WorkspaceDataObject's member count by copying it; both untyped arguments are cast, so
 * wrong types throw.
 */
package com.evernote.database.dao

import io.reactivex.functions.BiFunction

object WorkspaceMemberCountMapper :
    BiFunction<Any?, Any?, Any?> {

    override fun apply(
        workspaceDataObject: Any?,
        memberCount: Any?,
    ): Any =
        (workspaceDataObject as WorkspaceDataObject)
            .copy(memberCount = memberCount as Int)
}
