/*
 * Exposes one nullable view; implementers may return null.
 */
package views

import android.view.View

interface ViewProvider {
    val view: View?
}
