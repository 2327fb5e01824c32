/*
 * A one-shot layout listener that fits the rights dialog's card, details button and guideline to
 * the screen once the card has been laid out. On its first callback it removes itself. It then
 * reads the card height, the button height and the button's position on screen, and picks one of
 * two layouts. If the card and button would run past the screen height, the card is pinned to the
 * top and shrunk to fit. Otherwise the card sits 21% down, sized to its content, with the list
 * capped at maxCardHeight. Last, it caps widths at the screen width and sizes the icon for enabled
 * RightsForTextUi rights. The private extension below resolves ids through requireView, so the
 * dialog's view must exist.
 */
package com.obnevio.mine.dialog

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.evernote.Evernote
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import app.rights.RightsForTextUi

class CardRightsLayoutListener(private val dialog: CardRightsDetailsDialog) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val viewTreeObserver = dialog.findViewById<CardView>(R.id.cv_center_view).viewTreeObserver
        // Removing the listener first keeps the layout passes that the new layoutParams trigger
        // from calling this method again.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        val displayMetrics = Evernote.getInstance().resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        val screenLocation = intArrayOf(0, 0)
        dialog.findViewById<FrameLayout>(R.id.fl_details_btn).getLocationOnScreen(screenLocation)
        val cardHeight = dialog.findViewById<CardView>(R.id.cv_center_view).height
        val btnStartY = screenLocation[1] + dialog.findViewById<FrameLayout>(R.id.fl_details_btn).height
        val guideLine = dialog.findViewById<Guideline>(R.id.gl_for_center)
        val guideLineParams = guideLine.layoutParams as ConstraintLayout.LayoutParams
        // The card is pinned to the top when card plus button is taller than the screen, or when
        // the button's bottom edge is below it. For example, a 1800 px card and a 300 px button on
        // a 2000 px screen make 2100 > 2000, so this branch runs.
        if (cardHeight + dialog.findViewById<FrameLayout>(R.id.fl_details_btn).height > screenHeight || btnStartY > screenHeight) {
            guideLineParams.guidePercent = 0f
            guideLine.layoutParams = guideLineParams
            val btnParams = dialog.findViewById<FrameLayout>(R.id.fl_details_btn).layoutParams as ConstraintLayout.LayoutParams
            btnParams.topMargin = CardRightsDetailsDialog.getInnerPaddingPx()
            dialog.findViewById<FrameLayout>(R.id.fl_details_btn).layoutParams = btnParams
            val cardParams = dialog.findViewById<CardView>(R.id.cv_center_view).layoutParams as ConstraintLayout.LayoutParams
            // The card gets the height left after the button, the status bar and one inner
            // padding. For example, 2000 − 300 − 80 − 48 = 1572 px.
            cardParams.height = screenHeight - dialog.findViewById<FrameLayout>(R.id.fl_details_btn).height -
                    StatusBarUtils.getStatusBarHeight(Evernote.getAppContext()) - CardRightsDetailsDialog.getInnerPaddingPx()
            val cardHeight = cardParams.height
            // The rights list is given the card's new height; if the list layout is not found, the
            // safe call skips this step.
            dialog.findViewById<ConstraintLayout>(R.id.cl_card_rights_list_layout)?.let { rightsListLayout ->
                (rightsListLayout.layoutParams as ViewGroup.LayoutParams).let {
                    it.height = cardHeight
                    rightsListLayout.layoutParams = it
                }
            }
            cardParams.topMargin = CardRightsDetailsDialog.getInnerPaddingPx()
            dialog.findViewById<CardView>(R.id.cv_center_view).layoutParams = cardParams
        } else {
            // This branch restores the centred layout: the guideline at 21% of the parent, the
            // card wrapping its content with no top margin, and the list capped at maxCardHeight.
            guideLineParams.guidePercent = 0.21f
            guideLine.layoutParams = guideLineParams
            val btnParams = dialog.findViewById<FrameLayout>(R.id.fl_details_btn).layoutParams as ConstraintLayout.LayoutParams
            btnParams.topMargin = CardRightsDetailsDialog.edgeMargin.toInt()
            dialog.findViewById<FrameLayout>(R.id.fl_details_btn).layoutParams = btnParams
            val cardParams = dialog.findViewById<CardView>(R.id.cv_center_view).layoutParams as ConstraintLayout.LayoutParams
            cardParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            cardParams.topMargin = 0
            dialog.findViewById<CardView>(R.id.cv_center_view).layoutParams = cardParams
            dialog.findViewById<ConstraintLayout>(R.id.cl_card_rights_list_layout)?.let {
                (it.layoutParams as ViewGroup.LayoutParams).let { params ->
                    params.height = CardRightsDetailsDialog.maxCardHeight.toInt()
                    it.layoutParams = params
                }
            }
        }
        // The width read here comes from the layout pass that just ended; params set above only
        // take effect on a later pass.
        if (dialog.findViewById<CardView>(R.id.cv_center_view).width > screenWidth) {
            //宽度比屏幕宽的情况，要适配
            dialog.findViewById<FrameLayout>(R.id.fl_details_btn).run {
                val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                layoutParams.width = screenWidth
                this.layoutParams = layoutParams
            }
            dialog.findViewById<CardView>(R.id.cv_center_view).run {
                val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                layoutParams.width = screenWidth
                this.layoutParams = layoutParams
            }
        }

        // The icon takes the card's current width, and its height is 0.93 of that; a 1000 px wide
        // card gives a 930 px icon.
        if (dialog.rights is RightsForTextUi && (dialog.rights as RightsForTextUi).enabled) {
            dialog.findViewById<ImageView>(R.id.iv_card_rights_icon).apply {
                val params = this.layoutParams as LinearLayout.LayoutParams
                params.width = dialog.findViewById<CardView>(R.id.cv_center_view).width
                params.height = (params.width * 0.93f).toInt()
                params.topMargin = 0
                this.layoutParams = params
            }
        }
    }
}

/** The dialog's views are those of its fragment view. */
private fun <T : View> CardRightsDetailsDialog.findViewById(id: Int): T = requireView().findViewById(id)
