/*
 * Mutable notebook holder whose name, guid and notes start empty, with lock status 0.
 */
package com.obnevio.everhub.bean

import androidx.annotation.Keep

@Keep
class EverHubNotebook {
    var notebookGuid = ""
    var notebookName = ""
    var notes: List<EverHubNote> = ArrayList()
    var lockStatus: Int = 0
}
