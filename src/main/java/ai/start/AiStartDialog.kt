/*
 * Shows a centered, cancelable consent dialog that starts an AI feature, with texts picked by
 * ModeMap.branchOf(mode): branch 2 takes the assistant strings, any other branch the default ones.
 * onCreate fills the views and reports to the ApiListener: onEvent(1) once set up, then setEnabled
 * and onEvent(2, checked) on each checkbox toggle. The experience button follows the checkbox
 * state. The close icon, the experience button and a tap on a terms phrase, through TermsSpan,
 * each end in a listener call.
 */
package ai.start

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.obnevio.R
import network.ApiListener

class AiStartDialog(
    private val activity: Activity,
    theme: Int,
    val listener: ApiListener?,
    private val mode: Int
) : AlertDialog(activity, theme) {
    /**
     * Assigned in onCreate after the checkbox listener is attached; the listener reads the field
     * only when a toggle happens, so it is already filled by then.
     */
    private var experienceButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_ai_start)
        window?.let { window ->
            window.setGravity(Gravity.CENTER)
            window.attributes.let { wlp ->
                wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Reassigning the attributes pushes the WRAP_CONTENT size to the window.
                window.attributes = wlp
            }
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        findViewById<AppCompatImageView>(R.id.pdf_ai_close)?.setOnClickListener { onCloseClick(this, it) }

        findViewById<AppCompatTextView>(R.id.pdf_ai_passed)?.apply {
            // branchOf returns Int?; mode 0 gives -1, which falls to else like any branch other
            // than 1 or 2.
            text = when(ModeMap.branchOf(mode)) {
                1 -> context.resources.getString(R.string.txt_tip_ai_use_agreement)
                2 -> context.resources.getString(R.string.txt_tip_ai_use_agreement_assistant)
                else -> context.resources.getString(R.string.txt_tip_ai_use_agreement)
            }
        }

        findViewById<AppCompatTextView>(R.id.pdf_ai_logo)?.apply {
            text = when(ModeMap.branchOf(mode)) {
                1 -> context.resources.getString(R.string.txt_start_ai_use)
                2 -> context.resources.getString(R.string.txt_start_ai_use_assistant)
                else -> context.resources.getString(R.string.txt_start_ai_use)
            }
        }

        val disclaimerCheckBox = findViewById<AppCompatCheckBox>(R.id.disclaimer_cb)
        // Each toggle copies the checked state onto the button's enabled and clickable flags and
        // forwards it to the listener.
        disclaimerCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            experienceButton?.apply {
                this.isEnabled = isChecked
                this.isClickable = isChecked
            }
            listener?.setEnabled(isChecked)
            listener?.onEvent(2, isChecked)
        }
        experienceButton = findViewById(R.id.pdf_ai_experience)
        experienceButton?.setOnClickListener { onExperienceClick(this, it) }

        val tv = findViewById<TextView>(R.id.disclaimer_tv)
        val spannableString = SpannableStringBuilder()
        // path and relativePath are two phrases searched for inside the disclaimer string; each
        // one found is colored and made clickable.
        val path = when(ModeMap.branchOf(mode)) {
            1 -> "印象AI Terms of Service"
            2 -> "印象AI Terms of Use"
            else -> "印象AI Terms of Service"
        }
        val relativePath = when(ModeMap.branchOf(mode)) {
            1 -> "《印象AI用户协议》"
            2 -> "印象AI用户协议"
            else -> "《印象AI用户协议》"
        }
        val explanation = when(ModeMap.branchOf(mode)) {
            1 -> R.string.amsc_pdf_ai_experience_protocol
            2 -> R.string.amsc_pdf_ai_experience_protocol_assistant
            else -> R.string.amsc_pdf_ai_experience_protocol
        }
        spannableString.append(context.resources.getString(explanation))
        // indexOf finds only the first occurrence and returns -1 when the phrase is absent, so
        // that phrase gets no span. Example: a phrase of length 8 found at index 12 is spanned
        // over 12 to 20, end exclusive.
        val relative = spannableString.indexOf(relativePath)
        val absolute = spannableString.indexOf(path)

        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(activity.applicationContext, R.color.c_6765fb))
        if (relative > 0) {
            // TermsSpan makes the range clickable; the color span tints the same range.
            spannableString.setSpan(TermsSpan(this), relative, relative + relativePath.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(colorSpan, relative, relative + relativePath.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (absolute > 0) {
            spannableString.setSpan(TermsSpan(this), absolute, absolute + path.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(colorSpan, absolute, absolute + path.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tv?.setTextColor(ContextCompat.getColor(activity.applicationContext, R.color.c_4b4b4b))
        tv?.text = spannableString
        // LinkMovementMethod routes taps on the text to TermsSpan.onClick; without it the spans
        // ignore taps.
        tv?.movementMethod = LinkMovementMethod.getInstance()
        listener?.onEvent(1)
    }

    companion object {
        /** The close icon: the listener hears onStop, then the dialog goes. */
        @JvmStatic
        fun onCloseClick(dialog: AiStartDialog, view: View) {
            dialog.listener?.onStop()
            dialog.dismiss()
        }

        /** The experience button: the dialog is dismissed before the listener hears of the click. */
        @JvmStatic
        fun onExperienceClick(dialog: AiStartDialog, view: View) {
            dialog.dismiss()
            dialog.listener?.onReset()
            dialog.listener?.onEvent(3)
        }
    }

    // Maps a mode to its branch number; mode 0 means no mode and maps to -1.
    object ModeMap {
        /**
         * Built once on first use under a lock, then reused by every branchOf call.
         */
        private val indexMap: IntArray by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // One slot per show type: 1 the default AI dialog, 2 the assistant's.
            IntArray(2).apply {
                try { this[0] = 1 } catch (e: NoSuchFieldError) {}
                try { this[1] = 2 } catch (e: NoSuchFieldError) {}
            }
        }

        /**
         * Mode 1 reads slot 0 and gives 1, mode 2 reads slot 1 and gives 2; any other nonzero mode
         * indexes outside the two slots and throws ArrayIndexOutOfBoundsException.
         */
        infix fun branchOf(mode: Int): Int? = when (mode) {
            0 -> -1
            else -> indexMap[(mode - 1)]
        }
    }
}
