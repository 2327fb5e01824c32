/*
 * Runs one of three click actions picked by cs, casting its untyped constructor values to the
 * types that branch expects.
 */
package tier

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.obnevio.everheadphone.ui.fragment.SoldeLioScanFragment
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher

// cs selects which of the captured actions runs on click
class ClickHandler(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val cs: Int
) : View.OnClickListener {
    /**
     * The casts run only on click, so arguments that do not match cs fail with ClassCastException
     * at that point, not at construction.
     */
    override fun onClick(view: View) {
        when (cs) {
            0 -> {
                TierLotteryUi.showLotteryPopup(first as Context, second as AppCompatImageView, third as (() -> Unit)?, view)
            }
            1 -> {
                (first as SoldeLioScanFragment).onBudsItemClick(second as SoldeLioScanFragment.ViewHolder, third as BluetoothDevice, view)
            }
            else -> {
                // Any cs other than 0 and 1 lands here: the tracking callback runs first, then
                // block with null, then the callout is inserted.
                val trackDataCallback = first as (String) -> Unit; val block = second as (Any?) -> Unit; val dispatcher = third as CeCommandDispatcher
                trackDataCallback.invoke("insert_block_callout")
                block.invoke(null)
                dispatcher.insertCallOut()
            }
        }
    }
}
