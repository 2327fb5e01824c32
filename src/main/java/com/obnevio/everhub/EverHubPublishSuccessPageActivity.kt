/*
 * Shows the page displayed after a note is published and records a "success_show" tracking event
 * with the user id. The activity registers itself on RxBus in onCreate and unregisters in
 * onDestroy. While registered, it finishes when an EverHubPublishCancelEvent arrives, such as the
 * one EverHubNotebookActivity posts on back.
 */
package com.obnevio.everhub

import android.os.Bundle
import androidx.annotation.Keep
import com.evernote.android.multishotcamera.magic.MultiTargetClickListener
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.everhub.bean.EverHubPublishCancelEvent
import com.obnevio.rxbus.RxBusSubscribe
import kotlinx.android.synthetic.main.activity_ever_hub_publish_success_page.finishTv
import app.sync.SyncUtils
import com.obnevio.rxbus.RxBus

class EverHubPublishSuccessPageActivity : BaseActivity() {
    companion object {
        const val defaultValue = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_publish_success_page)
        finishTv.setOnClickListener(MultiTargetClickListener(this, 4))
        RxBus.getDefault().register(this)
        val params = HashMap<String, String>()
        // SyncUtils adds the user id to params before the map is sent with the tracking event.
        SyncUtils.putUserId(params, "userid")
        Tracker.trackEvent("discover", "edit", "success_show", null, params)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in onCreate, so the destroyed activity no longer
        // receives bus events.
        RxBus.getDefault().unregister(this)
    }

    @RxBusSubscribe
    @Keep
    fun publishSuccess(event: EverHubPublishCancelEvent) {
        finish()
    }
}
