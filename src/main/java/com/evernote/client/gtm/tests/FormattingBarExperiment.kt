package com.evernote.client.gtm.tests

import com.evernote.client.gtm.ExperimentKey
import com.evernote.client.gtm.ExperimentManager

/** The formatting bar without its scroll arrows (group B); the control keeps the arrows. */
class FormattingBarExperiment : ExperimentTest<FormattingBarExperiment.Group>(ExperimentKey.FORMATTING_BAR, Group::class.java) {

    enum class Group {
        A_CONTROL,
        B_NO_ARROWS
    }

    override fun getDefaultGroup(): Group = Group.A_CONTROL

    override fun shouldIncludeDeviceInTest(): Boolean = true

    override fun clearTestState(): Boolean = false

    companion object {
        fun isEnabled(): Boolean = ExperimentManager.getGroup(ExperimentKey.FORMATTING_BAR) == Group.B_NO_ARROWS
    }
}
