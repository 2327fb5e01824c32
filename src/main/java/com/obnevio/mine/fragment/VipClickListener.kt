/*
 * A selection listener for the material adapter. It posts the chosen material when it is not null,
 * then posts the fragment's tab tag, and tracks a preview_background event.
 */
package com.obnevio.mine.fragment

import android.view.View
import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.client.tracker.Tracker
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.ProfileBackground
import com.obnevio.mine.adapter.ChooseMaterialAdapter
import app.rights.RightsTag
import java.util.HashMap

class VipClickListener(private val fragment: MaterialFragment) : ChooseMaterialAdapter.OnMaterialSelectedListener {
    override fun onMaterialSelected(view: View, position: Int, material: MaterialVip<ProfileBackground>?) {
        material?.let { EventBus.getDefault().post(it) }
        // updateSelectStatus in the other tab's fragment receives this tag and clears that tab's
        // selection.
        EventBus.getDefault().post(RightsTag(fragment.tag))
        val logInfo = HashMap<String, String>()
        // A null material is tracked with an empty theme_id.
        logInfo["theme_id"] = material?.id?.toString() ?: ""
        Tracker.trackEvent("discover", "homepage", "preview_background", null, logInfo)
    }
}
