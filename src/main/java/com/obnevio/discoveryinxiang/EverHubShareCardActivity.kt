/*
 * Shows a preview card for sharing an article, clipped article, selected excerpt, topic or tag,
 * built from a ShareInfo. The companion starters put the ShareInfo into the intent, move any
 * bitmap out of it through ShareImageHelper and start this activity. onCreate then reads those
 * extras, shows the one layout group matching shareType, fills it, draws a QR code for the target
 * URL and hands the scroll view a saver and an album option. The edit button opens
 * EverHubOwnWordsEditActivity, and the text it returns goes through the ownWords setter, which
 * updates the card and, if needed, loads the user's avatar. Because the setter touches views, it
 * must not run before setContentView.
 */
package com.obnevio.discoveryinxiang

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.share.model.ShareInfo
import com.evernote.task.util.AndroidUtils.newIntentWithExtras
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.ShareImageHelper
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.discoveryinxiang.util.UserInfoManager
import com.evernote.ui.helper.DisplayUtils.dpToPx
import kotlinx.android.synthetic.main.activity_ever_hub_share.*

class EverHubShareCardActivity : EvernoteActivity(), View.OnClickListener {

    companion object {

        /**
         * A null context returns before anything runs, so the ShareInfo is left unchanged.
         * Otherwise the caller's ShareInfo is changed: its bitmap is cleared and its message type
         * is set to image.
         */
        private fun startShareCard(context: Context?, shareInfo: ShareInfo, intentBlock: ((Intent) -> Unit)?) {
            context ?: return
            val intent = newIntentWithExtras(
                context,
                EverHubShareCardActivity::class.java,
                "share_model" to shareInfo)
            // the bitmap travels separately from the serialized share model
            if (shareInfo.bmp != null) {
                ShareImageHelper.attachBitmap(intent, shareInfo.bmp)
                // Clearing bmp after attaching it, and before startActivity, keeps the bitmap out
                // of the serialized share_model extra.
                shareInfo.bmp = null
            }
            shareInfo.setMsgTypeToImg()
            // The block runs before startActivity, so any extra it adds reaches onCreate.
            intentBlock?.invoke(intent)
            context.startActivity(intent)
            // Only shareType 3, the excerpt case, sends article_select as the second tracking
            // value.
            ShareTracker.trackShitangShare("share_finish_card_previewshow", if (shareInfo.shareType == 3) "article_select" else null, null, null)
        }

        // 分享摘录
        fun launchWithText(context: Context?, articleSelectText : String?,shareInfo: ShareInfo) {
            startShareCard(context, shareInfo) { it.putExtra("article_select_text", articleSelectText) }
        }

        /**
         * Does the same as start: neither adds any extra.
         */
        fun launch(context: Context?, shareInfo: ShareInfo) {
            startShareCard(context, shareInfo, null)
        }

        fun start(context: Context?, shareInfo: ShareInfo) {
            startShareCard(context, shareInfo, null)
        }
    }

    // Stays 1, the article layout, when no share_model extra arrives.
    private var shareType : Int = 1
    private var captureBitmap: Bitmap? = null
    private var articleSelectText : String? = null
    internal var shareInfo : ShareInfo? = null
    // Null or empty hides the own-words group. Any other value shows the text, sends a tracking
    // event and, only while tv_share_user is blank, loads an avatar into a source line. Once that
    // line is filled, later edits do not reload it.
    private var ownWords: String? = null
        set(value) {
            field = value
            if (value.isNullOrEmpty()) {
                group_own_words.visibility = View.GONE
            } else {
                tv_own_words.text = value
                ShareTracker.trackShitangShare("card_share_edit_success")
                if (tv_share_user.text.toString().trim().isEmpty()) {
                    // A logged-in UserInfoManager user supplies the avatar URL; otherwise it comes
                    // from the account manager's info.
                    val avatarUrl = if (UserInfoManager.isLoggedIn()) {
                        UserInfoManager.getInstance().avatarUrl
                    } else {
                        AccountUtils.accountManager().getAccount().getInfo().getPhotoUrl()
                    }
                    // With no avatar URL, no load starts and the source line stays blank.
                    if (avatarUrl != null) {
                        Glide.with(tv_share_user).load(avatarUrl)
                            .apply(RequestOptions().error(R.drawable.ic_list_avatar)
                                .transform(RoundedCorners(dpToPx(40))))
                            .into(object : com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                override fun onLoadFailed(placeholder: Drawable?) {
                                    // Glide passes the error drawable here, ic_list_avatar; if
                                    // that is null, the text stays as it was.
                                    placeholder ?: return
                                    tv_share_user.text = createSourceSpan(placeholder)
                                }

                                override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                                    tv_share_user.text = createSourceSpan(resource)
                                }
                            })
                    }
                }
                group_own_words.visibility = View.VISIBLE
            }

        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_share)
        intent?.extras?.apply {
            // The bitmap is read back from the intent through ShareImageHelper, the same helper
            // that attached it in startShareCard.
            captureBitmap = intent?.let { with(ShareImageHelper) { it.getBitmap() } }
            if (containsKey("share_model")) {
                // A missing or null model leaves shareType at 1.
                shareInfo = getSerializable("share_model") as ShareInfo?
                shareType = shareInfo?.shareType ?: 1
            }
            if (containsKey("article_select_text")) {
                articleSelectText = getString("article_select_text")
            }
        }

        findViewById<TextView>(R.id.tv_title).setText(R.string.ever_hub_generate_card)
        // This runs the setter with null so the own-words group starts hidden; it has to come
        // after setContentView.
        ownWords = null

        // 1 picks the article group, 2 the clipper group and 3 the excerpt group; every other
        // value, such as 4 or 5, uses the topic-title group.
        val scrollShareGroup = when (shareType) {
            1 -> group_article
            2 -> group_clipper_article
            3 -> group_article_select
            else -> group_topic_title
        }
        // Each of the four groups becomes VISIBLE only if it is the chosen one; the rest become
        // GONE.
        group_article.setGroupVisibility(scrollShareGroup)
        group_article_select.setGroupVisibility(scrollShareGroup)
        group_topic_title.setGroupVisibility(scrollShareGroup)
        group_clipper_article.setGroupVisibility(scrollShareGroup)

        tv_topic_empty.visibility = View.GONE

        when(shareType) {
            1 -> {
                bindArticleCard(iv_article, iv_article_avatar, tv_article_user)
                tv_article_title.text = shareInfo?.title
            }
            2 -> {
                bindArticleCard(iv_clipper_article, iv_clipper_article_avatar, tv_clipper_article_user)
            }
            3 -> {
                tv_article_select_title.text = String.format(getString(R.string.ever_hub_share_user_extract),UserInfoManager.getInstance().getNickname())
                tv_article_select_content.text = articleSelectText
                tv_article_from.setText(R.string.from_article)
                tv_article_from_title.text = shareInfo?.title
            }
            else -> {
                // The empty-topic message shows only when no capture bitmap came with the intent.
                tv_topic_empty.visibility = if (captureBitmap == null) View.VISIBLE else View.GONE
                val title = shareInfo?.title
                val isTag = shareType == 5
                // For shareType 5 with title "【Foo】", the brackets are stripped and "Foo" is
                // shown; any other type, or a title missing either bracket, is shown as it is.
                val titleContent = if (isTag && title != null && title.startsWith("【")
                    && title.endsWith("】")) title.substringAfter("【").substringBefore("】")
                               else title
                tv_topic_title.text = titleContent
                tv_topic_desc.setText(if (isTag) R.string.ever_hub_tag else R.string.ever_hub_topic)
            }
        }

        with(ShareImageHelper) { "share card url : ${shareInfo?.targetUrl}".logShareInfo() }
        // Type 2 encodes the raw target URL, type 3 adds the select-text page source, and all
        // others add the card page source; a null targetUrl gives null QR content.
        val qrcodeUrl = when(shareType){
            2 -> shareInfo?.targetUrl
            3 -> shareInfo?.targetUrl?.let { ShareImageHelper.appendPageSource(it, "android_shitang_share_select_text") }
            else -> shareInfo?.targetUrl?.let { ShareImageHelper.appendPageSource(it, "android_shitang_share_card") }
        }
        // Draws a 57dp square QR code in the dark common color on white.
        iv_code.setImageBitmap(DisplayUtils.createQrCode(qrcodeUrl, dpToPx(57), dpToPx(57), null, null, "0", ContextCompat.getColor(this, R.color.yxcommon_day_ff000000_1), ContextCompat.getColor(this, R.color.white)))

        tv_ever_hub_title.text = "阅读广场"
        tv_ever_hub_desc.text = "长按识别二维码 阅读全部内容"

        // Without a capture bitmap, the capture view is removed from the layout rather than left
        // empty.
        if (captureBitmap == null) {
            iv_share_capture.visibility = View.GONE
        } else {
            iv_share_capture.visibility = View.VISIBLE
            iv_share_capture.setImageBitmap(captureBitmap)
            with(ShareImageHelper) { "share capture height:${captureBitmap?.height};width:${captureBitmap?.width}".logShareInfo() }
        }
        // Saving or sharing the scrolled card goes through these helpers, which receive this
        // activity.
        scroll_share.setShareBlock(ShareCardBitmapSaver(this))
        scroll_share.addSaveToAlbumOption(shareInfo?.title, ShareBitmapProvider(this))

        tv_edit.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)

    }

    // Any returned data sets ownWords, whatever the request and result codes; data without the
    // own_words extra sets null and hides the group.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data?.let { ownWords = it.getStringExtra("own_words") }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.tv_edit -> {
                ShareTracker.trackShitangShare("card_share_edit")
                // The current text is passed in so the editor can start from it; request code 1 is
                // not checked in onActivityResult.
                val intent = newIntentWithExtras(this, EverHubOwnWordsEditActivity::class.java, "own_words" to ownWords)
                startActivityForResult(intent, 1)
            }
            R.id.iv_back,
            R.id.tv_cancel -> finish()
        }
    }

    // Records the share channel, whether this was an excerpt share, and whether the user added
    // their own words.
    internal fun trackShareFinish(channel: String?) {
        val shareSelectText = if (shareType == 3) "article_select" else null
        ShareTracker.trackShitangShare("share_finish_card_finish", shareSelectText, channel, !ownWords.isNullOrEmpty())
    }

    // Builds "—" plus three spaces plus the nickname, and puts the 20dp drawable over index 2, the
    // middle space, so the avatar sits between the dash and the name. API 29 and up centers it;
    // older versions align it to the baseline.
    private fun createSourceSpan(drawable: Drawable): SpannableString {
        val span = SpannableString("—   ${UserInfoManager.getInstance().nickname}")
        drawable.setBounds(0, 0, dpToPx(20), dpToPx(20))
        span.setSpan(ImageSpan(drawable, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) DynamicDrawableSpan.ALIGN_CENTER else DynamicDrawableSpan.ALIGN_BASELINE), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    // Matches by group equality, so only the group passed in stays visible.
    private fun Group.setGroupVisibility(shareTypeGroup: Group) = run { visibility = if (this == shareTypeGroup) View.VISIBLE else View.GONE }

    private fun bindArticleCard(share: ImageView, avatar: AvatarImageView, text: TextView) {
        // A null or empty articleImg loads the default card image, which is also shown on error.
        Glide.with(share)
            .load(if (shareInfo?.articleImg?.isNotEmpty() == true) shareInfo?.articleImg else R.drawable.ic_ever_hub_card_share_default)
            .apply(RequestOptions().error(R.drawable.ic_ever_hub_card_share_default))
            .into(share)
        // The avatar is loaded only when a URL exists; the author text may be set to null.
        shareInfo?.articleAuthorAvatar?.let{
            avatar.loadAvatar(it)
        }
        text.text = shareInfo?.articleAuthor
    }


}
