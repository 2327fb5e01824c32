/*
 * Wraps a YxLoadingView spinner and a message in a dialog that can only be configured through its
 * Builder. The Builder collects the options, and build() passes it to the private constructor.
 * onCreate reads those options to set the layout, centring, cancel behaviour, listener and
 * message, then starts the animation. dismiss() resets the animation after the dialog closes.
 */
package loadingdialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.evernote.ui.loading.YxLoadingView
import com.obnevio.R

/**
 * @Description YXLoadingView 外层弹窗
 */
class LoadingDialog private constructor(private val builder: Builder) :
    Dialog(builder.context, builder.themeResId) {

    override fun dismiss() {
        super.dismiss()
        findViewById<YxLoadingView>(R.id.ylv_loading_view).resetAnimations()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_yx_common_loading)
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside)
        setCancelable(builder.isCancelable)
        setOnCancelListener(builder.cancelListener)

        findViewById<TextView>(R.id.tv_loading_message).apply {
            text = builder.message
        }

        findViewById<YxLoadingView>(R.id.ylv_loading_view).apply {
            startAnimation()
        }
    }

    /**
     * Mutable option holder. The defaults are cancelable, cancel on outside touch, an empty
     * message and no cancel listener. The theme cannot be changed from outside.
     */
    class Builder(val context: Context) {
        var themeResId = R.style.Base_Theme_Evernote_Light_Dialog
            private set
        var isCancelable = true
        var isCanceledOnTouchOutside = true
        var message: String = ""
        var cancelListener: DialogInterface.OnCancelListener? = null

        fun build() = LoadingDialog(this)
    }
}
