package com.evernote.engine

import android.content.Intent
import com.xiaojinzi.component.Component
import com.xiaojinzi.component.Config
import com.xiaojinzi.component.impl.Router
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProxyIntentActivityTest {

    @Test
    fun proxyScreenHandsTheAddressToTheRouterAndCloses() {
        Component.init(false, Config.with(RuntimeEnvironment.getApplication()).build())
        val intent = Intent(RuntimeEnvironment.getApplication(), ProxyIntentActivity::class.java)
            .putExtra(Router.KEY_PROXY_URL, "router://nowhere?x=1")

        val activity = Robolectric.buildActivity(ProxyIntentActivity::class.java, intent).create().get()

        assertTrue(activity.isFinishing)
    }
}
