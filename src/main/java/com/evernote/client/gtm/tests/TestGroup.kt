package com.evernote.client.gtm.tests

import com.evernote.android.experiment.ExperimentGroup

/**
 * The groups of [BlueSaveTextExperiment]: the control, or the blue save text. Each constant carries
 * the group name the remote configuration uses.
 */
enum class TestGroup(override val groupName: String) : ExperimentGroup {
    A_CONTROL("A_Control"),
    B_BLUE_SAVE_TEXT("B_Blue_Save_Text")
}
