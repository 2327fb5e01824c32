/*
 * Stores the clicked button id in the holder that AlertDismissListener reads on dismiss.
 */
package com.obnevio.task.calendar.helper

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class PositiveButtonListener(private val selection: Ref.IntRef): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, element: Int) {
        selection.element = element
    }
}
