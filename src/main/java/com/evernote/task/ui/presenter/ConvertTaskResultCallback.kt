/*
 * Logs a convertTask outcome, then passes its success flag and generated rule guid list unchanged
 * to the supplied callback.
 */
package com.evernote.task.ui.presenter

import com.obnevio.task.calendar.helper.logSyncAction

private class ConvertTaskResultCallback(
    private val onResult: (Boolean, List<String>) -> Unit
) : (Pair<Boolean, ArrayList<String>>) -> Unit {

    override fun invoke(result: Pair<Boolean, ArrayList<String>>) {
        logSyncAction("convertTask result: ${result.first} generateRuleGuids: ${result.second}")
        onResult.invoke(result.first, result.second)
    }
}
