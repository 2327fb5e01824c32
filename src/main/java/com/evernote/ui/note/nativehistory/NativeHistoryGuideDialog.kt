/*
 * Shows a guide dialog whose two buttons are wired to dismiss listeners, and which a touch outside
 * the dialog cannot cancel. The layout is inflated once in onCreate. onStart restyles the window
 * every time the dialog is shown: tablets get a centered card with a fixed width, and phones get a
 * full-width bottom panel.
 */
package com.evernote.ui.note.nativehistory

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.evernote.util.TabletUtils
import com.obnevio.R

class NativeHistoryGuideDialog(
    activity: Activity,
) : Dialog(activity, R.style.ShareNoteDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_native_history_home_guide)
        setCanceledOnTouchOutside(false)
        // The close button and the continue button get different listener types, and each receives
        // this dialog.
        findViewById<View>(R.id.native_history_home_close).setOnClickListener(GuideDismissListener(this))
        findViewById<View>(R.id.native_history_home_continue).setOnClickListener(BubbleDismissListener(this))
    }

    override fun onStart() {
        super.onStart()
        val isTablet = TabletUtils.isTablet()
        findViewById<View>(R.id.native_history_home_panel)
            .setBackgroundResource(
                if (isTablet) {
                    R.drawable.bg_native_history_center_card
                } else {
                    R.drawable.bg_native_history_bottom_panel
                },
            )

        // On tablets the width is 375 dp converted to pixels; for example, a density of 2.0 gives
        // 750 px. On phones, -1 is MATCH_PARENT.
        val screenWidth = if (isTablet) (375 * context.resources.displayMetrics.density).toInt() else -1
        // -2 is WRAP_CONTENT, so the height follows the content.
        window?.setLayout(screenWidth, -2)
        window?.setGravity(if (isTablet) Gravity.CENTER else Gravity.BOTTOM)
        // The window background is made transparent so that only the panel drawable set above is
        // visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
