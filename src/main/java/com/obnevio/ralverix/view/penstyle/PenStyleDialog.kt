/*
 * Shows a bottom sheet for picking the online pen color and thickness, with two enum grids and a
 * preview view. Taps in the grids go through PenStyleManager to the online view model. The
 * dialog's observers on that model then resize or recolor the preview and rebind the grids, so the
 * highlight follows the new value.
 */
package com.obnevio.ralverix.view.penstyle

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.obnevio.R
import com.obnevio.ralverix.activity.RalveRixContentBaseActivity
import kotlinx.android.synthetic.main.dialog_ever_pen_style.*
import me.drakeet.multitype.MultiTypeAdapter

class PenStyleDialog(private val activity: RalveRixContentBaseActivity) :
    Dialog(activity, R.style.PelteLioFontStyleBottomDialog) {

    companion object {
        /** A new pen thickness, as the dialog's own observer handles it (null changes nothing). */
        @JvmStatic
        fun onPenThicknessChanged(dialog: PenStyleDialog, thickness: PenThickness?) {
            if (thickness != null) onThicknessChanged(dialog, thickness)
        }

        /** A new pen color, as the dialog's own observer handles it (null changes nothing). */
        @JvmStatic
        fun onPenColorChanged(dialog: PenStyleDialog, color: PenColor?) {
            if (color != null) onColorChanged(dialog, color)
        }

        private fun onThicknessChanged(dialog: PenStyleDialog, thickness: PenThickness) {
            var preview = dialog.findViewById<View>(R.id.pen_style_preview)
            PenStyleManager.applyPreviewHeight(preview)
            // Only the thickness highlight can change here, so the color grid is left alone.
            dialog.thicknessAdapter.notifyDataSetChanged()
        }

        private fun onColorChanged(dialog: PenStyleDialog, color: PenColor) {
            var preview = dialog.findViewById<View>(R.id.pen_style_preview)
            PenStyleManager.applyPreviewBackground(preview)
            // The thickness grid is rebound too, because PenThicknessBinder fills each thickness
            // item with the current color.
            dialog.colorAdapter.notifyDataSetChanged()
            dialog.thicknessAdapter.notifyDataSetChanged()
        }
    }

    private val colorAdapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter()
    }

    private val thicknessAdapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ever_pen_style)
        // Observers follow the activity's lifecycle, not the dialog's. Registering can deliver the
        // current value at once, so setContentView must run first for the handlers to find the
        // preview view.
        PenStyleManager.getOnlineViewModel().thicknessLiveData()
            .observe(activity, Observer { onThicknessChanged(this, it) })
        PenStyleManager.getOnlineViewModel().colorLiveData()
            .observe(
                activity,
                Observer {
                    onColorChanged(this, it)
                }
            )
        // Anchors the dialog to the bottom edge at full width and content height, with a
        // transparent window background.
        window?.run {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialog_Animation)
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        // The three thickness values fill exactly one row of the three-column grid.
        thicknessAdapter.register(PenThickness::class.java, PenThicknessBinder())
        thicknessAdapter.setItems(PenThickness.values().asList())
        rv_paint_width.run {
            layoutManager = GridLayoutManager(activity, 3)
            adapter = thicknessAdapter
        }
        colorAdapter.register(PenColor::class.java, PenColorBinder())
        // Twelve colors in six columns give two rows: the LIGHT_ values first, then the DARK_
        // values, in declaration order.
        colorAdapter.setItems(PenColor.values().asList())
        rv_paint_color.run {
            layoutManager = GridLayoutManager(activity, 6)
            adapter = colorAdapter
        }
        // Both the outer container and the response view close the dialog; dismissing does not
        // remove the observers registered above.
        container_ralverix_style.setOnClickListener { dismiss() }
        view_response_click.setOnClickListener { dismiss() }
    }
}
