/*
 * Handles a tap on one cloud font item. Repeated taps are dropped before anything else, so a
 * double tap records no tracking event. Tapping the font whose code equals the current note tag
 * deselects it. Taps are ignored while the font is downloading. Otherwise the listener decides
 * between handing the font to the fragment and showing the pay wall. It keeps the fragment, item,
 * adapter and position given at construction and routes every action back through the fragment.
 */
package com.obnevio.peltelio.views

import android.view.View
import com.evernote.util.StringUtils2
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.peltelio.note.PelteLioFragment
import app.print.ToastUtils2
import logging3.Timber as Logger
import material.LimitType

/**
 * 字体点击监听器
 */
class CloudFontClickListener(
        val fragment: CloudFontClassifyFragment,
        val materialVip: MaterialVip<CloudFont>,
        val adapter: CloudFontClassifyFragment.CloudFontAdapter,
        val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (ToastUtils2.isRepeatedClick) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null,
                        "CloudFontClassifyFragment_cloud font double click!")
            }
            return
        }
        fragment.mCloudFontViewModel.trackFontLibraryClick(
                "click_font",
                materialVip.materialCode,
                fragment.requireActivity())
        // A match with the note tag means this font is the selected one. The tap clears the tag
        // and the selection and redraws the whole list instead of applying the font again.
        if (StringUtils2.isEqual(materialVip.materialCode, PelteLioFragment.getNoteTag())) {
            PelteLioFragment.setNoteTag(null)
            fragment.clearSelectedFont()
            adapter.notifyDataSetChanged()
            return
        }
        if (materialVip.isDownloading) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null,
                        "CloudFontClassifyFragment_cloud font is downloading!")
            }
            return
        }
        if (materialVip.hasPurchase) {
            fragment.handleFontClick(materialVip, position)
        } else {
            val limitMap = materialVip.userLimitMap
            // A null or empty limit map, or one containing the VIP limit type, restricts an
            // unpurchased font to VIP users. Any other limit lets the click through without the
            // pay wall.
            if (limitMap.isNullOrEmpty() || limitMap.containsKey(LimitType.VIP.type)) {
                if (fragment.isUserVip()) {
                    fragment.handleFontClick(materialVip, position)
                } else {
                    fragment.showPayWall(materialVip)
                }
            } else {
                fragment.handleFontClick(materialVip, position)
            }
        }
    }
}
