package com.obnevio.bindmobile.fragment

import androidx.lifecycle.ViewModelProvider
import com.obnevio.bindmobile.sample.BindSampleActivity
import com.obnevio.bindmobile.vm.BindMobileViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BindMobileFragmentTest {

    @Test
    fun aVerifyCodeSentBackForASignedInUserIsShown() {
        val activity = Robolectric.buildActivity(BindSampleActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.findFragmentByTag(BindMobileFragment::class.java.name)!!

        // what the view model posts when the SMS request answers with the code (signed-in api only)
        ViewModelProvider(fragment)[BindMobileViewModel::class.java].smsCode.postValue("246810")
        ShadowLooper.idleMainLooper()

        assertEquals("246810", ShadowToast.getTextOfLatestToast())
    }
}
