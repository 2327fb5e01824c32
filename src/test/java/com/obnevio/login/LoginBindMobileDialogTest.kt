package com.obnevio.login

import android.app.Activity
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginBindMobileDialogTest {

    @Test
    fun theOcrDialogAsksForThePhoneNumberWithTheOcrMessage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        LoginHelper.showOcrBindMobileDialog(activity)

        assertEquals(activity.getString(R.string.ocr_mobile_bind_dialog_message),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message).text.toString())
    }
}
