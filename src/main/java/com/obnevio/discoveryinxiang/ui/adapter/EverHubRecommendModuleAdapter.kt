/*
 * Binds a list of recommended modules, each a card with a cover picture, a title, a nested list of
 * its notes and a check-all link. Every bind builds a fresh EverHubRecommendModuleItemAdapter for
 * the nested list. It also sets the card margins from how many modules there are. A show event is
 * reported the first time each module is bound.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.NoteModelInfo
import app.helper.CommonUtils
import app.ui.click.ClickHandler

class EverHubRecommendModuleAdapter(private val modules: ArrayList<NoteModelInfo>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = modules.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only EverHubRecommendModuleViewHolder is ever created, so the cast holds.
        holder as EverHubRecommendModuleViewHolder
        val module = modules[position]
        val img = holder.itemView.findViewById<ImageView>(R.id.img)
        Glide.with(img).load(module.picUrl).into(img)
        holder.itemView.findViewById<TextView>(R.id.title).text = module.title
        holder.itemView.findViewById<RecyclerView>(R.id.rcv).apply {
            // A new adapter on each bind, so a recycled card shows this module's notes and id.
            adapter = EverHubRecommendModuleItemAdapter(module.moduleId, module.notes)
        }

        holder.itemView.findViewById<TextView>(R.id.check_all).apply {
            // Check-all appears only when the module has three or more notes.
            visibility = if (module.notes.size >= 3) View.VISIBLE else View.GONE
        }
        holder.itemView.findViewById<TextView>(R.id.check_all).setOnClickListener(ClickHandler(module, holder, 1))

        val itemContext = holder.itemView.context
        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // With several cards, each gets 15dp before it and only the last also gets 15dp after.
        // With one card, the start margin is half the width left after 250dp: a 1080px screen
        // where 250dp is 750px gives 165px.
        if (modules.size > 1) {
            val margin = CommonUtils.dpToPx(itemContext, 15F)
            layoutParams.marginStart = margin
            layoutParams.marginEnd = if (position == modules.size - 1) margin else 0
        } else {
            val width = itemContext.resources.displayMetrics.widthPixels - CommonUtils.dpToPx(
                    itemContext, 250F
            )
            layoutParams.marginStart = width / 2
        }

        // 上报数据
        if (!module.hadTrack) {
            hashMapOf(
                    "id" to module.moduleId.toString()
            ).let {
                Tracker.trackEvent("discover", "module", "show", null, it)
            }
            // The flag lives on the module object, so scrolling the card back into view does not
            // report it again.
            module.hadTrack = true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            EverHubRecommendModuleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hub_reccommend_module, parent, false))

    class EverHubRecommendModuleViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
