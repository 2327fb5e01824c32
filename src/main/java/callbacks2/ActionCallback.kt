/*
 * Receives confirm or cancel outcomes for an id and type, along with the activity.
 */
package callbacks2

import androidx.fragment.app.FragmentActivity

interface ActionCallback {
    fun onConfirm(activity: FragmentActivity, id: String, type: String)
    fun onCancel(activity: FragmentActivity, id: String, type: String)
}
