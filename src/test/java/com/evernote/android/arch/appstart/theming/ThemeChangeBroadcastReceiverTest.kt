package com.evernote.android.arch.appstart.theming

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import app.collect.gate.Status2
import com.evernote.android.arch.appstart.ProcessType
import logging3.Timber
import logging3.Tree
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ThemeChangeBroadcastReceiverTest {

    @Test
    fun onlyAThemeBroadcastWithTheDarkThemeExtraIsLoggedWithItsProcess() {
        val logged = mutableListOf<String?>()
        Timber.plant(object : Tree() {
            override fun writeLog(priority: Int, tag: String?, t: Throwable?, message: String?) { logged.add(message) }
        })
        val status = object : Status2 {
            override fun getCurrentActivity(): Activity? = null
            override fun hasStartedActivities() = false
        }
        val context = RuntimeEnvironment.getApplication()
        // as ThemeProcessStartListener registers it once the process has started
        context.registerReceiver(ThemeChangeBroadcastReceiver(ProcessType.MAIN, status), IntentFilter("com.evernote.util.darktheme.THEME_ACTION"))

        context.sendBroadcast(Intent("com.evernote.util.darktheme.THEME_ACTION"))
        context.sendBroadcast(Intent("com.evernote.util.darktheme.THEME_ACTION").putExtra("ThemeChangeBroadcastReceiver.DARK_THEME", true))
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("Current process MAIN"), logged.filter { it?.startsWith("Current process") == true })
    }
}
