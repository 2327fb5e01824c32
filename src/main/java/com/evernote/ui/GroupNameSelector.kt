/*
 * Stateless function object that maps an experiment group to its group name.
 */
package com.evernote.ui

import com.evernote.android.experiment.ExperimentGroup

internal object GroupNameSelector : (ExperimentGroup) -> CharSequence {
    override operator fun invoke(it: ExperimentGroup): CharSequence = it.groupName
}
