/*
 * Wraps a dialog in a Runnable whose run dismisses it, for delayed posting.
 */
package com.obnevio.task.calendar.helper

import android.app.Dialog

internal class DismissDialogRunnable(private val dialog: Dialog): Runnable {
            override fun run() {
                dialog.dismiss()
            }
        }
