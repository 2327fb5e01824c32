/*
 * Lets the user pick exactly three marker colors from the app palette and write them to the
 * device. selectedColors is one list shared by reference with the ColorAdaptr grid. The activity
 * refills it from the markColors LiveData, the adapter toggles entries on taps, and each change
 * re-evaluates the save button, which is enabled only at three picks. When the stored colors are
 * missing or incomplete, InitMarkColorsAction is launched and the observer fills the grid once a
 * value arrives. Saving sends the picks to CyriLinDeviceInfo.setMarkColors and closes the screen
 * only when that returns true.
 */
package com.obnevio.cyrilin.setting

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.toColorInt
import androidx.core.view.isGone
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.note.model.CyriLinExtractData
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import app.ext.dpToPx
import kotlinx.coroutines.launch
import ui.toolbar.ToolbarStyler.setupToolbar

class CyriLinMarkColorActivity : BetterFragmentActivity() {

    private var adapter: ColorAdaptr? = null
    /**
     * This list is only changed in place and never reassigned, because the adapter keeps a
     * reference to this same list.
     */
    private val selectedColors = arrayListOf("#FFDCEB", "#FFDCEB", "#D4E9FF")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cyrilin_mark_color)
        setupToolbar(
            this, findViewById<Toolbar>(R.id.cyrilin_toolbar),
            R.string.cyrilin_mark_colors
        )

        val markColors = CyriLinDeviceInfo.viewModel.markColors.value
        // Stored colors count as usable only when there are exactly three and none is 0; anything
        // else triggers a reload instead of painting.
        if (markColors == null || markColors.size != 3 || markColors.contains(0)) {
            lifecycleScope.launch {
                InitMarkColorsAction()()
            }
        } else {
            setSelectedColors(markColors)
            refreshColorList()
        }

        CyriLinDeviceInfo.viewModel.markColors.observe(
            this,
            Observer { markColorsValue ->
                onColorsChanged(markColorsValue)
            }
        )

        findViewById<TextView>(R.id.tv_save).setOnClickListener { v ->
            onSaveClick(v)
        }
    }

    private fun onSaveClick(view: View) {
        if (!MarkerStatusControllerComponent.isMarkerConnecting()) {
            ToastUtils.show(R.string.everamrker_setting_connect_first)
            return
        }
        if (selectedColors.size != 3) {
            return
        }
        lifecycleScope.launch {
            // Save colors in app order
            val newColors = MarkerColors.getAppColors()
                .filter { selectedColors.contains(it) }
                .map { MarkerColors.toMarkerColor(it) }
                .map { Color.parseColor(it) }
            // The order follows the palette, not the tap order: with palette A, B, C, D and picks
            // D, A, B, the list sent is A, B, D.
            val success = CyriLinDeviceInfo.setMarkColors(newColors)
            if (success) {
                finish()
            } else {
                Toast.makeText(
                    this@CyriLinMarkColorActivity,
                    R.string.everamrker_operate_error, Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun onColorsChanged(newColors: List<Int>?) {
        setSelectedColors(newColors)
        refreshColorList()
    }

    private fun setSelectedColors(colors: List<Int>?) {
        // A null list returns before clearing, so the current picks stay as they are.
        val hexColors = colors?.map { CyriLinExtractData.formatHexColor(it) } ?: return
        selectedColors.clear()
        // Device colors absent from the palette are dropped, which can leave fewer than three
        // picks and so disable the save button.
        selectedColors.addAll(hexColors.filter { it in MarkerColors.getAppColors() })
    }

    private fun updateSaveButton() {
        // Three is the only count onSaveClick accepts, so the button state mirrors that check.
        findViewById<TextView>(R.id.tv_save).isEnabled = selectedColors.size == 3
        findViewById<TextView>(R.id.tv_save).isClickable =
            findViewById<TextView>(R.id.tv_save).isEnabled
        findViewById<TextView>(R.id.tv_save).setBackgroundResource(
            if (findViewById<TextView>(R.id.tv_save).isEnabled) {
                R.drawable.bg_cyrilin_save
            } else {
                R.drawable.bg_cyrilin_save_disable
            }
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshColorList() {
        if (adapter == null) {
            // The adapter is built once. The palette is copied, while selectedColors is passed as
            // the shared list so that later in-place edits reach the adapter.
            adapter = ColorAdaptr(ArrayList(MarkerColors.getAppColors()), selectedColors)
            adapter?.onSelectionChanged = {
                updateSaveButton()
            }
            findViewById<RecyclerView>(R.id.rv_colors).adapter = adapter
            // Three swatches per row.
            findViewById<RecyclerView>(R.id.rv_colors).layoutManager = GridLayoutManager(this, 3)
        } else {
            // Every cell is rebound, because each cell's dimming depends on the total pick count.
            adapter?.notifyDataSetChanged()
        }
        updateSaveButton()
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    /**
     * Grid adapter that draws one rounded swatch per palette color over a white rounded backing,
     * shows a marker on picked colors, and toggles membership in the shared selection on tap.
     */
    private class ColorAdaptr(
        private val colors: ArrayList<String>,
        private val selectedColors: ArrayList<String>
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Called after each accepted toggle so the activity can refresh its save button.
         */
        var onSelectionChanged: (() -> Unit)? = null

        override fun getItemCount(): Int = colors.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder returns only VH, so this cast holds for every holder.
            holder as VH
            val context = holder.itemView.context
            val hexColor = CyriLinExtractData.formatHexColor(
                colors[position].toColorInt()
            )
            val colorDrawable = GradientDrawable()
            colorDrawable.setColor(hexColor.toColorInt())
            colorDrawable.cornerRadius = context.dpToPx(70).toFloat()
            // Membership is tested against the raw palette string, the same form that
            // setSelectedColors keeps and onItemClick adds.
            val isSelected = selectedColors.contains(colors[position])
            // Unselected colors are dimmed once three are chosen
            colorDrawable.alpha = if (!isSelected && selectedColors.size >= 3) 76 else 255
            // An alpha of 76 out of 255 leaves unpicked swatches at about 30 percent opacity.
            holder.colorImage.setImageDrawable(colorDrawable)
            holder.backgroundImage.setImageDrawable(GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = holder.itemView.context.dpToPx(78).toFloat()
            })
            holder.selectedImage.isGone =
                !isSelected
            holder.colorImage.setOnClickListener { view ->
                onItemClick(position, view)
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun onItemClick(position: Int, view: View) {
            // Tapping a picked color removes it. Tapping an unpicked one adds it only while fewer
            // than three are chosen; otherwise the tap is ignored, with no callback and no redraw.
            if (selectedColors.contains(colors[position])) {
                selectedColors.remove(colors[position])
            } else {
                if (selectedColors.size >= 3) return
                selectedColors.add(colors[position])
            }
            onSelectionChanged?.invoke()
            // The whole grid is refreshed, since adding or removing a pick can change the dimming
            // of every other cell.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return VH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_cyrilin_color, parent, false)
            )
        }

        class VH(
            view: View
        ) :
            RecyclerView.ViewHolder(view) {
            /**
             * The three image views are looked up once per holder and reused on each rebind.
             */
            val colorImage: ImageView = view.findViewById(R.id.iv_color)
            val backgroundImage: ImageView = view.findViewById(R.id.iv_color_bg)
            val selectedImage: ImageView = view.findViewById(R.id.iv_color_selected)
        }
    }
}
