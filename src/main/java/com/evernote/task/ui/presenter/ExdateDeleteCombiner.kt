package com.evernote.task.ui.presenter

import app.functional.BinaryFunction
import kotlin.jvm.internal.Lambda

internal object ExdateDeleteCombiner : Lambda<Boolean>(2), BinaryFunction<Boolean, Boolean, Boolean> {

    /**
     * True only when both the delete and the exdate addition report success.
     */
    override fun invoke(deleteTask: Boolean, addExdate: Boolean): Boolean {
        return deleteTask && addExdate
    }
}
