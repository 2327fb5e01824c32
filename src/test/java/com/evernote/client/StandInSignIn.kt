package com.evernote.client

import android.content.Intent
import android.os.Looper
import com.evernote.ui.TestPreferenceActivity
import com.evernote.util.AccountUtils
import com.obnevio.utils.GlobalPrefs
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servicestandin.NotesServiceStandIn

/**
 * Points the app at the stand-in as the start's -Dservice does, through the test settings' override writer; agrees to
 * the privacy policy, which lets the app connect, and runs the bootstrap that the agreement queues (the stand-in's one
 * profile). The service that runs the app's jobs.
 */
fun connectTo(service: NotesServiceStandIn): EvernoteService {
    val app = RuntimeEnvironment.getApplication()
    TestPreferenceActivity.writeConfig(0, TestPreferenceActivity.getProxyFile(app), "{\"china\":\"${service.url}\",\"intl\":\"${service.url}\"}")
    GlobalPrefs.putBoolean(app, "sp_privacy_policy_is_agree", true)
    app.sendBroadcast(Intent("com.obnevio.action.USER_AGREE_PRIVACY"))
    shadowOf(Looper.getMainLooper()).idle()
    val jobs = Robolectric.buildService(EvernoteService::class.java).create().get()
    jobs.onHandleWork(Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO"))
    return jobs
}

/** The landing screen's sign-in, as LandingActivity.loginAction queues it. */
fun logIn(name: String, password: String): Intent =
    Intent("com.obnevio.action.LOG_IN").putExtra("username", name).putExtra("password", password)

/** [name] signs in at the stand-in through the LOG_IN job; the account it gives. */
fun signInAt(service: NotesServiceStandIn, name: String): Account2 {
    connectTo(service).onHandleWork(logIn(name, "secret"))
    return AccountUtils.accountManager().account
}
