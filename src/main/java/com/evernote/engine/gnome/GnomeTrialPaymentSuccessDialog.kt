/*
 * Full-screen dialog fragment shown after a trial payment, whose job is to report its close
 * through onDismissCallback. The got-it button and a back-key release call the callback without
 * dismissing anything themselves, and onDestroy calls it again, so one close can invoke it more
 * than once.
 */
package com.evernote.engine.gnome

import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.obnevio.R

class GnomeTrialPaymentSuccessDialog(
    private val onDismissCallback: (() -> Unit)?
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects the dialog created after it, so it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog_style2)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_gnome_trial_payment_success, container)
    }

    override fun onDestroy() {
        onDismissCallback?.invoke()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy; clearing the cache makes
        // onViewCreated look the button up again in the new view.
        viewCache.clear()
    }

    override fun onResume() {
        super.onResume()
        // Returning false leaves the key unconsumed, so the dialog's own back handling still runs
        // after the callback.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                onDismissCallback?.invoke()
            }
            false
        }
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog's window exists, to stretch the dialog over the whole
        // screen.
        dialog?.window?.attributes = dialog?.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the button is missing, return leaves onViewCreated and no listener is set.
        viewCache.getOrPut(R.id.gnome_trial_payment_success_btn) {
            getView()?.findViewById<View>(R.id.gnome_trial_payment_success_btn) ?: return
        }.setOnClickListener {
            onDismissCallback?.invoke()
        }
    }

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    companion object {
        /** The got-it button's click: hands over to the dismiss callback, as the button's own listener does. */
        @JvmStatic
        fun onGotItClick(dialog: GnomeTrialPaymentSuccessDialog, view: View) {
            dialog.onDismissCallback?.invoke()
        }
    }
}
