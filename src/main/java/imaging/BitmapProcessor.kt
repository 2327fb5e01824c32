package imaging

import android.content.Context
import android.graphics.Bitmap

/**
 * A bitmap filter: [prepare] readies it for a bitmap and an amount (false when it can't run),
 * [process] draws the filtered input into output, [release] frees what prepare took.
 */
interface BitmapProcessor {
    fun prepare(context: Context?, bitmap: Bitmap?, amount: Float): Boolean

    fun process(input: Bitmap?, output: Bitmap?)

    fun release()
}
