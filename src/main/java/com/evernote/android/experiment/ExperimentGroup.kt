package com.evernote.android.experiment

/**
 * One group of an experiment: the name the remote config and the override preferences store it by
 * (the experiments' enums give each constant its own groupName).
 */
interface ExperimentGroup {
    val groupName: String
}
