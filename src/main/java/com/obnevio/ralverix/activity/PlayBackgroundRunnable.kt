/*
 * Sets the play screen's background from the notebook type whose id equals play.notebookType. The
 * seven colour and pocket types stretch backgroundView to its parent and give it a grid image or,
 * from copybook index 112 up, plain white. The copybook type gets its own background plus one of
 * four page images on the left or right. It reads backgroundView, notebookType and copybookIndex
 * from the activity and ends with a redraw request. Copybook images shown earlier are never hidden
 * here, so one made visible before stays visible.
 */
package com.obnevio.ralverix.activity

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.obnevio.R
import com.obnevio.ralverix.viewmodel.RalveRixNotebookType
import com.evernote.ui.helper.DisplayUtils

internal class PlayBackgroundRunnable(private val play: RalveRixContentPlayActivity) : Runnable {
    override fun run() {
        // 显示背景图
        val noteType = RalveRixNotebookType.values().firstOrNull { it.id == play.notebookType }
        // An id that matches no type leaves noteType null, so neither branch runs and only the
        // final redraw request happens.
        if (noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_BLACK
            || noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_GREEN
            || noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_GRAY
            || noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_PINK
            || noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GRAY
            || noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GREEN
            || noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_PINK
        ) {
            // A null bgView skips all layout, and the final postInvalidate is skipped as well.
            play.backgroundView?.let {
                val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                // Only the four plain colour types get 25 dp margins above and below; the three
                // pocket types fill the parent edge to edge.
                if (noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_BLACK
                    || noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_GREEN
                    || noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_GRAY
                    || noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_PINK
                ) {
                    layoutParams.setMargins(
                        0,
                        DisplayUtils.dpToPx(play, 25),
                        0,
                        DisplayUtils.dpToPx(play, 25)
                    )
                }
                it.layoutParams = layoutParams
                // For example, copybookIndex 111 gets a grid image and 112 gets plain white,
                // whatever the colour or pocket type.
                if (play.copybookIndex < 112) {
                    if (noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GRAY
                        || noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GREEN
                        || noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_PINK
                    ) {
                        it.setBackgroundResource(R.mipmap.ic_pen_grid_pocket_bg)
                    } else {
                        it.setBackgroundResource(R.drawable.pen_grid_bg)
                    }
                } else {
                    it.setBackgroundColor(play.resources.getColor(R.color.white))
                }
            }
        } else if (noteType === RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_COPYBOOK) {
            play.backgroundView?.let {
                val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                // The new params replace any 25 dp margins a colour type set on this view before,
                // keeping the copybook background edge to edge.
                layoutParams.setMargins(0, 0, 0, 0)
                it.layoutParams = layoutParams
                it.setBackgroundResource(R.mipmap.bg_ralverix_nb_copybook)
            }
            // Copybook pages cycle through four page images
            val index = (play.copybookIndex + 4) % 4
            // Worked example: copybookIndex 6 gives (6 + 4) % 4 = 2, the right view with page 2,
            // and -1 gives 3, the left view. An index such as -5 gives -1, so no case matches and
            // no image is shown.
            when (index) {
                0 -> {
                    // Even remainders use the right image view and odd ones the left; these images
                    // are set even when backgroundView is null.
                    val imageView = play.findViewById<ImageView>(R.id.ralverix_content_copybook_img_right)
                    imageView.setImageResource(R.mipmap.ic_ralverix_nb_copybook_0)
                    imageView.visibility = View.VISIBLE
                }
                1 -> {
                    val imageView = play.findViewById<ImageView>(R.id.ralverix_content_copybook_img_left)
                    imageView.setImageResource(R.mipmap.ic_ralverix_nb_copybook_1)
                    imageView.visibility = View.VISIBLE
                }
                2 -> {
                    val imageView = play.findViewById<ImageView>(R.id.ralverix_content_copybook_img_right)
                    imageView.setImageResource(R.mipmap.ic_ralverix_nb_copybook_2)
                    imageView.visibility = View.VISIBLE
                }
                3 -> {
                    val imageView = play.findViewById<ImageView>(R.id.ralverix_content_copybook_img_left)
                    imageView.setImageResource(R.mipmap.ic_ralverix_nb_copybook_3)
                    imageView.visibility = View.VISIBLE
                }
            }
        }
        // This runs for every type, including an unknown one, so the view redraws with whatever
        // background it already had.
        play.backgroundView?.postInvalidate()
    }

}
