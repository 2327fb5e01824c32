package notice

import android.app.Activity
import android.widget.Toast

/**
 * Short notices over a screen: the message shows as a toast while the activity is still alive. An
 * empty or null message shows nothing.
 */
object NoticeHelper {

    @JvmStatic
    fun show(activity: Activity, message: String?) {
        if (message.isNullOrEmpty() || activity.isFinishing || activity.isDestroyed) {
            return
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
