package com.obnevio.privacy

import android.content.Intent
import androidx.appcompat.widget.Toolbar
import org.robolectric.RuntimeEnvironment
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivacyActivityTest {

    @Test
    fun aNonDefaultTypeTitlesThePrivacyText() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PrivacyActivity::class.java)
            .putExtra("privacy_service_type", 1)
        val activity = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("隐私条款", toolbar.title.toString())
    }
}
