/*
 * Passes observed protected resources to the command dispatcher; a null array is logged and
 * skipped, and nothing is set while the dispatcher is null.
 */
package com.obnevio.peltelio.note

import app.lanlevel.MediaHelper
import org.json.JSONArray

internal class ProtectedResourcesObserver(private val fragment: AIMediaNoteFragment) :
    (JSONArray?) -> Unit {
    override fun invoke(protectedResources: JSONArray?) {
        if (protectedResources == null) {
            MediaHelper.logInfo("observe protected resources data is null, skip set")
            return
        }
        fragment.commandDispatcher?.setProtectedResources(protectedResources)
    }
}
