/*
 * Builds share images and manages one shared loading dialog for share flows. A bitmap rides on an
 * Intent as a binder under "binder_bitmap", and getBitmap reads it back on the receiving side.
 * captureRecyclerView renders a range of adapter items off-screen and stacks them into one tall
 * bitmap, which it can hand to addBlur to paint a 150-pixel band at the bottom. showLoadingDialog,
 * its delayed auto-dismiss and dismissLoadingDialog all read and replace the same loadingDialog
 * field. The logging helpers write to the logger only when offline mode is off.
 */
package com.obnevio.discoveryinxiang.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.LruCache
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.util.HandlerUtil
import com.obnevio.R
import logging3.Timber as Logger
import ok.IBitmapBinder

object ShareImageHelper {

    /**
     * The bitmap is wrapped in a binder instead of being put into the extras directly, and the key
     * must match the one getBitmap reads; a null bitmap leaves the intent untouched.
     */
    fun attachBitmap(intent: Intent, bitmap: Bitmap?) {
        // 传递bitmap对象
        bitmap?.let {
            val bundle = Bundle().apply {
                putBinder("binder_bitmap", BitmapBinder(it))
            }
            intent.putExtras(bundle)
        }
    }

    /**
     * Returns a new bitmap bitmapHeight tall with the source drawn at the top and the ic_bg_blur
     * drawable filling a 150-pixel band at the bottom; for example, bitmapHeight 2000 puts the
     * band on rows 1850 to 1999. Any failure is logged and gives null.
     */
    fun addBlur(bitmap: Bitmap, context: Context, bitmapHeight: Int): Bitmap? {
        return runCatching {
            // 生成长图底色
            val longBitmap = Bitmap.createBitmap(bitmap.width, bitmapHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(longBitmap)
            canvas.drawBitmap(bitmap, 0f, 0f, null)

            //画毛玻璃
            val blurHeight = 150
            val bitmapBlur = Bitmap.createBitmap(
                bitmap.width,
                blurHeight,
                Bitmap.Config.ARGB_8888
            )
            // If the drawable cannot be loaded, the band stays transparent.
            ContextCompat.getDrawable(context, R.drawable.ic_bg_blur)?.let {
                kotlin.run {
                    it.setBounds(0, 0, bitmap.width, blurHeight)
                    val blurCanvas = Canvas(bitmapBlur)
                    it.draw(blurCanvas)
                }
            }

            canvas.drawBitmap(bitmapBlur, 0f, (bitmapHeight - blurHeight).toFloat(), null)

            canvas.save()
            canvas.restore()
            longBitmap
        }.onFailure { logShareError(it, "addBlur error") }.getOrNull()
    }

    /**
     * Positions start..end are inclusive and each gets a fresh view holder, measured at this
     * RecyclerView's width with unbounded height, so items that are off screen are drawn too. If
     * there is no adapter or anything throws, the result is null.
     */
    fun RecyclerView.captureRecyclerView(
        start: Int,
        end: Int,
        needBlur: Boolean
    ): Bitmap? {
        var result: Bitmap? = runCatching {
            val adapter = adapter ?: return@runCatching null

            val paint = Paint()
            var height = 0
            //给定缓存大小
            val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
            val cacheSize: Int = maxMemory / 8
            //创建ImageCache
            val bitmapCache: LruCache<String, Bitmap> =
                LruCache<String, Bitmap>(cacheSize)
            // The first pass caches each item's drawing and sums the heights; for example, items
            // 200, 300 and 250 tall give a 750-pixel bitmap.
            for (i in start..end) {
                val holder = adapter.createViewHolder(
                    this@captureRecyclerView,
                    adapter.getItemViewType(i)
                )
                adapter.onBindViewHolder(holder, i)
                //测量ViewHolder
                holder.itemView.measure(
                    MeasureSpec.makeMeasureSpec(
                        this@captureRecyclerView.width,
                        MeasureSpec.EXACTLY
                    ),
                    MeasureSpec.makeMeasureSpec(
                        0,
                        MeasureSpec.UNSPECIFIED
                    )
                )
                //布局ViewHolder
                holder.itemView.layout(
                    0,
                    0,
                    holder.itemView.measuredWidth,
                    holder.itemView.measuredHeight
                )
                holder.itemView.isDrawingCacheEnabled = true
                holder.itemView.buildDrawingCache()
                val drawingCache: Bitmap? =
                    holder.itemView.drawingCache
                if (drawingCache != null) {
                    bitmapCache.put(
                        i.toString(),
                        drawingCache
                    )
                }
                height += holder.itemView.measuredHeight
            }
            val bitmap = Bitmap.createBitmap(
                this@captureRecyclerView.measuredWidth,
                height,
                Bitmap.Config.ARGB_8888
            )

            val bigCanvas = Canvas(bitmap)
            //TODO 获取RecyclerView的背景色，所有ItemView都按照此背景给, 如果是图片就别想了
            val background = this@captureRecyclerView.background
            // Only a solid color background is painted, so any other background leaves uncovered
            // areas transparent.
            if (background is ColorDrawable) {
                val color: Int = background.color
                //先把整个Bitmap绘制一个底色
                bigCanvas.drawColor(color)
            }
            var top = 0
            // The second pass stacks the cached bitmaps so that top goes 0, 200, 500 for the
            // example above, and it recycles each bitmap once drawn. A position whose drawing
            // cache was null has no entry, so the draw throws and the whole capture becomes null.
            for (i in start..end) {
                val bitmap1 = bitmapCache[i.toString()]
                bigCanvas.drawBitmap(
                    bitmap1,
                    0f,
                    top.toFloat(),
                    paint
                )
                top += bitmap1.height
                bitmap1.recycle()
            }

            bitmap
        }.onFailure { logShareError(it, "captureRecyclerView error") }.getOrNull()
        // Blur is added after capture using the capture's own height, so the band covers its last
        // 150 rows; if addBlur fails, the result becomes null.
        if (result != null && needBlur) {
            result = addBlur(result, context, result.height)
        }
        return result
    }

    /**
     * Returns null when the key is absent, and logs any exception from reading or unwrapping the
     * binder before also returning null.
     */
    fun Intent.getBitmap(): Bitmap? {
        val block: () -> Bitmap? = {
            if (extras?.containsKey("binder_bitmap") == true) {
                val binder = extras?.getBinder("binder_bitmap")
                IBitmapBinder.BinderWrapper.unwrap(binder).getBitmap()
            } else {
                null
            }
        }
        return runCatching { block() }.onFailure { logShareError(it, "safeInvoke error ") }.getOrNull()
    }


    /**
     * Keeps a reference to the bitmap and hands it back through the binder interface.
     */
    class BitmapBinder(private val bitmap: Bitmap) : IBitmapBinder.BinderWrapper() {
        override fun getBitmap(): Bitmap = bitmap
    }

    // 长图实现
    fun View.captureView(): Bitmap? {
        // Draws the view into an RGB_565 bitmap, which has no alpha. For ScrollView or
        // NestedScrollView the height is the sum of the children's heights, so a 3000-pixel child
        // inside a 1200-pixel view gives a 3000-pixel capture. Errors are printed and give null.
        return try {
            var totalHeight: Int = measuredHeight

            if (this is ScrollView || this is NestedScrollView) {
                val layout = this as FrameLayout
                var h = 0
                for (i in 0 until layout.childCount) {
                    h += layout.getChildAt(i).height
                }
                totalHeight = h
            }

            val returnedBitmap = Bitmap.createBitmap(
                measuredWidth,
                totalHeight,
                Bitmap.Config.RGB_565
            )
            val canvas = Canvas(returnedBitmap)
            draw(canvas)
            returnedBitmap
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A null count shows "0", 99999 shows "99999" and 100000 shows "99999+".
     */
    fun TextView.setCountText(count: Int?) {
        val textContent = when {
            count == null -> "0"
            count > 99999 -> "99999+"
            else -> "$count"
        }
        text = textContent
    }

    /**
     * Holds only the latest dialog. A new call dismisses the previous one before replacing it.
     */
    private var loadingDialog: Dialog? = null

    /**
     * isLoading true：loading状态
     * false：完成状态，自动消失
     */
    fun showLoadingDialog(
        context: Activity?,
        @StringRes messageRes: Int,
        isLoading: Boolean,
        cancelable: Boolean = true,
        onDismiss: ((Activity) -> Unit)? = null
    ) {
        // Returns without showing anything and leaves any current dialog as it is.
        if (context == null || context.isFinishing) {
            return
        }

        val dialog = Dialog(context)
        dialog.setCancelable(cancelable)
        val inflater =
            context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View =
            inflater.inflate(R.layout.dialog_ever_hub_loading, null)

        // Clearing this flag keeps the screen behind the dialog undimmed.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Remove title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(dialogView)

        dialog.window?.apply {
            setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

            setGravity(Gravity.CENTER)
        }

        val progressBar = dialogView.findViewById<ProgressBar>(R.id.progress_bar)
        progressBar?.visibility = if (isLoading) View.VISIBLE else View.GONE

        val finishIcon = dialogView.findViewById<ImageView>(R.id.iv_finish)
        finishIcon?.visibility = if (isLoading) View.GONE else View.VISIBLE

        val textDesc = dialogView.findViewById<TextView>(R.id.tv_loading_text)
        textDesc?.setText(messageRes)

        // The previous dialog is dismissed before the field is replaced, so at most one dialog
        // from this helper stays visible.
        loadingDialog?.dismiss()
        loadingDialog = dialog

        dialog.show()

        // In the finished state the dialog closes by itself after SPLASH_DISPLAY_LENGTH (1000 ms),
        // posted on the main handler.
        if (!isLoading) {
            HandlerUtil.getMainHandler().postDelayed({
                // This checks the shared field still holds this dialog, so a newer dialog is left
                // alone. If it was cleared or replaced, onDismiss is skipped. Exceptions from
                // onDismiss are swallowed.
                if (loadingDialog === dialog) {
                    dialog.dismiss()
                    loadingDialog = null
                    runCatching { onDismiss?.invoke(context) }
                }
            }, SPLASH_DISPLAY_LENGTH)
        }
    }

    /**
     * Because the field is cleared, a pending auto-dismiss finds no match and does nothing.
     */
    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun showLoadingDialogForContext(
        context: Context?,
        @StringRes messageRes: Int,
        isLoading: Boolean,
        onDismiss: ((Activity) -> Unit)?
    ) {
        // A context that is not an Activity becomes null, so nothing is shown; this dialog is
        // always cancelable.
        showLoadingDialog(context?.let { it as? Activity }, messageRes, isLoading, true, onDismiss)
    }

    private const val SPLASH_DISPLAY_LENGTH = 1000L

    /**
     * Logs the receiver at level 4 with a fixed prefix.
     */
    inline fun String.logShareInfo() {
        if (!Evernote.isOfflineMode()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "yx_bluetooth" + "everhub share " + this)
            }
        }
    }

    /**
     * Logs at level 5 together with the throwable.
     */
    fun logShareError(e: Throwable?, msg: String?) {
        if (!Evernote.isOfflineMode()) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, e, "everhub share  " + msg)
            }
        }
    }

    // 在页面 path 增加 page_source
    fun appendPageSource(url: String?, source: String): String {
        // Uses "&" when the url already has a query; for example, "a?x=1" with "home" gives
        // "a?x=1&page_source=home". A null url becomes the text "null" followed by
        // "?page_source=...".
        val separator = if (url?.contains("?") == true) "&" else "?"
        return url + separator + "page_source=" + source
    }
}
