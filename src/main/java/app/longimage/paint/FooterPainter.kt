/*
 * Builds a footer view for a long image once, at construction, then paints it onto the bottom of a
 * target canvas. The constructor inflates the layout, binds the signature view model, sets the QR
 * card, sign-off rows and theme colors, then measures and lays out the root so its size is fixed
 * before any draw. draw renders that view offscreen and copies it to the canvas bottom, and
 * contentHeight lets callers leave room for it.
 */
package app.longimage.paint

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.evernote.Evernote
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.long_image.signature.SignatureSelectorViewModel
import com.obnevio.R
import com.obnevio.databinding.LongImageFooterBinding

class FooterPainter(private val orgBitmap: Bitmap?,
                    private val showQrCode: Boolean,
                    private val qrContent: String?,
                    private val darkTheme: Boolean,
                    private val signatureViewModel: SignatureSelectorViewModel): LongImagePainter {

    private val qrSize: Int
    private val binding: LongImageFooterBinding
    private val context: Context = Evernote.getAppContext()
    /**
     * Measured size of the inflated footer, set at the end of init; draw uses both to size its
     * offscreen bitmap and target strip.
     */
    private var contentWidth = 0
    internal var contentHeight = 0

    init {
        qrSize = 76.dpToPx
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.long_image_footer, null, false)

        binding.signatureViewModel = this.signatureViewModel

        val cardQrcode = binding.cardQrcode
        val tvClaim = binding.tvClaim
        // With the QR card shown the claim text sits 10 dp below it; without the card it gets 16
        // dp of top margin instead.
        if (showQrCode) {
            cardQrcode.visibility = View.VISIBLE
            val qrCodeColor = Color.parseColor("#000000")
            val transparentColor = Color.parseColor("#ffffff")
            val qrCodeBitmap = DisplayUtils.createQrCode(qrContent, qrSize, qrSize, null, null, "2", qrCodeColor, transparentColor)
            if (qrCodeBitmap != null)
                binding.ivQrcode.setImageBitmap(qrCodeBitmap)

            val layoutParams = tvClaim.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = 10.dpToPx
            tvClaim.layoutParams = layoutParams
        }
        else {
            cardQrcode.visibility = View.GONE

            val layoutParams = tvClaim.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = 16.dpToPx
            tvClaim.layoutParams = layoutParams
        }
        // The small logo and its label appear only when the QR card is hidden.
        binding.ivEverNoteSmall.visibility = if (showQrCode) View.GONE else View.VISIBLE
        binding.tvEverNote.visibility = if (showQrCode) View.GONE else View.VISIBLE
        // Each signature row is shown only when its LiveData holds true, so a null value hides the
        // row just as false does.
        binding.tvCreateTime.visibility = if(signatureViewModel.createTimeEnabled.value == true ) View.VISIBLE else View.GONE
        binding.tvNickname.text = context.getString(R.string.preview_long_image_nickname_from, signatureViewModel.signatureText.value?: "")
        binding.tvNickname.visibility = if(signatureViewModel.nicknameEnabled.value == true ) View.VISIBLE else View.GONE
        binding.tvNoteCount.text = context.getString(R.string.preview_long_image_note_count_2, signatureViewModel.noteCount)
        binding.tvRegisterDuration.visibility = if (signatureViewModel.registerDurationEnabled.value == true) View.VISIBLE else View.GONE
        binding.tvNoteCount.visibility = if (signatureViewModel.noteCountEnabled.value == true) View.VISIBLE else View.GONE
        // The dot separates duration and note count, so it appears only when both rows are
        // visible.
        binding.ivDot.visibility = if ((signatureViewModel.registerDurationEnabled.value == true) && (signatureViewModel.noteCountEnabled.value == true)) View.VISIBLE else View.GONE

        if (darkTheme) {
            binding.tvScanTip.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvQrCodeEverNote.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvEverNote.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvNickname.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvCreateTime.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvRegisterDuration.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.tvNoteCount.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_b3b3b3))
            binding.ivLogo.setImageResource(R.drawable.ic_preview_long_image_logo)
            binding.ivEverNoteSmall.setImageResource(R.drawable.ic_preview_long_image_logo)
        }
        else {
            binding.tvScanTip.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_7e7e7e))
            binding.tvQrCodeEverNote.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_7e7e7e))
            binding.tvEverNote.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_383838))
            binding.tvNickname.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_a7a7a7))
            binding.tvCreateTime.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_a7a7a7))
            binding.tvRegisterDuration.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_a7a7a7))
            binding.tvNoteCount.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_a7a7a7))
            binding.ivLogo.setImageResource(R.drawable.ic_preview_long_image_logo_light)
            binding.ivEverNoteSmall.setImageResource(R.drawable.ic_preview_long_image_logo_light)
        }
        // Applies the view model binding now, so the bound values are in the views before measure
        // reads their sizes.
        binding.executePendingBindings()

        val parentWidth = context.resources.displayMetrics.widthPixels
        // Width is fixed to the source bitmap's width, or the screen width when there is no
        // bitmap, so the footer matches the image above it.
        val widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(orgBitmap?.width ?: parentWidth, View.MeasureSpec.EXACTLY)
        // Integer.MAX_VALUE shr 1 equals the largest size a MeasureSpec can hold in its 30 size
        // bits, so the footer may take whatever height its content needs.
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 1, View.MeasureSpec.AT_MOST)
        binding.root.measure(widthMeasureSpec, heightMeasureSpec)
        contentWidth = binding.root.measuredWidth
        contentHeight = binding.root.measuredHeight
        // Layout at the measured size is needed before draw, since an unlaid-out view has zero
        // bounds and its children have no positions.
        binding.root.layout(0, 0, contentWidth, contentHeight)
    }

    /**
     * Renders the footer into a fresh ARGB_8888 bitmap on each call and copies it into the bottom
     * strip of the canvas, stretched to the canvas width. For a 1080x5000 canvas and a 400-pixel
     * footer, dstRect is (0, 4600, 1080, 5000). createBitmap rejects a zero width or height.
     */
    override fun draw(canvas: Canvas) {
        var b = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888)
        var c = Canvas(b)
        binding.root.draw(c)

        val srcRect = Rect(0, 0, b.width, b.height)
        val dstRect = Rect(0, canvas.height - contentHeight, canvas.width, canvas.height)
        val paint = Paint()
        canvas.drawBitmap(b, srcRect, dstRect, paint)
    }

    /**
     * Returns the height measured in init, the number of pixels draw takes from the canvas bottom.
     */
    fun getContentHeight(): Int {
        return contentHeight
    }

}
