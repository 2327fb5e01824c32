/*
 * Shows notebooks as checkable rows whose check mark mirrors each item's grantStatus, and lets the
 * user toggle those flags while edit mode is on. setNotebooks loads the list and snapshots every
 * item's grantStatus by guid; row taps and selectAllSynced change the items in place, and
 * restoreGrantStatus writes the snapshot back. Unsynced notebooks are never toggled and show an
 * unsynced marker. selectionListener runs after each single-row toggle, but not after bulk
 * changes.
 */
package com.obnevio.ai.talk.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ai.chat.databinding.TalkaiItemNotePluginBinding
import com.obnevio.ai.talk.model.TalkAiNotebookInfo

class NotePluginAdapter(
    private val activity: FragmentActivity,
    private val selectionListener: () -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val notebooks = mutableListOf<TalkAiNotebookInfo>()

    private var editable = false

    /**
     * Snapshot of grantStatus per guid, taken in setNotebooks; it stays null until then, so
     * restoreGrantStatus before any load only redraws. If guids repeat, the last item's status is
     * kept.
     */
    private var grantMap: Map<String, Boolean>? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setNotebooks(data: List<TalkAiNotebookInfo>) {
        notebooks.clear()
        notebooks.addAll(data)
        grantMap = notebooks.associate { it.guid to it.grantStatus }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun restoreGrantStatus() {
        // Each saved status is written to the first item with that guid.
        grantMap?.forEach { (k, v) ->
            notebooks.find { it.guid == k }?.grantStatus = v
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectAllSynced() {
        if (!editable) return
        // Only ever sets flags to true; already granted items and unsynced ones are left
        // unchanged.
        notebooks.filter { !it.isUnSync }.forEach { it.grantStatus = true }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val binding = TalkaiItemNotePluginBinding
            .inflate(activity.layoutInflater, parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        h.viewBinding.tvName.text = notebooks[position].name
        // an item whose notebook is not synced cannot be toggled
        val e = editable && !notebooks[position].isUnSync
        h.viewBinding.ivIcon.setImageResource(
            if (notebooks[position].isSpace)
                R.drawable.talkai_ic_space else R.drawable.talkai_ic_notebook
        )
        h.viewBinding.ivCheck.isSelected = notebooks[position].grantStatus
        // Rows that cannot be toggled keep their check state but are dimmed to 40% opacity.
        h.viewBinding.ivCheck.alpha = if (e) 1f else 0.4f
        h.viewBinding.tvCount.text = notebooks[position].noteCount.toString()
        h.viewBinding.root.setOnClickListener {
            if (e) {
                // Flips the item in place and updates only this row's check view, so no full
                // redraw is needed.
                notebooks[position].grantStatus = !notebooks[position].grantStatus
                h.viewBinding.ivCheck.isSelected = notebooks[position].grantStatus
                selectionListener.invoke()
            }
        }
        val unSync = notebooks[position].isUnSync
        h.viewBinding.tvUnSync.isVisible = unSync
    }

    override fun getItemCount(): Int = notebooks.size

    class VH(val viewBinding: TalkaiItemNotePluginBinding) :
        RecyclerView.ViewHolder(viewBinding.root)
}
