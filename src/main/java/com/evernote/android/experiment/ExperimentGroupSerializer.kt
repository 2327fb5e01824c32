/*
 * Persists an experiment group in shared preferences by its group name, and restores it by
 * matching that name against the experiment's groups list.
 */
package com.evernote.android.experiment

import android.content.SharedPreferences
import androidx.core.content.edit
import app.ext.PrefAccessor

internal class ExperimentGroupSerializer<T : ExperimentGroup>(private val experiment: BaseExperiment<T>) : PrefAccessor<T?> {
    override fun read(prefs: SharedPreferences, key: String): T? {
        val groupName = prefs.getString(key, null)
        var result: T? = null
        if (groupName != null) {
            // A stored name that matches none of the current groups reads back as null, the same
            // as no override. When names repeat, the first match wins.
            for (group in experiment.groups) {
                if (group.groupName == groupName) {
                    result = group
                    break
                }
            }
        }
        return result
    }

    override fun write(prefs: SharedPreferences, key: String, value: T?) {
        val group = value as ExperimentGroup?
        prefs.edit {
            if (group != null) {
                putString(key, group.groupName)
            } else {
                remove(key)
            }
        }
    }
}
