/*
 * Shows a message thread's avatars either as one solo image or as a duet of two images, depending
 * on how many URLs setAvatars receives. Colors and border widths live in the companion object.
 * Whichever constructor runs first loads them from resources, and all instances then share them.
 * setAvatars returns early when both the URLs and the multiple flag match the last call. Otherwise
 * it finds the three child avatar views on its first full run, sets their visibility, and loads
 * the images with borders that depend on the multiple flag.
 */
package com.evernote.messaging.ui

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import logging2.Logger2
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.AccountUtils
import com.obnevio.R

open class AvatarsGroupLayout : RelativeLayout {

    private var soloAvatar: AvatarImageView? = null
    private var firstDuetAvatar: AvatarImageView? = null
    private var secondDuetAvatar: AvatarImageView? = null
    /**
     * Holds the last URLs shown, so repeated calls can be detected; null until the first
     * setAvatars.
     */
    private var avatarUrls: Array<String?>? = null

    // If there are multiple participants in the thread, then this will be true.
    private var multiple: Boolean = false

    constructor(context: Context) : super(context) {
        loadColors(context)
    }

    /**
     * Loads the shared colors and border widths once, on first use.
     */
    private fun loadColors(context: Context) {
        // These fields are static, so the first context's resources decide the values for every
        // later instance.
        if (!colorsLoaded) {
            val res: Resources = context.resources
            accentColor = res.getColor(R.color.unread_accent)
            // Reads the same resource as accentColor, so the two colors are always equal.
            highlightColor = res.getColor(R.color.unread_accent)
            whiteColor = res.getColor(R.color.white)
            singleBorderWidth = res.getDimensionPixelSize(R.dimen.message_thread_avatar_single_border)
                .toFloat()
            multipleBorderWidth = res.getDimensionPixelSize(R.dimen.message_thread_avatar_multiple_border)
                .toFloat()
            colorsLoaded = true
        }
    }

    private fun setDuetMode(duetMode: Boolean) {
        // Requires the three views to be found already; setAvatars looks them up before it calls
        // this.
        soloAvatar!!.visibility = if (duetMode) View.GONE else View.VISIBLE
        firstDuetAvatar!!.visibility = if (duetMode) View.VISIBLE else View.GONE
        secondDuetAvatar!!.visibility = if (duetMode) View.VISIBLE else View.GONE
    }

    /**
     * Load an avatar into the view.
     */
    private fun loadAvatar(imageView: AvatarImageView?, avatarUrl: String?, color: Int, borderWidth: Float) {
        if (null != imageView) {
            // The view's layout height is passed as the size to load the avatar at.
            val height: Int = imageView.layoutParams.height
            imageView.loadAvatar(if (avatarUrl != null) Uri.parse(avatarUrl) else null, height)
            imageView.setBorderWidth(borderWidth)
            imageView.setBorderColor(color)
        }
    }

    /**
     * Set the avatar who's part of this conversation.
     *
     * @param avatarUrls avatar references to be loaded
     * @param multiple   True if multiple participants.
     */
    fun setAvatars(avatarUrls: Array<String?>?, multiple: Boolean) {
        // This is the number of avatars which we'll display
        var count: Int = 0
        if (null != avatarUrls) {
            // Work is skipped only when the arrays have equal length and multiple is unchanged. A
            // null array never reaches this check, so it always causes a reload.
            if (this.avatarUrls != null && avatarUrls.size == this.avatarUrls!!.size && multiple == this.multiple) {
                var avatarsChanged: Boolean = false
                for (ii in avatarUrls.indices) {
                    // Two slots match when both are null or both hold equal strings; for example,
                    // ["a", null] against ["a", null] finds no change, and the method returns.
                    if (avatarUrls[ii] == null && this.avatarUrls!![ii] == null || avatarUrls[ii] != null && avatarUrls[ii] == this.avatarUrls!![ii]) {
                        continue
                    }
                    avatarsChanged = true
                    break
                }
                if (!avatarsChanged) {
                    logger.debug("Setting same avatars, so just returning", null)
                    return
                }
            }
            count = avatarUrls.size
        }
        this.multiple = multiple
        this.avatarUrls = avatarUrls
        // Cache the avatar views so we dont need to look them up
        if (null == soloAvatar) {
            // Looked up only once. The layout must contain these ids; otherwise the views stay
            // null, and the non-null assertions in setDuetMode throw.
            soloAvatar = findViewById(R.id.avatar_solo_1)
            firstDuetAvatar = findViewById(R.id.avatar_duet_1)
            secondDuetAvatar = findViewById(R.id.avatar_duet_2)
        }
        // With 0 URLs, the solo view shows with no URL. With 1, URL 0 shows solo. With 2 or more,
        // URL 1 goes to the first duet view and URL 0 to the second, and the rest are ignored.
        when (count) {
            0 -> {
                setDuetMode(false)
                loadAvatar(
                    soloAvatar,
                    null as String?,
                    accentColor,
                    if (multiple) singleBorderWidth else 0f
                )
            }
            1 -> {
                setDuetMode(false)
                loadAvatar(
                    soloAvatar,
                    avatarUrls!![0],
                    accentColor,
                    if (multiple) singleBorderWidth else 0f
                )
            }
            else -> {
                setDuetMode(true)
                loadAvatar(
                    firstDuetAvatar,
                    avatarUrls!![1],
                    accentColor,
                    if (multiple) multipleBorderWidth else 0f
                )
                // The second duet view always gets the wide border; its color is highlightColor
                // when multiple is true, otherwise white.
                loadAvatar(
                    secondDuetAvatar,
                    avatarUrls[0],
                    if (multiple) highlightColor else whiteColor,
                    multipleBorderWidth
                )
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadColors(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs,
        defStyleAttr
    ) {
        loadColors(context)
    }

    private companion object {
        init {
            AccountUtils.features().isEnabled()
        }

        var accentColor: Int = 0
        var highlightColor: Int = 0
        var whiteColor: Int = 0
        var singleBorderWidth: Float = 0f
        var multipleBorderWidth: Float = 0f
        var colorsLoaded: Boolean = false
        protected val logger = Logger2.forTag(AvatarsGroupLayout::class.java.simpleName)
    }

}
