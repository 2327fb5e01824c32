package com.evernote.client.gtm.tests

import android.os.Build
import com.evernote.client.gtm.ExperimentKey
import com.evernote.client.gtm.ExperimentManager
import com.evernote.client.gtm.GtmManager

/**
 * The sign-in screens' autofill test: group B lets the system fill the email and password and
 * tracks how it is used. Only devices with the autofill framework (Android 8) take part, and only
 * while the remote configuration runs the test; the others stay in the control group.
 */
class AutofillTest : ExperimentTest<AutofillTest.Group>(ExperimentKey.AUTOFILL, Group::class.java) {

    enum class Group {
        A_CONTROL,
        B_AUTOFILL
    }

    override fun getDefaultGroup(): Group = Group.A_CONTROL

    override fun shouldIncludeDeviceInTest(): Boolean = isEnabled()

    override fun clearTestState(): Boolean = false

    companion object {

        /** The device has the autofill framework. */
        fun isEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        fun isAutofillEnabled(): Boolean = isEnabled()

        /** The test runs on this device: autofill is there and the remote configuration names a group. */
        fun isTestActive(): Boolean = isEnabled() && GtmManager.getInstance().getValue(ExperimentKey.AUTOFILL) != null

        fun isExcluded(): Boolean = !isTestActive()

        fun isInFeatureGroup(): Boolean = ExperimentManager.getGroup(ExperimentKey.AUTOFILL) == Group.B_AUTOFILL

        fun isGroupB(): Boolean = isInFeatureGroup()

        fun isVariantB(): Boolean = isInFeatureGroup()
    }
}
