package com.evernote.billing

import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TransparentBillingActivityTest {

    @Test
    fun anEmptySkuClosesTheScreenBeforeAnyBillingIsSetUp() {
        // a purchase deep link without an item code comes out as an empty internal SKU
        val intent = TransparentBillingActivity.createIntent(RuntimeEnvironment.getApplication(), "", "offer_1")
        val activity = Robolectric.buildActivity(TransparentBillingActivity::class.java, intent).create().get()

        assertTrue(activity.isFinishing)
        assertNull(activity.mBillingFragment)
    }
}
