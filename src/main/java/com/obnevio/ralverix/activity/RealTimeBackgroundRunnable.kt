/*
 * Sets the real-time screen's background from the notebook type whose id equals play.notebookType.
 * It first hides both copybook page images, so only the image chosen in this call can remain
 * visible. The colour and pocket types stretch backgroundView to its parent with a grid image or,
 * from copybook index 112 up, plain white. The copybook type gets its own background and one of
 * four page images. It reads backgroundView, notebookType and copybookIndex from the activity and
 * ends with a redraw request.
 */
package com.obnevio.ralverix.activity

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.obnevio.R
import com.obnevio.ralverix.viewmodel.RalveRixNotebookType
import com.evernote.ui.helper.DisplayUtils

internal class RealTimeBackgroundRunnable(private val play: RalveRixContentRealTimeActivity) : Runnable {

    override fun run() {
        // Both views are hidden on every call, so a switch away from the copybook type or to
        // another page clears the old image.
        var imageView = play.findViewById<ImageView>(R.id.ralverix_content_copybook_img_right)
        imageView.visibility = View.GONE
        imageView = play.findViewById(R.id.ralverix_content_copybook_img_left)
        imageView.visibility = View.GONE
        // 显示背景图
        val type = RalveRixNotebookType.values().firstOrNull { it.id == play.notebookType }
        // An unmatched id gives a null type: the images stay hidden and only the redraw request at
        // the end runs.
        if (type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_BLACK
            || type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_GREEN
            || type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_GRAY
            || type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_PINK
            || type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GRAY
            || type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GREEN
            || type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_PINK
        ) {
            // A null bgView skips all layout, and the final postInvalidate is skipped as well.
            play.backgroundView?.let {
                val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                // The four plain colour types get 25 dp margins top and bottom, while the pocket
                // types keep none.
                if (type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_BLACK
                    || type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_GREEN
                    || type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_GRAY
                    || type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_PINK
                ) {
                    layoutParams.setMargins(
                        0,
                        DisplayUtils.dpToPx(play, 25),
                        0,
                        DisplayUtils.dpToPx(play, 25)
                    )
                }
                it.layoutParams = layoutParams
                // For example, copybookIndex 50 shows a grid image, while 112 or above shows plain
                // white.
                if (play.copybookIndex < 112) {
                    if (type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GRAY
                        || type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GREEN
                        || type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_PINK
                    ) {
                        it.setBackgroundResource(R.mipmap.ic_pen_grid_pocket_bg)
                    } else {
                        it.setBackgroundResource(R.drawable.pen_grid_bg)
                    }
                } else {
                    it.setBackgroundColor(play.resources.getColor(R.color.white))
                }
            }
        } else if (type === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_COPYBOOK) {
            play.backgroundView?.let {
                val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                // Fresh params drop any margins a colour type left on the view, so the copybook
                // background fills the parent.
                layoutParams.setMargins(0, 0, 0, 0)
                it.layoutParams = layoutParams
                it.setBackgroundResource(R.mipmap.bg_ralverix_nb_copybook)
            }
            // Copybook pages cycle through four page images
            val index = (play.copybookIndex + 4) % 4
            // Worked example: copybookIndex 5 gives (5 + 4) % 4 = 1, the left view with page 1,
            // and -2 gives 2, the right view. An index such as -5 gives -1, which matches no case,
            // so both images stay hidden.
            when (index) {
                0 -> {
                    // Even remainders reuse the right view and odd ones the left; the image is
                    // shown even when backgroundView is null.
                    imageView = play.findViewById(R.id.ralverix_content_copybook_img_right)
                    imageView.setImageResource(R.mipmap.ic_ralverix_nb_copybook_0)
                    imageView.visibility = View.VISIBLE
                }
                1 -> {
                    imageView = play.findViewById(R.id.ralverix_content_copybook_img_left)
                    imageView.setImageResource(R.mipmap.ic_ralverix_nb_copybook_1)
                    imageView.visibility = View.VISIBLE
                }
                2 -> {
                    imageView = play.findViewById(R.id.ralverix_content_copybook_img_right)
                    imageView.setImageResource(R.mipmap.ic_ralverix_nb_copybook_2)
                    imageView.visibility = View.VISIBLE
                }
                3 -> {
                    imageView = play.findViewById(R.id.ralverix_content_copybook_img_left)
                    imageView.setImageResource(R.mipmap.ic_ralverix_nb_copybook_3)
                    imageView.visibility = View.VISIBLE
                }
            }
        }
        // Runs for every type, so an unknown type still triggers a redraw of the existing
        // background.
        play.backgroundView?.postInvalidate()
    }
}
