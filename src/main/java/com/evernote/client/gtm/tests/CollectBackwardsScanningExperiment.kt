package com.evernote.client.gtm.tests

import app.collect.availability.ScanExperiment
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.client.gtm.ExperimentKey

/**
 * Whether Collect, when it starts, also scans the newest images of the device (CollectImagesJob),
 * or only the ones taken from then on.
 */
class CollectBackwardsScanningExperiment : ExperimentTest<CollectBackwardsScanningExperiment.Group>(
    ExperimentKey.COLLECT_BACKWARDS_SCANNING_EXPERIMENT, Group::class.java) {

    enum class Group(val group: ScanExperiment) : ExperimentGroup {
        A_CONTROL(ScanExperiment.A_CONTROL),
        B_BACKWARDS_SCAN(ScanExperiment.B_BACKWARDS_SCAN);

        override val groupName: String get() = group.groupName
    }

    override fun getDefaultGroup(): Group = Group.A_CONTROL

    override fun shouldIncludeDeviceInTest(): Boolean = true

    override fun clearTestState(): Boolean = false
}
