package com.evernote.ui.landing

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WechatQrcodeActivityTest {

    @Test
    fun openedOutsideTheLandingPageItUsesTheBindingWording() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WechatQrcodeActivity::class.java)
            .putExtra("isFromLanding", false)
        val activity = Robolectric.buildActivity(WechatQrcodeActivity::class.java, intent).create().start().get()

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val description = activity.findViewById<TextView>(R.id.wechat_bind_qrcode_description)
        assertEquals(activity.getString(R.string.wechat_scan_qrcode_to_bind_title), toolbar.title.toString())
        assertEquals(activity.getString(R.string.wechat_scan_qrcode_to_bind), description.text.toString())
    }
}
