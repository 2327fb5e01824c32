/*
 * Binds each option to a row that shows its label with a tinted leading icon, and calls
 * onOptionSelected with that option when the row is tapped. The icon is chosen by option id from a
 * fixed map, with a fallback for unknown ids. Holders cache subviews by id so that repeated binds
 * skip findViewById.
 */
package com.evernote.ui.templates.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.binding.OptionsPopupOption
import com.obnevio.R
import app.ext.getThemeColor
import kotlinx.android.extensions.LayoutContainer

class TemplateOptionsBottomSheetAdapter(
        private val options: Array<OptionsPopupOption>,
        internal val onOptionSelected: (OptionsPopupOption) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any id not in this map, for example "copy", falls back to vd_ic_note_info.
     */
    private val iconsByOptionId = mapOf(
            "apply" to R.drawable.vd_ic_apply,
            "rename" to R.drawable.vd_ic_rename,
            "delete" to R.drawable.vd_ic_trash,
            "share" to R.drawable.vd_ic_share
    )

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val option = options[position]
        (holder as TemplateOptionsViewHolder).itemView.apply {
            // The listener is replaced on every bind, so a recycled row reports the option now at
            // its position.
            setOnClickListener { onOptionSelected(option) }
            (holder.findViewCached(R.id.option_item_text) as TextView).text = option.label
        }
        // If getDrawable returns null, the tint is skipped and the text shows no leading icon.
        val iconDrawable = AppCompatResources.getDrawable(holder.itemView.context, iconsByOptionId.getOrElse(option.id, { R.drawable.vd_ic_note_info }))
        iconDrawable?.setTint(holder.itemView.context.getThemeColor(R.attr.iconsPrimary))
        (holder.findViewCached(R.id.option_item_text) as TextView)
                .setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null)


    }


    /**
     * viewType is ignored because every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TemplateOptionsViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.template_bottom_option_item, parent, false))

    inner class TemplateOptionsViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View get() = itemView

        // Subviews already looked up, keyed by id
        val views = mutableMapOf<Int, View>()

        // Returns the cached view, or else looks it up once. A missing id gives null and is not
        // cached, so it is searched again on the next call.
        fun findViewCached(@IdRes id: Int): View? {
            var view = views[id]
            if (view == null) {
                view = itemView.findViewById(id)
                if (view != null) {
                    views[id] = view
                }
            }
            return view
        }
    }


}
