package com.evernote.client.gtm.tests

import app.collect.availability.CollectGroup
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.client.gtm.ExperimentKey
import com.evernote.client.gtm.ExperimentManager

/** Whether Collect is on for this device (CollectAvailabilityChecker, CollectImagesJob). */
class CollectTest : ExperimentTest<CollectTest.Group>(ExperimentKey.COLLECT, Group::class.java) {

    enum class Group(private val collectGroup: CollectGroup) : ExperimentGroup {
        A_CONTROL(CollectGroup.A_CONTROL),
        B_COLLECT(CollectGroup.B_COLLECT);

        override val groupName: String get() = collectGroup.groupName

        fun getCollectGroup(): CollectGroup = collectGroup
    }

    override fun getDefaultGroup(): Group = Group.A_CONTROL

    override fun shouldIncludeDeviceInTest(): Boolean = true

    override fun clearTestState(): Boolean = false

    companion object {
        /** The group of this device. */
        @JvmStatic
        fun getCollectTestGroup(): Group = ExperimentManager.getGroup(ExperimentKey.COLLECT) as Group
    }
}
