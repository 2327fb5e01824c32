/*
 * Base header entrance that binds its default name and icon, then uses a remote config string
 * looked up by configKey to decide whether to replace them with a network image. attachTo shows
 * the defaults first and shouldShowIcon gates the attempt. loadNetImage parses the config and
 * loads a theme-dependent URL through Glide, and GlideLoadCallback reports the outcome so the
 * defaults and the network image swap visibility. configKey is inherited state that subclasses set
 * in their init blocks, and it must be set before attachTo or onClick, which dispatches on it.
 */
package com.obnevio.home.view.headericon

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.config2.ConfigManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evernote.android.collect.ViewUtils
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.task.util.AndroidUtils
import com.evernote.ui.skittles.Skittle
import com.evernote.util.AccountUtils
import com.evernote.util.ActivityUtils
import com.obnevio.R
import com.obnevio.abtest.ABTestId
import com.obnevio.ai.assistant.AiAssistantUrlHelper
import com.obnevio.clipper.ClipperNoteActivity
import com.obnevio.everheadset.SoldeLioManager
import com.obnevio.everheadset.ui.SoldeLioCoreActivity
import com.obnevio.everheadset.ui.SoldeLioEntranceActivity
import com.obnevio.library.LibraryActivity
import com.obnevio.mindmap.isMindMapEntranceTest
import com.obnevio.mindmap.setForceOutline
import com.obnevio.task.calendar.day.processor.trackEvent
import com.obnevio.utils.AccountPrefs
import com.obnevio.utils.DarkModeUtils
import com.obnevio.utils.QuickNoteHelper
import logging3.Timber as LogHelper
import org.json.JSONObject

open class HeaderIcon : HeaderIconItem() {

    override fun attachTo(itemView: View, position: Int) {
        super.attachTo(itemView, position)
        // Item views without a name TextView get nothing beyond the base binding.
        val tvName = itemView.findViewById<TextView>(R.id.tv_default_name)?:return
        val context = tvName.context
        tvName.text = getNameText(context)
        // Removes any compound drawables already on the name view, so the icon comes only from
        // iv_default_image.
        tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        val ivImage = itemView.findViewById<AppCompatImageView>(R.id.iv_default_image)
        ivImage.setImageDrawable(getIconDrawable(itemView.context))
        val configKey = this.configKey
        // A missing key yields "", which the base shouldShowIcon rejects, so the default views
        // stay.
        val iconConfig = ConfigManager.getInstance().getValue(configKey, "")
        if (LogHelper.isLoggable(Log.DEBUG, null)) {
            LogHelper.log(Log.DEBUG, null, null, "refreshEntrance configKey = $configKey , iconConfig = $iconConfig")
        }
        // The defaults are shown before any load, so they stay visible while loading and after any
        // failure.
        setDefaultViewsVisible(itemView,true)
        if (shouldShowIcon(iconConfig)) {
            val ivNetImage = itemView.findViewById<ImageView>(R.id.iv_net_image)
            // The callback runs later from Glide's listener, or at once on a parse error. Success
            // hides the defaults and shows the network image, and failure does the reverse.
            loadNetImage(iconConfig, ivNetImage) { success ->

                setDefaultViewsVisible(itemView, !success)
                itemView.findViewById<ImageView>(R.id.iv_net_image)?.apply {
                    visibility = if (success) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        } else {
            itemView.findViewById<ImageView>(R.id.iv_net_image)?.apply {
                visibility = View.GONE
            }
        }
        // The iv_new marker follows isSelected() on every bind.
        itemView.findViewById<ImageView>(R.id.iv_new)?.apply {
            visibility = if(isSelected()){
                View.VISIBLE
            }else{
                View.GONE
            }
        }
    }

    /**
     * Click handling for plain HeaderIcon items: each known configKey starts its screen, tracks an
     * event and returns, and an unknown key only logs at debug level. The subclasses here override
     * onClick without calling this one.
     */
    override fun onClick(view: View) {
        val context = view.context
        if(context == null)return
        if (LogHelper.isLoggable(Log.DEBUG, null)) {
            LogHelper.log(Log.DEBUG, null, null, this@HeaderIcon.toString())
        }
        when(configKey) {
            "home_super_note_cover_icon" -> {
                val noteIntent = QuickNoteHelper.buildQuickNoteIntent(context, Intent(), Skittle.SUPER_NOTE, true, "", "")
                QuickNoteHelper.putNotebookGuidExtra(noteIntent)
                // The note intent carries a notebook guid extra and the default account before it
                // is started with an animation from the clicked view.
                AccountUtils.accountManager()
                    .putAccountExtra(noteIntent, AccountUtils.defaultAccount())
                Tracker.trackEvent("peltelio", "new_peltelio", "top_entrance", null)
                // The extra AI event is sent only while AI writing is enabled.
                if (ViewUtils.isAiWritingEnabled()) {
                    trackEvent(
                        "click_ai_peltelio",
                        "drop_down"
                    )
                }
                ActivityUtils.startActivityWithAnimation(context, noteIntent, view)
                return
            }
            "home_clip_note_cover_icon" -> {
                context.startActivity(AndroidUtils.newIntentWithExtras(context, ClipperNoteActivity::class.java))
                Tracker.trackEvent("app_indexentrance", "clipnote", "", null)
                return

            }
            "home_task_cover_icon" -> {
                Tracker.trackEvent("redesign", "homepage", "task_click", null)
                val intent = AndroidUtils.newIntentWithExtras(context, TaskHomeActivity::class.java)
                context.startActivity(intent)
                return

            }
            "home_libary_cover_icon" -> {
                LibraryActivity.start(context)
                Tracker.trackEvent("redesign", "homepage", "library_click", null)
                return

            }
            "home_everbuds_cover_icon" -> {
                val intent: Intent
                // A device with a non-empty equipmentId, or one marked recycled, goes straight to
                // the audio list; otherwise the entrance screen opens.
                if (!TextUtils.isEmpty(SoldeLioManager.getInstance().soldeLioDevice.equipmentId)
                    || SoldeLioManager.getInstance().soldeLioDevice.recycled
                ) {
                    SoldeLioCoreActivity.launchPageType(context, "ever_pods_audio_list")
                } else {
                    intent = Intent()
                    intent.setClass(context, SoldeLioEntranceActivity::class.java)
                    context.startActivity(intent)
                }
                Tracker.trackEvent("soldelio", "entrance", "", null)
                return

            }
            "home_audio" -> {
                val audioIntent = QuickNoteHelper.buildQuickNoteIntent(context, Intent(), Skittle.AUDIO, false, null, null)
                context.startActivity(audioIntent)
                Tracker.trackEvent("redesign", "homepage", "audio_click", null)
                return

            }
            "home_mind_map_cover_icon" -> {
                val intent = QuickNoteHelper.buildQuickNoteIntent(context, Intent(), Skittle.MIND_MAP, false, null, null)
                // In the mind-map entrance test the note is forced into outline mode before
                // launch.
                if(isMindMapEntranceTest()){
                    setForceOutline(true)
                }
                // The A/B exposure event is sent once per account, because a boolean keyed by the
                // test guid is stored after the first send. A null group id is sent as an empty
                // string.
                if(!AccountPrefs.getBoolean(context, ABTestId.MINDMAP_ENTRANCE_TEST_ID.testGuid,false)){
                    Tracker.trackEvent("ab_test", ABTestId.MINDMAP_ENTRANCE_TEST_ID.testGuid,
                        (ABTestId.MINDMAP_ENTRANCE_TEST_ID.getGroupId()?: ""),null)
                    AccountPrefs.putBoolean(context,ABTestId.MINDMAP_ENTRANCE_TEST_ID.testGuid,true)
                }
                if (intent != null) {
                    intent.putExtra("from", "main_page")

                    context.startActivity(intent)

                }
                return
            }
            "home_ai_entrance_key" -> {
                AiAssistantUrlHelper.launchAssistant(context)
                Tracker.trackEvent("redesign", "homepage", "bottom_navigation_ai", null)
                return
            }
        }
        if (LogHelper.isLoggable(Log.DEBUG, null)) {
            LogHelper.log(Log.DEBUG, null, null, "未知类型按钮,请检查HeadIcon的configKey配置是否正确")
        }
    }

    /**
     * Base rule: any non-empty config allows the network image, and subclasses may add conditions.
     */
    open fun shouldShowIcon(iconConfig: String?): Boolean {
        return !TextUtils.isEmpty(iconConfig)
    }

    /**
     * The config is expected to be JSON whose optional "v2" object, or else the top level, holds a
     * "3x" object with "dark" and "light" URLs. Any exception, including malformed JSON, reports
     * false to the callback. If there is no "3x" object, no load starts and the callback is never
     * called, so the image view keeps the visibility set here.
     */
    open fun loadNetImage(iconConfig: String, ivImage: ImageView, callback: (Boolean) -> Unit){
        ivImage.visibility = View.VISIBLE
        try {
            val json =  JSONObject(iconConfig)
            val v2 = json.optJSONObject("v2")
            val target = v2?:json
            val threeX = target.optJSONObject("3x")
            if(threeX != null){
                val darkUrl = threeX.optString("dark")
                val lightUrl = threeX.optString("light")

                loadFromJson(target)

                // Dark mode prefers the dark URL and falls back to light when dark is empty, while
                // light mode always uses light. For example, {"3x":{"dark":"","light":"L"}} loads
                // L in both modes.
                val skinUrl = if (DarkModeUtils.isDarkMode()) {
                    if (darkUrl.isNotEmpty()) {
                        darkUrl
                    } else {
                        lightUrl
                    }
                } else {
                    lightUrl
                }

                // The result reaches the caller's callback only through GlideLoadCallback.
                Glide.with(ivImage.context)
                    .load(skinUrl)
                    .apply(ROUNDED_OPTIONS)
                    .listener(GlideLoadCallback(callback))
                    .into(ivImage)
            }
        } catch (ex: Throwable) {
            callback.invoke(false)
        }
    }


    /**
     * The name and the default image are toggled together, and GONE removes them from layout
     * instead of leaving empty space.
     */
    private fun setDefaultViewsVisible(itemView: View, visible: Boolean) {
        itemView.findViewById<AppCompatTextView>(R.id.tv_default_name)?.apply {
            this.visibility = if(visible)View.VISIBLE else View.GONE
        }
        itemView.findViewById<AppCompatImageView>(R.id.iv_default_image)?.apply {
            this.visibility = if(visible)View.VISIBLE else View.GONE
        }
    }

    /**
     * Adapts Glide's request listener to the Boolean callback. Both methods return false, so Glide
     * still delivers the resource or the error to the target as usual.
     */
    private class GlideLoadCallback(private val callback: ((Boolean) -> Unit)?)
        : RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean): Boolean {
            callback?.invoke(false)
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            callback?.invoke(true)
            return false
        }
    }
}
