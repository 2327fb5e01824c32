/*
 * Shows a placeholder row for an empty task list, filling the image, title and body from the
 * optional resource ids in EmptyObj. After binding, a posted step compares the row with the
 * enclosing RecyclerView and raises the row's minimum height so the placeholder reaches the list's
 * bottom edge. The holder is an inner class so that this step can read the binder's recyclerView.
 */
package com.evernote.task.ui.binder

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.task.model.EmptyObj
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder
import views.ViewProvider

class EmptyTaskBinder(private val recyclerView: RecyclerView) : ItemViewBinder<EmptyObj, EmptyTaskBinder.ItemHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.redesign_empty_list_with_icon, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemHolder, item: EmptyObj) = holder.bind(item)

    inner class ItemHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView), ViewProvider {

        override val view: View get() = rootView

        fun bind(data: EmptyObj) {
            rootView.setBackgroundColor(Color.TRANSPARENT)

            // Each resource is applied only when its id is non-null; a null id leaves that view as
            // it is.
            data.imgRes?.let { imageId ->
                (rootView.findViewById<ImageView>(R.id.empty_list_image_view)).apply {
                    visibility = View.VISIBLE
                    setImageResource(imageId)
                }
            }
            data.titleRes?.let { titleId ->
                rootView.findViewById<TextView>(R.id.empty_list_title).apply {
                    setText(titleId)
                }
            }

            data.contentRes?.let { contentId ->
                rootView.findViewById<TextView>(R.id.empty_list_text).apply {
                    setText(contentId)
                }
            }

            // Posted so it runs after layout, when the row's bottom and the list's height are
            // known.
            rootView.post {
                adjustMinimumHeight(this)
            }
        }

    }

    // Stretches the empty view so that it fills the rest of the list's height.
    private fun adjustMinimumHeight(holder: ItemHolder) {
        // Example: a list height of 1000 px, a row bottom of 400 px and a row height of 300 px
        // give an overBottom of 600 and a minimum height of 900; a row already at or past the
        // bottom is left alone.
        val overBottom = recyclerView.height - holder.view.bottom
        if (overBottom > 0) {
            holder.view.apply {
                minimumHeight = height + overBottom
            }
        }
    }

}
