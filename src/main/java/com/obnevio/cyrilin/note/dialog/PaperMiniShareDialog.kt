/*
 * Shows a full-screen share sheet for a book excerpt with the same save, WECHAT, MOMENTS and
 * chooser actions as InnerDialog, but a different layout and no book title or cover.
 * captureShareBitmap renders the top view and the content view separately and stacks them into one
 * bitmap, which every action shares. ShareDialog.onViewCreated calls populateViews and then
 * bindActions. Views are fetched through getCachedView, whose map is emptied in onDestroyView.
 */
package com.obnevio.cyrilin.note.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import app.cyrilin.CyriLinRepository
import app.share.ShareChannel
import share.ShareManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.AppPreferences
import com.evernote.android.ce.event.CyriLinShareEvent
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

import java.io.File
import java.text.SimpleDateFormat

/**
 * populateViews here reads only shareEvent: its time, book text and user text.
 */
class PaperMiniShareDialog(
    private val shareEvent: CyriLinShareEvent
) : ShareDialog() {
    /**
     * This overrides the base map, and ShareDialog.clearViewCache reads it through the overridden
     * getter.
     */
    override val viewCache = mutableMapOf<Int, View>()
    companion object {
        /** One listener for all the sheet's buttons: picks the button's own action by its id. */
        fun handleClick(instance: PaperMiniShareDialog, view: View) = when (view.id) {
            R.id.paper_tv_share_save -> buttonAction_paper_tv_share_save(instance, view)
            R.id.paper_tv_share_wechat -> buttonAction_paper_tv_share_wechat(instance, view)
            R.id.paper_tv_share_moment -> buttonAction_paper_tv_share_moment(instance, view)
            R.id.paper_tv_share_more -> buttonAction_paper_tv_share_more(instance, view)
            else -> buttonAction_paper_tv_cancel(instance, view)
        }

        // Each click captures a new stacked bitmap and writes it to disk through buildShareInfo
        // before sharing.
        fun buttonAction_paper_tv_share_wechat(instance: PaperMiniShareDialog, it: View) {
            ShareManager.getInstance().share(
                instance.requireActivity(),
                ShareChannel.WECHAT,
                instance.buildShareInfo(instance.captureShareBitmap())
            )
        }
        // The capture, insert and toast run in a coroutine on lifecycleScope. That scope
        // dispatches on the main thread and is cancelled when the dialog's lifecycle is destroyed.
        // If insertImage returns null, return@launch ends the coroutine and skips the toast.
        fun buttonAction_paper_tv_share_save(instance: PaperMiniShareDialog, it: View) {
            kotlin.runCatching {
                instance.lifecycleScope.launch {
                    val titleName = "书摘笔记-" + System.currentTimeMillis()
                    MediaStore.Images.Media.insertImage(
                        instance.requireActivity().contentResolver,
                        instance.captureShareBitmap(),
                        titleName,
                        titleName
                    ) ?: return@launch
                    ToastUtils.makeText(
                        R.string.preview_long_image_picture_saved, Toast.LENGTH_SHORT
                    ).show()
                }
            }.onFailure {
                Timber.e(it) { "保存书摘笔记图片异常" }
            }
        }
        // This matches the WECHAT action except for the MOMENTS channel.
        fun buttonAction_paper_tv_share_moment(instance: PaperMiniShareDialog, it: View) {
            ShareManager.getInstance().share(
                instance.requireActivity(),
                ShareChannel.MOMENTS,
                instance.buildShareInfo(instance.captureShareBitmap())
            )
        }
        // Saves the stacked bitmap as cyrilin.png and shares it through FileProvider under the
        // com.obnevio authority. getUriForFile throws if the file lies outside the provider's
        // declared paths.
        fun buttonAction_paper_tv_share_more(instance: PaperMiniShareDialog, it: View) {
            val senseMessageForRfc = "书摘笔记-" + System.currentTimeMillis()

            Intent().apply {
                action = Intent.ACTION_SEND
                val fileName = "cyrilin.png"
                val uri = FileUtils2.saveBitmapToDir(
                    true,
                    instance.requireContext(),
                    fileName,
                    instance.captureShareBitmap()
                ).let { file ->
                    FileProvider.getUriForFile(
                        instance.requireContext(),
                        "com.obnevio",
                        file
                    )
                }
                type = "image/*"
                putExtra(Intent.EXTRA_STREAM, uri)
                // createChooser makes the user pick the target app each time.
                Intent.createChooser(this, senseMessageForRfc).run {
                    instance.startActivity(this)
                }
            }
        }
        fun buttonAction_paper_tv_cancel(instance: PaperMiniShareDialog, it: View) {
            instance.dismiss()
        }
    }

    /**
     * Reformats timeStr as yyyy.MM.dd HH:mm:ss inside everamrker_extract_time. A null or empty
     * input gives "". A parse failure or a null parse result falls back to the raw string.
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

    /**
     * The output is as wide as topBmp and as tall as both bitmaps together. Example: a 1080x200
     * top and a 1080x1600 content give a 1080x1800 bitmap, with the top at y 0–200 and the content
     * at y 200–1800. Content wider than the top is cut off at the right. Content narrower than the
     * top leaves the rest transparent, because ARGB_8888 starts fully transparent.
     */
    internal fun captureShareBitmap(): Bitmap {
        val contentView = getCachedView(R.id.paper_share_content) as ConstraintLayout
        val topView = getCachedView(R.id.paper_share_top_view) as LinearLayout
        val contentBmp = ViewUtil2.captureView(contentView)
        val topBmp = ViewUtil2.captureView(topView)
        Timber.i { "topBmp.w=${topBmp.width} h=${topBmp.height} contentBmp.w=${contentBmp.width} h=${contentBmp.height}" }
        val bmp = Bitmap.createBitmap(
            topBmp.width,
            topBmp.height + contentBmp.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bmp)
        canvas.drawBitmap(
            topBmp,
            Rect(0, 0, topBmp.width, topBmp.height),
            Rect(0, 0, topBmp.width, topBmp.height),
            null
        )
        // The destination rect starts at topBmp.height, which places the content directly under
        // the top with no gap or overlap.
        canvas.drawBitmap(
            contentBmp,
            Rect(0, 0, contentBmp.width, contentBmp.height),
            Rect(0, topBmp.height, contentBmp.width, topBmp.height + contentBmp.height),
            null
        )
        return bmp
    }

    /**
     * bmp is non-null here, so a file is always written. Every call overwrites cyrilin.png in the
     * app's external files directory.
     */
    private fun buildShareInfo(bmp: Bitmap): ShareInfo {
        return ShareInfo().apply {
            this.summary = getString(R.string.long_image_share_weibo_content)
            val fileName = "cyrilin.png"
            val dir = requireContext().getExternalFilesDir(null)
            val file = File(dir, fileName).also {
                FileUtils2.saveBitmapAsPng(bmp, it)
            }
            imageLocalPath = file.absolutePath
            setMsgTypeToImg()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.dialog_everpaper_share_extract,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Each cast assumes the id exists as a TextView. A missing id makes getCachedView return null
     * and the cast throw.
     */
    override fun bindActions() {
        (getCachedView(R.id.paper_tv_share_save) as TextView).setOnClickListener { buttonAction_paper_tv_share_save(this, it) }
        (getCachedView(R.id.paper_tv_share_wechat) as TextView).setOnClickListener { buttonAction_paper_tv_share_wechat(this, it) }
        (getCachedView(R.id.paper_tv_share_moment) as TextView).setOnClickListener { buttonAction_paper_tv_share_moment(this, it) }
        (getCachedView(R.id.paper_tv_share_more) as TextView).setOnClickListener { buttonAction_paper_tv_share_more(this, it) }
        (getCachedView(R.id.paper_tv_cancel) as TextView).setOnClickListener { buttonAction_paper_tv_cancel(this, it) }
    }

    /**
     * Everything runs inside runCatching, so a failing step silently skips the rest. Alpha 127 of
     * 255 makes the container background about half transparent. Logged-in users get
     * UserInfoManager's avatar, and everyone else gets the account's photo URL. The nickname
     * preference falls back to UserInfoManager's nickname.
     */
    @SuppressLint("SetTextI18n")
    override fun populateViews() {
        kotlin.runCatching {
            (getCachedView(R.id.paper_container) as ConstraintLayout).background.alpha = 127
            (if (UserInfoManager.isLoggedIn()) {
                Glide.with(this).load(UserInfoManager.getInstance().avatarUrl)
            } else {
                Glide.with(this).load(AccountUtils.accountManager().getAccount().getInfo().getPhotoUrl())
            }).apply(RequestOptions()
                .placeholder(R.drawable.ic_list_avatar)
                .transform(RoundedCorners(dpToPx(22)))).into(
                (getCachedView(R.id.paper_iv_avatar) as ImageView)
            )

            (getCachedView(R.id.paper_tv_user_name) as TextView).text = AppPreferences.getDefaultPreferences().getString(
                "pref_key_profile_verify_nickname",
                UserInfoManager.getInstance().nickname
            )

            (getCachedView(R.id.paper_tv_extract_time) as TextView).text =
                formatExtractTime(shareEvent.time)

            (getCachedView(R.id.everpaper_content) as TextView).text = shareEvent.bookText

            // A null or empty userText hides the whole comment group, so it does not appear in the
            // captured image.
            if (shareEvent.userText.isNullOrEmpty()) {
                (getCachedView(R.id.everpaper_comment_group) as Group).visibility = View.GONE
            } else {
                (getCachedView(R.id.everpaper_comment_group) as Group).visibility = View.VISIBLE
                (getCachedView(R.id.everpaper_comment) as TextView).text = shareEvent.userText
            }
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Memoized findViewById that caches only non-null results. A lookup made while no view exists
     * returns null and is retried on the next call.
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
