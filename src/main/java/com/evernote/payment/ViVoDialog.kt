/*
 * Shows the text from PaymentUtil.buildMembershipTermsText in a full-width dialog pinned to the
 * bottom of the window, and the links in that text open the terms pages. The close button only
 * dismisses. The agree button runs the optional agreeClickListener first and then dismisses, the
 * same order handleAgreeClick follows. Tapping outside the dialog also cancels it.
 */
package com.evernote.payment

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.obnevio.R

/**
 * themeColor is passed to ContextCompat.getColor, so it must be a color resource id, not a packed
 * color value.
 */
class ViVoDialog(
    context: Context,
    private val themeColor: Int,
    private val agreeClickListener: (() -> Unit)?
) :
    AlertDialog(context, R.style.public_notebook_dialog_style) {

    companion object {
        const val DEFAULT_FLAG = 0

        /**
         * The agree button's click, as the dialog's own listener handles it: the optional
         * callback runs first, then the dialog closes.
         */
        @JvmStatic
        fun handleAgreeClick(dialog: ViVoDialog, v: android.view.View?) {
            dialog.agreeClickListener?.invoke()
            dialog.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vivo)
        setCanceledOnTouchOutside(true)
        // Stretches the dialog across the window width and docks it to the bottom edge.
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.gravity = Gravity.BOTTOM

        findViewById<TextView>(R.id.vv_dialog_content)?.let {
            it.text = PaymentUtil.buildMembershipTermsText(context, "#7B7B92")
        }
        // LinkMovementMethod lets taps reach the ClickableSpans in the terms text.
        findViewById<TextView>(R.id.vv_dialog_content)?.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.vv_dialog_btn_agree)?.setBackgroundColor(
            ContextCompat.getColor(
                context,
                themeColor
            )
        )

        findViewById<ImageView>(R.id.vv_dialog_btn_close)?.setOnClickListener {
            if (isShowing) dismiss()
        }
        findViewById<TextView>(R.id.vv_dialog_btn_agree)?.setOnClickListener {
            agreeClickListener?.invoke()
            dismiss()
        }
    }
}
