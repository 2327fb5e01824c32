/*
 * Declares a single inject call that takes a nullable InsertLatexDialog, kept by @Keep.
 */
package com.obnevio.peltelio.latex

import androidx.annotation.Keep
import com.obnevio.peltelio.views.InsertLatexDialog

@Keep
interface InsertLatexComponent {

    fun inject(dialog: InsertLatexDialog?)
}
