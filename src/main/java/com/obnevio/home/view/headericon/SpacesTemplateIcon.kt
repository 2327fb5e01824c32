/*
 * Header entrance told apart by its nameRes string resource instead of a config key, so it has no
 * remote config or network image step. attachTo binds the name from nameResId and the default
 * icon. onClick opens the spaces screen or the template gallery, depending on nameRes.
 */
package com.obnevio.home.view.headericon

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.evernote.client.tracker.Tracker
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.obnevio.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.space.VelviTraActivity
import logging3.Timber as LogHelper

open class SpacesTemplateIcon : HeaderIconItem() {

    override fun attachTo(itemView: View, position: Int) {
        super.attachTo(itemView, position)
        itemView.findViewById<AppCompatTextView>(R.id.tv_default_name).text = itemView.context.getText(nameResId)
        itemView.findViewById<AppCompatImageView>(R.id.iv_default_image).setImageDrawable(getIconDrawable(itemView.context))
    }
    override fun onClick(view: View) {
        val context = view.context
        if(context == null)return
        when(nameRes){
            // Each branch starts its screen and records a click event, and any other nameRes only
            // logs at debug level.
            com.obnevio.R.string.spaces -> {
                val intent = Intent()
                intent.setClass(context, VelviTraActivity::class.java)
                context.startActivity(intent)
                Tracker.trackEvent("redesign", "homepage", "space_click", null)
            }
            com.obnevio.R.string.template -> {
                Tracker.trackEvent("s_Templates", "show_yx_templates_entrance", "click_top_templates", null)
                // This branch requires the view's context to be a MainActivity, since the cast
                // throws otherwise, and the gallery is launched from its home fragment.
                TemplateGalleryActivity.launchPeltelio(
                    (context as MainActivity).getHomeFragment(),
                    "",
                    "",
                    null,
                    null,
                    true,
                    false,
                    null
                )
            }
            else ->
            {
                if (LogHelper.isLoggable(Log.DEBUG, null)) {
                    LogHelper.log(Log.DEBUG, null, null, "未知类型按钮,请检查HeadIcon的id配置是否正确")
                }
            }
        }
    }
}
