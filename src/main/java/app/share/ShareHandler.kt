package app.share

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import com.evernote.share.model.ShareInfo
import com.obnevio.R
import java.io.ByteArrayOutputStream

/**
 * Sends a share to one app through its SDK. ShareManager sets the activity, registers the API,
 * and when the app is available builds the message and sends it.
 */
abstract class ShareHandler {

    /**
     * The screen the share starts from.
     */
    var activity: Activity? = null

    abstract fun registerApi()

    abstract val isAvailable: Boolean

    abstract fun buildMessage(shareInfo: ShareInfo)

    abstract fun sendRequest()

    abstract fun release()

    /**
     * The result the share app's screen returns; only an SDK that answers through the result
     * intent reads it.
     */
    open fun onActivityResult(data: Intent) {
    }

    /**
     * The thumbnail of a link share that carries none, as PNG bytes.
     */
    protected fun defaultThumb(): ByteArray {
        val drawable = ContextCompat.getDrawable(activity!!, R.drawable.share_default_thumb)!!
        val bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, THUMB_SIZE, THUMB_SIZE)
        drawable.draw(Canvas(bitmap))
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        bitmap.recycle()
        return output.toByteArray()
    }

    private companion object {
        const val THUMB_SIZE = 100
    }
}
