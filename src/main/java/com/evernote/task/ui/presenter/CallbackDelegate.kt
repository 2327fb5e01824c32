/*
 * Each callback needs the wrapped object to have a different runtime type: a three-argument
 * function, a HomePageActivity, a file path String or an HourPickView. Every callback casts before
 * use, so calling one that doesn't match the object throws ClassCastException.
 */
package com.evernote.task.ui.presenter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.HomePageActivity
import com.evernote.ui.datetimepicker.materialcalendarview.HourPickView
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView

/**
 * Adapts the wrapped object to several callback interfaces; each callback casts the target to the
 * type it expects.
 */
class CallbackDelegate(private val target: Any?) : io.reactivex.functions.Function3<Any?, Any?, Any?, Any?>,
        Toolbar.OnMenuItemClickListener,
        PickerView.OnSelectListener, io.reactivex.SingleOnSubscribe<kotlin.Pair<Bitmap, Any?>> {

    override fun apply(t1: Any?, t2: Any?, t3: Any?): Any? {
        // The function's result must itself be a Boolean, or the second cast throws.
        return (target as (Any?, Any?, Any?) -> Any?)(t1, t2, t3) as Boolean
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        (target as HomePageActivity).handleMenuItem(item)
        // Returning true reports the click as handled for every item.
        return true
    }

    /**
     * Decodes the file at the path into an ARGB_8888 bitmap and emits it paired with null. If
     * decodeFile returns null, the non-null declaration throws, and RxJava reports that as an
     * error instead of a value.
     */
    override fun subscribe(emitter: io.reactivex.SingleEmitter<kotlin.Pair<Bitmap, Any?>>) {
        val path = target as String
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        val bitmap: Bitmap = BitmapFactory.decodeFile(path, options)
        emitter.onSuccess(kotlin.Pair(bitmap, null))
    }

    override fun onSelect(view: View?, text: String, selectedIndex: Int) {
        // Forwards the view, text and index, with the wrapped object as the HourPickView.
        HourPickView.onItemPicked(target as HourPickView, view, text, selectedIndex)
    }

}
