/*
 * Shows a full-screen share card for a book excerpt and offers to save it, send it to the WECHAT
 * or MOMENTS channels, or pass it to any app that accepts an image. ShareDialog.onViewCreated
 * calls populateViews and then bindActions. populateViews fills in the avatar, nickname, excerpt
 * time, excerpt text, optional comment and the book's title, author and cover. bindActions wires
 * the five buttons to the static actions in the companion. Each share action captures the
 * share_content layout as a bitmap at click time, so the image shows the card as it is then. All
 * view lookups go through getCachedView, whose map is emptied in onDestroyView.
 */
package com.obnevio.cyrilin.note.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.FileProvider

import com.evernote.ui.helper.DisplayUtils as DimenUtils
import app.cyrilin.CyriLinRepository
import app.share.ShareChannel
import share.ShareManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.AppPreferences
import com.evernote.android.ce.event.CyriLinShareEvent
import com.evernote.android.collect.UriConverters
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.share.model.ShareInfo
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.evernote.util.LocaleUtils2
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtil2
import logging3.Timber
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.UserInfoManager
import com.obnevio.cyrilin.note.model.CyriLinAppData

import java.io.File
import java.text.SimpleDateFormat

/**
 * appData supplies the book title, author and cover, and shareEvent supplies the excerpt time,
 * text and user comment. Both are fixed for the life of the dialog.
 */
class InnerDialog(
    private val appData: CyriLinAppData,
    private val shareEvent: CyriLinShareEvent
) : ShareDialog() {
    /**
     * This overrides the base map, and ShareDialog.clearViewCache reads it through the overridden
     * getter. Keys are view ids, and values are only views that were actually found.
     */
    override val viewCache = mutableMapOf<Int, View>()
    /**
     * The actions are static and take the dialog as instance. bindActions calls them from its
     * click lambdas.
     */
    companion object {
        /** A button of the share sheet, routed by its id; any other view cancels. */
        @JvmStatic
        fun onViewClick(instance: InnerDialog, it: View) {
            when (it.id) {
                R.id.tv_share_save -> buttonAction_tv_share_save(instance, it)
                R.id.tv_share_wechat -> buttonAction_tv_share_wechat(instance, it)
                R.id.tv_share_moment -> buttonAction_tv_share_moment(instance, it)
                R.id.tv_share_more -> buttonAction_tv_share_more(instance, it)
                else -> buttonAction_tv_cancel(instance, it)
            }
        }

        // Inserts the captured card into the device's image collection through MediaStore. The
        // title is a fixed prefix plus the current millisecond time, so saves made in different
        // milliseconds get different titles.
        fun buttonAction_tv_share_save(instance: InnerDialog, it: View) {
            try {
                instance.requireActivity().contentResolver.run {
                    val titleName = "书摘笔记-" + System.currentTimeMillis()
                    // run is inline, so this return leaves the whole function.
                    MediaStore.Images.Media.insertImage(
                        this,
                        instance.captureShareContent(),
                        titleName,
                        titleName
                    ) ?: return
                }
                // The toast appears only after insertImage returns a saved image. Any failure is logged below
                // instead of crashing the click handler.
                ToastUtils.makeText(
                    R.string.preview_long_image_picture_saved, Toast.LENGTH_SHORT
                ).show()
            } catch (e: Throwable) {
                Timber.e(e) { "保存书摘笔记图片异常" }
            }
        }
        // buildShareInfo writes the PNG to disk before ShareManager receives the ShareInfo.
        fun buttonAction_tv_share_wechat(instance: InnerDialog, it: View) {
            ShareManager.getInstance().share(
                instance.requireActivity(),
                ShareChannel.WECHAT,
                instance.buildShareInfo(instance.captureShareContent())
            )
        }
        // This matches the WECHAT action except for the MOMENTS channel.
        fun buttonAction_tv_share_moment(instance: InnerDialog, it: View) {
            ShareManager.getInstance().share(
                instance.requireActivity(),
                ShareChannel.MOMENTS,
                instance.buildShareInfo(instance.captureShareContent())
            )
        }
        // Saves the capture as cyrilin.png through FileUtils2.saveBitmapToDir and sends it as an
        // ACTION_SEND stream. The chooser title uses the same timestamped name as the save action.
        fun buttonAction_tv_share_more(instance: InnerDialog, it: View) {
            val senseMessageForRfc = "书摘笔记-" + System.currentTimeMillis()

            Intent().apply {
                action = Intent.ACTION_SEND
                val fileName = "cyrilin.png"
                // Receiving apps get a content URI from FileProvider under the com.obnevio
                // authority. getUriForFile throws if the file lies outside the paths that provider
                // declares.
                val uri = FileUtils2.saveBitmapToDir(
                    true,
                    instance.requireContext(),
                    fileName,
                    instance.captureShareContent()
                ).let { file ->
                    FileProvider.getUriForFile(
                        instance.requireContext(),
                        "com.obnevio",
                        file
                    )
                }
                type = "image/*"
                putExtra(Intent.EXTRA_STREAM, uri)
                // createChooser makes the user pick the target app each time instead of using a
                // remembered default.
                Intent.createChooser(this, senseMessageForRfc).run {
                    instance.startActivity(this)
                }
            }
        }
        fun buttonAction_tv_cancel(instance: InnerDialog, it: View) {
            instance.dismiss()
        }
    }

    /**
     * attachToRoot is false because the DialogFragment attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.dialog_cyrilin_share_extract,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Each cast assumes the id exists in the inflated layout as a TextView. If the id is missing,
     * getCachedView returns null and the cast throws.
     */
    override fun bindActions() {
        (getCachedView(R.id.tv_share_save) as TextView).setOnClickListener { buttonAction_tv_share_save(this, it) }
        (getCachedView(R.id.tv_share_wechat) as TextView).setOnClickListener { buttonAction_tv_share_wechat(this, it) }
        (getCachedView(R.id.tv_share_moment) as TextView).setOnClickListener { buttonAction_tv_share_moment(this, it) }
        (getCachedView(R.id.tv_share_more) as TextView).setOnClickListener { buttonAction_tv_share_more(this, it) }
        (getCachedView(R.id.tv_cancel) as TextView).setOnClickListener { buttonAction_tv_cancel(this, it) }
    }

    /**
     * Only the share_content subtree is rendered, so anything outside it is not in the shared
     * image.
     */
    private fun captureShareContent(): Bitmap {
        return ViewUtil2.captureView(
            this.getCachedView(R.id.share_content) as ConstraintLayout
        )
    }

    /**
     * Each call overwrites the same cyrilin.png in the app's external files directory and points
     * imageLocalPath at it. A null bmp writes nothing and leaves imageLocalPath null.
     */
    private fun buildShareInfo(bmp: Bitmap?): ShareInfo {
        return ShareInfo().apply {
            this.summary = getString(R.string.long_image_share_weibo_content)
            val context = requireContext()
            imageLocalPath = bmp?.let {
                val fileName = "cyrilin.png"
                val dir = context.getExternalFilesDir(null)
                File(dir, fileName).also {
                    FileUtils2.saveBitmapAsPng(bmp, it)
                }
            }?.absolutePath
            setMsgTypeToImg()
        }
    }

    /**
     * Parses timeStr with the repository's date format and reformats it as yyyy.MM.dd HH:mm:ss
     * inside the everamrker_extract_time string. A null or empty input gives "". A thrown parse
     * error or a null parse result shows the raw timeStr unchanged.
     */
    private fun formatExtractTime(timeStr: String?): String {
        if (timeStr.isNullOrEmpty()) {
            return ""
        }
        return kotlin.runCatching {
            val inDf = CyriLinRepository.getDateFormat()
            inDf.parse(timeStr)?.let { date ->
                String.format(
                    getString(R.string.everamrker_extract_time),
                    SimpleDateFormat("yyyy.MM.dd HH:mm:ss", LocaleUtils2.getLocale()).format(date)
                )
            }
        }.getOrNull() ?: timeStr
    }

    @SuppressLint("SetTextI18n")
    override fun populateViews() {
        // Everything runs inside runCatching, so the first failing step stops the rest without an
        // error and leaves later views unfilled. Alpha 127 of 255 makes the container background
        // about half transparent. The nickname comes from the pref_key_profile_verify_nickname
        // preference, and UserInfoManager's nickname is the fallback when that preference is
        // unset.
        kotlin.runCatching {
            (getCachedView(R.id.container) as ConstraintLayout).background.alpha = 127
            (if (UserInfoManager.isLoggedIn()) {
                // Logged-in users get UserInfoManager's avatar, and everyone else gets the current
                // account's photo URL. Both requests show ic_list_avatar while loading and round
                // the corners by 22dp converted to pixels.
                Glide.with(this).load(UserInfoManager.getInstance()
                    .avatarUrl)
            } else {
                Glide.with(this).load(AccountUtils.accountManager().getAccount().getInfo().getPhotoUrl())
            }).apply(RequestOptions()
                .placeholder(R.drawable.ic_list_avatar)
                .transform(RoundedCorners(dpToPx(22)))).into(
                getCachedView(R.id.iv_avatar) as ImageView
            )

            (getCachedView(R.id.tv_user_name) as TextView).text = AppPreferences.getDefaultPreferences().getString(
                "pref_key_profile_verify_nickname",
                UserInfoManager.getInstance().nickname
            )

            (getCachedView(R.id.tv_extract_time) as TextView).text = formatExtractTime(shareEvent.time)

            (getCachedView(R.id.cyrilin_content) as TextView).text = shareEvent.bookText

            // A null or empty userText hides every view in the comment group, so no empty comment
            // row appears in the captured image.
            if (shareEvent.userText.isNullOrEmpty()) {
                (getCachedView(R.id.cyrilin_comment_group) as Group).visibility = View.GONE
            } else {
                (getCachedView(R.id.cyrilin_comment_group) as Group).visibility = View.VISIBLE
                (getCachedView(R.id.cyrilin_comment) as TextView).text = shareEvent.userText
            }

            (getCachedView(R.id.tv_book_name) as TextView).text = appData.title
            (getCachedView(R.id.tv_book_author) as TextView).text =
                if (appData.author.isNullOrEmpty()) "" else "— ${appData.author}"
            (getCachedView(R.id.iv_book_cover) as AppCompatImageView).run {
                // The cover is loaded with a 6dp corner radius, converted to pixels against the
                // activity. The author line above gets a dash prefix only when an author is
                // present.
                UriConverters.loadRoundedImage(this, appData.cover, DimenUtils.dpToPx(requireActivity(), 6))
            }
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Memoized findViewById. On a miss it searches the current view and caches only a non-null
     * result. Before the view exists, or after it is gone, this returns null and the lookup is
     * retried on the next call.
     */
    fun getCachedView(resId: Int): View? {
        if (viewCache[resId] == null) {
            view?.findViewById<View>(resId)?.let {
                viewCache[resId] = it
            }
        }
        return viewCache[resId]
    }
}
