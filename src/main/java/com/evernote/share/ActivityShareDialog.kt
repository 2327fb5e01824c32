/*
 * Shows a dialog that lists the share channels a ShareInfo allows, in a five-column grid, and
 * hands the chosen channel to ShareManager. onCreate builds the channel list, writing the label
 * and icon onto each ShareChannel value, and gives the list to an adapter whose click callback
 * prepares the share. If the share has an image URL and the channel is not copy-link, Glide loads
 * the image first and turns it into a local PNG file or a downscaled thumbnail. Each click or
 * cancel dismisses the dialog and records a tracking event. Dialogs are created only through the
 * companion's show.
 */
package com.evernote.share

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.share.ShareChannel
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.FileUtils2
import com.evernote.util.StringUtils2
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.obnevio.R
import com.obnevio.share.dialog.ShareBaseDialog
import share.ShareManager
import com.bumptech.glide.request.target.SimpleTarget
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.sqrt

/**
 * The constructor is private, so show is the only entry point; url is read only by
 * trackShareChannel.
 */
class ActivityShareDialog private constructor(activity: Activity, private var shareInfo: ShareInfo, private val url: String?) : ShareBaseDialog(
    activity
) {

    /**
     * Span count of the grid; with all five channels present, they fill one row.
     */
    private val columnCount = 5

    private lateinit var mShareAdapter: ActivityShareAdapter

    /**
     * activity is a ShareBaseDialog property; the install checks and every ShareManager.share call
     * below read it.
     */
    init {
        this.activity = activity
    }

    //分享通道适配器
    class ActivityShareAdapter(private var items: List<ShareChannel>, private val onItemClick: (ShareChannel) -> Unit) :
        RecyclerView.Adapter<ActivityShareAdapter.ShareViewHolder>() {

        class ShareViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Both views are looked up once per holder from item_activity_share.
             */
            val imageView: ImageView = itemView.findViewById(R.id.share_img)
            val titleView: TextView = itemView.findViewById(R.id.share_title)
        }

        override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {
            val item = items[position]
            holder.imageView.setImageResource(item.drawableId)
            holder.titleView.setText(holder.titleView.context.getText(item.desc))
            // Each bind replaces the row's listener, so a recycled row always reports the item it
            // now shows.
            holder.itemView.setOnClickListener {
                onItemClick.invoke(item)
            }
        }

        companion object {
            /** A channel's click, as the row's own listener handles it: the channel goes to the adapter's callback. */
            @JvmStatic
            fun onItemClicked(adapter: ActivityShareAdapter, channel: ShareChannel, view: View?) = adapter.onItemClick.invoke(channel)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
            return ShareViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_activity_share, parent, false))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_activity_share)
        //根据是否有权限和或者渠道是否可以分享，展现不同的ShareChannel Item
        val shareChannelList = ArrayList<ShareChannel>()
        // A channel is added only when showChannels names it; the app channels also need their app
        // installed, while copy link needs no app. The order is always WeChat, Moments, QQ, Weibo,
        // copy link.
        if (shareInfo.showChannels.contains("wechat")) {
            if (DisplayUtils.isAppInstalled(activity, "com.tencent.mm")) {
                // The label and icon are written onto the ShareChannel.WECHAT value itself, so any
                // other code using that value sees these ids too.
                val wechat = ShareChannel.WECHAT
                wechat.desc = R.string.share_dialog_wechat
                wechat.drawableId = R.mipmap.ic_share_dialog_wechat
                shareChannelList.add(wechat)
            }
        }


        if (shareInfo.showChannels.contains("moments")) {
            // Moments is offered only when the same package as the WeChat entry is installed.
            if (DisplayUtils.isAppInstalled(activity, "com.tencent.mm")) {
                val QCircle = ShareChannel.MOMENTS
                QCircle.desc = R.string.share_dialog_moments
                QCircle.drawableId = R.mipmap.ic_share_dialog_monents
                shareChannelList.add(QCircle)
            }
        }

        if (shareInfo.showChannels.contains("qq")) {
            if (DisplayUtils.isAppInstalled(activity, "com.tencent.mobileqq")) {
                val qq = ShareChannel.QQ
                qq.desc = R.string.share_dialog_qq
                qq.drawableId = R.mipmap.ic_share_dialog_qq
                shareChannelList.add(qq)
            }
        }

        if (shareInfo.showChannels.contains("weibo")) {
            // Weibo is detected through the Weibo SDK rather than a package lookup.
            val wbAPI = WBAPIFactory.createWBAPI(activity)
            if (wbAPI.isWBAppInstalled) {
                val weibo = ShareChannel.WEIBO
                weibo.desc = R.string.share_dialog_weibo
                weibo.drawableId = R.mipmap.ic_share_dialog_weibo
                shareChannelList.add(weibo)
            }
        }

        if (shareInfo.showChannels.contains("copylink")) {
            val copylink = ShareChannel.CopyLink
            copylink.desc = R.string.share_dialog_copylink
            copylink.drawableId = R.mipmap.ic_share_dialog_link
            shareChannelList.add(copylink)
        }

        //面板的分享按钮点击事件

        mShareAdapter = ActivityShareAdapter(
            shareChannelList,
            onItemClick = { channel ->
                when {
                    // Copy link is shared at once without loading any image, and so is any share
                    // with an empty image URL.
                    channel == ShareChannel.CopyLink ->
                        ShareManager.getInstance().share(activity!!, channel, shareInfo)
                    StringUtils2.isEmpty(shareInfo.image) -> ShareManager.getInstance().share(activity!!, channel, shareInfo)
                    else -> {
                        // Glide loads the image asynchronously, so dismiss and tracking below run
                        // first. The share happens later, from this callback, after the dialog is
                        // gone.
                        Glide.with(context).load(shareInfo.image).into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                                val drawable = resource
                                // The URL is cleared before sharing, so ShareManager receives the
                                // loaded image through thumbData or imageLocalPath instead.
                                shareInfo.image = ""
                                // Other drawable types are drawn into a new bitmap.
                                var bitmap = if (drawable is BitmapDrawable) drawable.bitmap else drawableToBitmap(drawable)
                                // Downscales non-image messages whose pixel memory exceeds 65536
                                // bytes. Each side is divided by sqrt(byteCount / 65536). Example:
                                // 512x512 ARGB_8888 is 1,048,576 bytes, so rate is 16, x is 4, and
                                // the result is 128x128, which is 65,536 bytes.
                                if (bitmap.byteCount > 65536 && !shareInfo.isMsgTypeImg()) {
                                    val rate = bitmap.byteCount * 1.0 / 65536
                                    val x = sqrt(rate)
                                    val newWidth = (bitmap.width / x).toInt()
                                    val newHeight = (bitmap.height / x).toInt()
                                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
                                }
                                // These PNG bytes are used only as thumbData; for image messages
                                // the bitmap is saved separately below.
                                val baos = ByteArrayOutputStream()
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                                if (shareInfo.isMsgTypeImg()) {
                                    // Image messages keep the full-size bitmap in one fixed file,
                                    // which each such share overwrites.
                                    val f = File(context.getExternalFilesDir(null), "activity_share.png")
                                    FileUtils2.saveBitmapAsPng(bitmap, f)
                                    shareInfo.imageLocalPath = f.absolutePath
                                } else {
                                    shareInfo.thumbData = baos.toByteArray()
                                }
                                ShareManager.getInstance().share(activity!!, channel, shareInfo)
                            }

                            // If loading fails, the share still goes ahead, with no thumbnail and
                            // with the image URL left in place.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                ShareManager.getInstance().share(activity!!, channel, shareInfo)
                            }
                        })
                    }
                }
                dismiss()
                trackShareChannel(channel)
            })

        val recyclerView = findViewById<RecyclerView>(R.id.share_content)
        // The grid is attached only if the layout contains the share_content view.
        if (recyclerView != null) {
            recyclerView.layoutManager = GridLayoutManager(activity, columnCount)
            recyclerView.adapter = mShareAdapter
        }
        //面板的取消点击事件
        val dismissButton = findViewById<TextView>(R.id.dialog_share_dismiss)
        dismissButton?.setOnClickListener {
            // Cancel is tracked with a null channel, which is recorded as "cancel".
            trackShareChannel(null)
            dismiss()
        }
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        // Drawables without an intrinsic size report a non-positive value, which becomes 1, so the
        // bitmap is at least 1x1 pixels.
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(Canvas(b))
        return b
    }

    private fun trackShareChannel(channel: ShareChannel?) {
        // Maps the channel to its event label; null, or any unlisted channel, gives "cancel".
        val channelStr = when (channel) {
            ShareChannel.WECHAT -> "wechat"
            ShareChannel.MOMENTS -> "moments"
            ShareChannel.QQ -> "QQ"
            ShareChannel.WEIBO -> "weibo"
            ShareChannel.CopyLink -> "pasteLink"
            else -> "cancel"
        }
        Tracker.trackEvent("commonShare", "commonShare_${channelStr}", channelStr, null)

        //学生优惠埋点
        if (!url.isNullOrEmpty() && this.url!!.contains("/events/student-discount/intro") == true) {
            val spm = when (channel) {
                ShareChannel.WECHAT -> "click_share_thru_wechat"
                ShareChannel.QQ -> "click_share_thru_qq"
                else -> " "
            }
            Tracker.trackEvent("yxbj_student", spm, "introduction", null, mapOf("event_type" to "click"))
        }
    }

    companion object {
        /**
         * Holds the most recently shown dialog; each call to show replaces it.
         */
        @SuppressLint("StaticFieldLeak")
        private lateinit var mActivityShareDialog: ActivityShareDialog

        @JvmStatic
        fun show(activity: Activity, shareInfo: ShareInfo, urlString: String): ActivityShareDialog {
            mActivityShareDialog = ActivityShareDialog(activity, shareInfo, urlString)
            mActivityShareDialog.show()
            return mActivityShareDialog
        }
    }
}
