package com.evernote.cardscan

import android.content.Intent
import com.evernote.signIn
import logging3.Timber
import logging3.Tree
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class CardscanManagerHelperReceiverTest {

    @Test
    fun aSuccessfulSignInRefreshesTheScanningStateOfThatAccount() {
        val app = RuntimeEnvironment.getApplication()
        // user 42 signed in with a token, LinkedIn connected in its own card scanning preferences
        signIn().getAccountInfo().apply { setUsername("ana", true); setAuthToken("token", true) }
        app.getSharedPreferences("42_cardscan_lib.pref", 0).edit().putString("linkedin_token", "t").commit()
        val refreshed = CopyOnWriteArrayList<String>()
        Timber.plant(object : Tree() {
            override fun isLoggable(priority: Int, tag: String?) = tag == "AccessibilityHelper"
            override fun writeLog(priority: Int, tag: String?, t: Throwable?, message: String?) { refreshed.add(message) }
        })
        // as EvernoteService.logIn broadcasts a successful sign-in
        CardscanManagerHelper.CardscanManagerHelperReceiver().onReceive(app,
            Intent("com.obnevio.action.LOGIN_RESULT").putExtra("status", 1).putExtra("userid", 42))
        Thread.getAllStackTraces().keys.filter { it.name == "CardscanStateRefresh" }.forEach { it.join(30000) }
        // the refresh read user 42's preferences; no scanning server answers the end date
        assertTrue(refreshed.contains("card scanning allowed = false; LinkedIn connected = true"))
    }
}
