/*
 * A horizontally scrolling row of share-channel items inflated from a layout; each child of
 * ll_share present after inflation gets this view as its click listener. onClick maps the clicked
 * id to a channel, a tracking action and a destination name. It asks shareBlock for a ShareInfo
 * and hands the result to ShareManager when the context is an Activity. Item widths come from the
 * screen width, at init and again on each configuration change. addSaveToAlbumOption inserts an
 * extra item at index 5 that either requests storage permission or renders a bitmap and saves it
 * to the gallery.
 */
package com.obnevio.discoveryinxiang.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.share.model.ShareInfo
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.ShareImageHelper
import app.ext.dpToPx
import kotlin.math.roundToInt
import kotlin.properties.Delegates
import app.share.ShareChannel
import share.ShareManager

/**
 * 横向滚动的分享渠道控件
 */
class ScrollShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * 分享接口
     */
    private var shareBlock: ((ShareChannel, String?, String?) -> ShareInfo?)? =
        null

    /**
     * Delegates.notNull throws if this is read before adjustItemWidths first assigns it.
     */
    private var resetWidth: Int by Delegates.notNull()

    init {
        LayoutInflater.from(context).inflate(R.layout.scroll_share, this, true)
        // Runs in init, so resetWidth is set before any caller can add the save option, which
        // reads it.
        adjustItemWidths()
        // Only children present at this point get this listener; the save item added later uses
        // its own action instead.
        findViewById<LinearLayout>(R.id.ll_share).let { viewGroup ->
            repeat(viewGroup.childCount) {
                viewGroup.getChildAt(it).setOnClickListener(this)
            }
        }
    }

    private fun adjustItemWidths() {
        val metrics = resources.displayMetrics
        // Example: on a 1080 px wide screen at density 3, 13 dp is 39 px, and (1080 - 78) / 5.4 =
        // 185.6 rounds to 186 px per item.
        val w = (
                (metrics.widthPixels - context.dpToPx(13) * 2)
                        / 5.4
                ).roundToInt()
        resetWidth = w

        // 每个item平均宽度为屏幕宽度除去左右13dp的margin后除以5.4，且不小于文字宽度
        findViewById<LinearLayout>(R.id.ll_share).let { viewGroup ->

            for (i in 0 until viewGroup.childCount) {
                val child = viewGroup.getChildAt(i)
                // Children that are not TextViews keep their layout width.
                if (child is TextView) {
                    val tv = child
                    val layoutParams = tv.layoutParams
                    val text = tv.text.toString()
                    var width = resetWidth
                    val paint = tv.paint
                    val textWidth = paint.measureText(text).toInt()
                    // An item is never narrower than its label's measured width, so long labels
                    // widen their item.
                    if (width < textWidth) {
                        width = textWidth
                    }
                    layoutParams.width = width
                    tv.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * 加入保存相册按钮
     * @param shareTitle note title
     */
    fun addSaveToAlbumOption(shareTitle: String?, clickEvent: () -> Bitmap?) {
        // Without storage permission a tap only requests it and saves nothing, so the user must
        // tap again after granting.
        val action: (View) -> Unit = {
            if (!PermissionHelper.getInstance()
                    .hasPermission(Permission.STORAGE)
            ) {
                PermissionHelper.getInstance().requestPermission(Permission.STORAGE)
            } else {
                // 保存时显示进度
                ShareImageHelper.showLoadingDialogForContext(
                    context, R.string.ever_hub_saving,
                    true, null
                )
                // clickEvent runs synchronously on the main thread, where click listeners run,
                // while the saving dialog is shown.
                val bitmap = clickEvent.invoke()
                ShareImageHelper.dismissLoadingDialog()
                if (bitmap != null) {
                    //保存图片
                    ShareImageHelper.showLoadingDialogForContext(
                        context, R.string.ever_hub_saved_to_album,
                        false, {
                            it?.finish()
                        }
                    )
                    // A title of up to 50 characters becomes both the image title and its
                    // description; a null or longer title uses the default name.
                    val mFileName = if (shareTitle != null &&
                        shareTitle.length <=
                        50
                    ) {
                        // 标题不超过50个字时以标题作为保存后的文件名，
                        // 否则使用默认文件名
                        shareTitle
                    } else {
                        "示例笔记"
                    }
                    // The return value of insertImage is not checked, so the saved dialog appears
                    // whatever the outcome.
                    MediaStore.Images.Media.insertImage(
                        context.contentResolver,
                        bitmap, mFileName, mFileName
                    )
                }
            }
        }
        // Because this item is a TextView inside ll_share, later adjustItemWidths runs resize it
        // with the same rule.
        val tv = TextView(context).apply {
            setTextAppearance(context, R.style.style_ever_hub_share_channel)
            val w = resetWidth
            val saveWidth = paint.measureText(
                resources.getString(R.string.ever_hub_save_to_album)
            ).toInt()
            layoutParams = LinearLayout.LayoutParams(
                if (w < saveWidth) saveWidth else w,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER
            setText(R.string.ever_hub_save_to_album)
            val img: Drawable = resources.getDrawable(R.mipmap.ic_share_save_album)
            // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic
            // size is set here.
            img.setBounds(0, 0, img.intrinsicWidth, img.intrinsicHeight)
            setCompoundDrawables(
                null, img, null, null
            )
            setOnClickListener(action)
        }
        // Index 5 puts the item after the first five children; addView throws if ll_share holds
        // fewer than five.
        findViewById<LinearLayout>(R.id.ll_share).addView(
            tv,
            5
        )
    }

    /**
     * 分享视图按钮点击事件，将点击事件回调给外层，走默认分享逻辑
     */
    override fun onClick(view: View?) {
        var shareChannel: ShareChannel? = null
        var shareAction: String? = null
        var shareDest: String? = null
        var shareInfo: ShareInfo? = null
        // An unknown or null view id leaves shareChannel null, and the method returns below.
        when (view?.id) {
            R.id.tv_share_wechat -> {
                shareChannel = ShareChannel.WECHAT
                shareAction = "click_share_wechat"
                shareDest = "weixin"
            }
            R.id.tv_share_moment -> {
                shareChannel = ShareChannel.MOMENTS
                shareAction = "click_share_moment"
                shareDest = "pengyouquan"
            }
            R.id.tv_share_weibo -> {
                shareChannel = ShareChannel.WEIBO
                shareAction = "click_share_weibo"
                shareDest = "weibo"
            }
            R.id.tv_share_qq -> {
                shareChannel = ShareChannel.QQ
                shareAction = "click_share_qq"
                shareDest = "qq"
            }
            R.id.tv_share_qzone -> {
                shareChannel = ShareChannel.QZONE
                shareAction = "click_share_qzone"
                shareDest = "qzone"
            }
        }
        if (shareChannel == null) {
            return
        }
        // A null shareBlock or a null ShareInfo means nothing is shared; the block gets the action
        // and destination strings along with the channel.
        shareInfo = shareBlock?.invoke(shareChannel, shareAction, shareDest)
        if (shareInfo != null) {
            val activity = context
            // A context that is not an Activity skips the share without any message.
            if (activity is Activity) {
                ShareManager.getInstance().share(activity, shareChannel, shareInfo)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes widths from the new display metrics, for example after rotation changes
        // widthPixels.
        adjustItemWidths()
    }

    /**
     * 设置分享点击事件
     */
    fun setShareBlock(block: ((ShareChannel, String?, String?) -> ShareInfo?)?) {
        shareBlock = block
    }
}
