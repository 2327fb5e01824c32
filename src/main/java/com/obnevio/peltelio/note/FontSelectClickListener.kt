/*
 * On a click at any index, sends the given font list to the dispatcher and closes the dialog. A
 * null commandDispatcher throws.
 */
package com.obnevio.peltelio.note

import android.content.DialogInterface

// 字体选择监听器
class FontSelectClickListener(
    val fragment: PelteLioFragment,
    val fillFonts: ArrayList<com.evernote.android.ce.event.Font>
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        fragment.commandDispatcher!!.setCloudFontInfo(fillFonts)
        di.dismiss()
    }
}
