/*
 * Shows the EverHub account log-off screen: it inflates the layout, sets the title text and sends
 * back-button taps to a click listener.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.evernote.payment.PaymentClickListener
import com.evernote.ui.EvernoteActivity
import com.obnevio.R

class EverHubAccountLogOffActivity: EvernoteActivity() {
    companion object {
        const val DEFAULT_FLAG: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_account_log_off)
        findViewById<TextView>(R.id.tv_title).setText(R.string.ever_hub)
        // The listener is given this activity and the value 4.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(PaymentClickListener(this,4))
    }
}
