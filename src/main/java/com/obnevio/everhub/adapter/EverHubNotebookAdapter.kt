/*
 * Lists notebooks with their note counts and a lock marker, passing the tapped notebook to the
 * listener unless it is locked. Each row's click is wired at bind time to handleItemClick, which
 * the companion function also exposes for callers holding an adapter.
 */
package com.obnevio.everhub.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.LockState
import com.obnevio.R
import com.obnevio.everhub.bean.EverHubNotebook

class EverHubNotebookAdapter(private val context: Context?, private val notebooks: List<EverHubNotebook>,
                             private val listener: ((EverHubNotebook) -> Unit)?
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return notebooks.size
    }

    fun handleItemClick(item: EverHubNotebook, view: View) {
        // Locked notebooks, as compared against LockState.LOCKED.value, swallow taps without
        // notifying anyone.
        if (item.lockStatus != LockState.LOCKED.value) {
            listener?.invoke(item)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = notebooks[position]
        val viewHolder = holder as ViewHolder
        viewHolder.bind(item)
        holder.itemView.setOnClickListener { view -> handleItemClick(item, view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.ever_hub_notebook_item_layout, parent, false)
        return ViewHolder(view)
    }

    /**
     * Nested rather than inner, so it reads only the notebook passed to bind and none of the
     * adapter's state.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val titleView = itemView.findViewById<TextView>(R.id.titleTv)
        private val countView = itemView.findViewById<TextView>(R.id.countTv)
        private val lockView = itemView.findViewById<ImageView>(R.id.lockIv)

        fun bind(item: EverHubNotebook) {
            titleView.text = item.notebookName
            // The count shown is the size of the notebook's notes list, 0 for an empty notebook.
            countView.text = item.notes.size.toString()
            if (item.lockStatus == LockState.LOCKED.value) {
                lockView.visibility = View.VISIBLE
            } else {
                lockView.visibility = View.GONE
            }
            // Requests a fresh layout pass after the title text changes.
            titleView.requestLayout()
        }
    }

    /**
     * Behaves exactly like the instance method on the given adapter, including ignoring locked
     * notebooks.
     */
    companion object {
        /** A click on a notebook's row, as the row's own listener handles it. */
        @JvmStatic
        fun handleItemClick(item: EverHubNotebook, adapter: EverHubNotebookAdapter, view: View) = adapter.handleItemClick(item, view)
    }
}
