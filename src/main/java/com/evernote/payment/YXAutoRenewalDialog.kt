/*
 * Shows the auto-renewal terms as a full-width dialog anchored to the bottom, with a close button
 * and a continue button. onCreate must set the content view before the findViewById lookups, which
 * return null for ids missing from the layout; each use is null-guarded.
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
import androidx.core.text.HtmlCompat
import com.evernote.android.multishotcamera.magic.MultiTargetClickListener
import com.obnevio.R

class YXAutoRenewalDialog protected constructor(context: Context) : AlertDialog(context) {

    companion object {
        const val DEFAULT_MODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_yx_auto_renewal)
        setCanceledOnTouchOutside(true)

        val window = window
        // The window attributes are adjusted after setContentView, filling the width and pinning
        // the dialog to the bottom edge.
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.gravity = Gravity.BOTTOM

        val testTermsContent = context.getString(R.string.yxbj_payment_auto_terms_content)
        // The terms string is parsed as HTML. LinkMovementMethod makes its link spans respond to
        // taps.
        val testTerms = HtmlCompat.fromHtml(testTermsContent, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.huawei_auto_recurring_auto_terms_content)?.let { it.text = testTerms }
        findViewById<TextView>(R.id.huawei_auto_recurring_auto_terms_content)?.let { it.movementMethod = LinkMovementMethod.getInstance() }
        // The background changes only when DEFAULT_MODE is nonzero, and then that value is used as
        // a color resource id. At 0, the layout's own background stays.
        findViewById<TextView>(R.id.huawei_auto_recurring_btn_continue)?.let { if (DEFAULT_MODE != 0) it.setBackgroundColor(ContextCompat.getColor(context, DEFAULT_MODE)) }
        val ivClose: ImageView? = findViewById(R.id.huawei_auto_recurring_btn_close)
        // Both buttons pass this dialog to their listeners, with a different index for each.
        ivClose?.setOnClickListener(PaymentClickListener(this, 0))

        val tvClick: TextView? = findViewById(R.id.huawei_auto_recurring_btn_continue)
        tvClick?.setOnClickListener(MultiTargetClickListener(this, 1))


    }

}
