package ok

import android.graphics.Bitmap
import android.os.Binder
import android.os.IBinder

/**
 * A bitmap handed between screens of the app inside an Intent's extras as a binder (no size limit
 * of a parcel): the sender puts a [BinderWrapper], the receiver [BinderWrapper.unwrap]s the binder
 * it reads back and takes the bitmap.
 */
interface IBitmapBinder {

    fun getBitmap(): Bitmap?

    abstract class BinderWrapper : Binder(), IBitmapBinder {
        companion object {
            /** Within the process the binder read back is the wrapper that was put. */
            @JvmStatic
            fun unwrap(binder: IBinder?): IBitmapBinder = binder as IBitmapBinder
        }
    }
}
