package loading

import androidx.fragment.app.Fragment
import loadingdialog.LoadingDialog
import java.util.WeakHashMap

/**
 * The loading dialog of a screen: showLoading opens one LoadingDialog for the fragment (cancelable
 * or not, with an optional message), dismissLoading closes it. A second show while one is open
 * keeps the open one. Dialogs are held weakly by fragment, so a destroyed screen is not kept.
 */
object LoadingUtils {

    private val dialogs = WeakHashMap<Fragment, LoadingDialog>()

    @JvmStatic
    fun showLoading(fragment: Fragment, cancelable: Boolean, message: String?) {
        val context = fragment.context ?: return
        if (dialogs[fragment]?.isShowing == true) {
            return
        }
        val dialog = LoadingDialog.Builder(context).apply {
            isCancelable = cancelable
            isCanceledOnTouchOutside = cancelable
            this.message = message ?: ""
        }.build()
        dialogs[fragment] = dialog
        dialog.show()
    }

    @JvmStatic
    fun dismissLoading(fragment: Fragment) {
        dialogs.remove(fragment)?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }
}
