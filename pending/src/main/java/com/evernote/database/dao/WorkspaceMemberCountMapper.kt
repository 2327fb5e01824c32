package com.evernote.database.dao

import js.c_2

object WorkspaceMemberCountMapper :
    c_2 {

    /**
     * Either cast throws ClassCastException on the wrong type or null. A copy of EMPTY is no
     * longer EMPTY, so its isNotEmpty becomes true.
     */
    override fun apply(
        workspaceDataObject: Any?,
        memberCount: Any?,
    ): Any =
        (workspaceDataObject as WorkspaceDataObject)
            .copy(memberCount = memberCount as Int)
}
