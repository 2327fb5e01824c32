/*
 * Holds two small UI helpers: a timestamp-based repeat-click check and a long toast built from the
 * app's own toast layout, centred at the bottom and raised 100 dp. Toast views are touched only on
 * the main thread. Calls from other threads are reposted to the UI thread through ShowToastOnMain,
 * which repeats the same steps there.
 */
package app.print

import android.content.Context
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.evernote.Evernote
import com.obnevio.R
import org.jetbrains.anko.runOnUiThread
import com.evernote.ui.helper.DisplayUtils as DensityUtils

object ToastUtils2 {

    /**
     * Shared by isRepeatedClick and isWithinInterval, so a call to either one moves the baseline
     * for both.
     */
    private var lastInvokeTime: Long = 0
    /**
     * True when less than 300 ms passed since the previous check, and the timestamp updates either
     * way; checks at 1000, 1200 and 1600 ms return false, true and false.
     */
    val isRepeatedClick: Boolean
        get() {
            val now = System.currentTimeMillis()
            return if (now - lastInvokeTime < 300L) {
                lastInvokeTime = now
                true
            } else {
                lastInvokeTime = now
                false
            }
        }

    /**
     * Same rule as isRepeatedClick, but the window in milliseconds is chosen by the caller.
     */
    fun isWithinInterval(delay: Long): Boolean {
        val now = System.currentTimeMillis()
        return if (now - lastInvokeTime < delay) {
            lastInvokeTime = now
            true
        } else {
            lastInvokeTime = now
            false
        }
    }

    /**
     * Resolves the string resource against the application context, then shows it through the same
     * path as a plain message.
     */
    fun showToast(msgId: Int) {
        val en = Evernote.getAppContext()!!
        showToastMessage(en.getString(msgId))
    }

    internal class ShowToastOnMain(private val toast: String): ((Context) -> Unit) {

        override fun invoke(ctx: Context) {
            val en = Evernote.getAppContext()!!

            // When called off the main thread, it posts itself to the UI thread instead of
            // touching views here.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                en.runOnUiThread(ShowToastOnMain(toast))
                return
            }

            val layout = LayoutInflater.from(en).inflate(R.layout.toast, null)
            (layout.findViewById(R.id.toast) as TextView).text = toast

            Toast(en).let {
                it.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dpToPx(en, 100))
                it.duration = Toast.LENGTH_LONG
                it.view = layout
                it.show()
            }
        }
    }

    fun showToastMessage(toast: String) {
        val en = Evernote.getAppContext()!!

        // Other threads hand the text to ShowToastOnMain and return at once, so inflation and show
        // happen on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            val p = ShowToastOnMain(toast)
            en.runOnUiThread(p)
            return
        }

        val layout = LayoutInflater.from(en).inflate(R.layout.toast, null)
        (layout.findViewById(R.id.toast) as TextView).text = toast
        val toastView = Toast(en)
        toastView.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dpToPx(en, 100))
        toastView.duration = Toast.LENGTH_LONG
        toastView.view = layout
        toastView.show()

    }
}
