package com.evernote.util

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginStateChangeReceiverTest {

    @Test
    fun aLoginResultWithItsStatusReachesEveryListener() {
        val results = mutableListOf<Int>()
        val listener = object : LoginStateChangeReceiver.LoginStateListener {
            override fun onLoginResult(status: Int) { results.add(status) }
            override fun onLogout() { results.add(-100) }
        }
        LoginStateChangeReceiver.addListener(listener)
        val app = RuntimeEnvironment.getApplication()
        try {
            LoginStateChangeReceiver().onReceive(app, Intent("com.obnevio.action.LOGIN_RESULT").putExtra("status", 1))
            // a login result without a status is not passed on
            LoginStateChangeReceiver().onReceive(app, Intent("com.obnevio.action.LOGIN_RESULT"))
        } finally {
            LoginStateChangeReceiver.removeListener(listener)
        }

        assertEquals(listOf(1), results)
    }
}
