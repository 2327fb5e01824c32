/*
 * Binds a section header string into a row with a title and an add-list control, for a MultiType
 * list. The binder holds one click listener, and the inner holder attaches it to the add-list view
 * on every bind, so all header rows share it. Text sizes follow the same fold-device dimension
 * switch as the task-home item rows.
 */
package com.evernote.task.ui.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.R
import com.obnevio.utils.FoldScreenUtils
import me.drakeet.multitype.ItemViewBinder
import views.ViewProvider

class TaskHomeTitleBinder(val clickListener: View.OnClickListener) :
    ItemViewBinder<String, TaskHomeTitleBinder.ItemHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_task_home_title, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemHolder, item: String) = holder.bindTitle(item)

    inner class ItemHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView),
        ViewProvider {

        override val view: View get() = rootView

        fun bindTitle(data: String) {
            (rootView.findViewById<TextView>(R.id.tv_title)).apply {
                // A layout without tv_title is skipped here instead of failing.
                this?.let { titleView ->
                    titleView.text = data

                    GalleryUtils.setTextSizeRes(titleView,
                        if (FoldScreenUtils.isFoldDevice()) R.dimen.task_home_item_title_fold_device_size else R.dimen.task_home_item_title_size
                    )
                }
            }

            (rootView.findViewById<View>(R.id.tv_add_list)).apply {
                (this as? TextView)?.apply {
                    // The text size is applied only when the add-list view is a TextView, but the
                    // click listener below is set on it either way.
                    GalleryUtils.setTextSizeRes(this,
                        if (FoldScreenUtils.isFoldDevice()) R.dimen.task_home_item_num_fold_device_size else R.dimen.task_home_item_num_size
                    )
                }
                setOnClickListener(clickListener)
            }
        }

    }

}
