/*
 * Ties a shade view's visibility to a toggle: unchecked shows the shade, and checked hides it with
 * GONE, so it takes no layout space.
 */
package app.ui.listener

import android.view.View
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener

public class ShadeVisibilityListener(private val shade: View) : OnCheckedChangeListener {
    public override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        this.shade.setVisibility(
            if (!isChecked) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )
    }
}
