package com.obnevio.ssologin

import android.content.Intent
import com.evernote.signIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YxSsoLoginActivityTest {

    @Test
    fun theAuthorizedCodeGoesToTheAppThatAsked() {
        signIn()
        // the asking app names itself by the intent it hands over
        val intent = Intent(RuntimeEnvironment.getApplication(), YxSsoLoginActivity::class.java)
            .putExtra("consumerKey", "key")
            .putExtra("appIntent", Intent().setClassName("com.example.caller", "com.example.caller.MainActivity"))
        val activity = Robolectric.buildActivity(YxSsoLoginActivity::class.java, intent).create().get()

        activity.handleAuthResult(YxSsoViewModel.HttpResult(success = true, data = "code1"))

        val sent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals("code1", sent.getStringExtra("RESULT_DATA"))
        assertEquals("com.example.caller", sent.`package`)
    }
}
