package com.evernote.client.gtm.tests

import com.evernote.android.collect.integration.CollectImageTypeCopyGroup
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.client.gtm.ExperimentKey
import com.evernote.client.gtm.ExperimentManager

/** Which labels the gallery's mode tabs carry (CollectBottomBarFragment). */
class CollectImageTypeCopyTest : ExperimentTest<CollectImageTypeCopyTest.Group>(
    ExperimentKey.COLLECT_IMAGE_TYPE_COPY, Group::class.java) {

    enum class Group(override val groupName: String, private val copyGroup: CollectImageTypeCopyGroup) : ExperimentGroup {
        A_CONTROL("A_Control", CollectImageTypeCopyGroup.A_CONTROL),
        B_SCAN_COPY("B_ScanCopy", CollectImageTypeCopyGroup.B_SCAN_COPY);

        fun getCollectImageTypeCopyGroup(): CollectImageTypeCopyGroup = copyGroup
    }

    override fun getDefaultGroup(): Group = Group.A_CONTROL

    override fun shouldIncludeDeviceInTest(): Boolean = true

    override fun clearTestState(): Boolean = false

    companion object {
        /** The group of this device. */
        @JvmStatic
        fun getCollectTestGroup(): Group = ExperimentManager.getGroup(ExperimentKey.COLLECT_IMAGE_TYPE_COPY) as Group
    }
}
