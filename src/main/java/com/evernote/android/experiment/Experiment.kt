package com.evernote.android.experiment

/**
 * An A/B test: its name (the key its group is stored under in the remote config and the override
 * preferences), the group the user is allocated to, and the group used when none is known.
 */
interface Experiment<T : ExperimentGroup> {
    val name: String

    val group: T

    val defaultGroup: ExperimentGroup
}
