package com.evernote.ui.expungeuser.activity

import android.util.SparseArray
import android.view.autofill.AutofillValue
import com.evernote.android.state.StateSaver
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class VerifyExpungeUserActivityStateTest {

    @Test
    fun landingStateFieldsComeBackAfterRecreation() {
        // Evernote.onCreate enables StateSaver; it keeps its callbacks in a static field, registered on the first
        // application of the test process only, so they are registered again on this test's application
        ReflectionHelpers.setStaticField(StateSaver::class.java, "sCallbacks", null)
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(RuntimeEnvironment.getApplication(), true)
        val controller = Robolectric.buildActivity(VerifyExpungeUserActivity::class.java).setup()
        val first = controller.get()
        assertFalse(first.hasAutofilledEmail())

        // the autofill framework fills the e-mail field: LandingActivity's @State mAutofilledEmail is set
        first.onAutofill(SparseArray<AutofillValue>())
        controller.recreate()

        assertNotSame(first, controller.get())
        assertTrue(controller.get().hasAutofilledEmail())
    }
}
