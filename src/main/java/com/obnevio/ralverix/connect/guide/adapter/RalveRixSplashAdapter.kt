package com.obnevio.ralverix.connect.guide.adapter

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obnevio.ralverix.connect.guide.model.RalveRixSplashItemModel

/**
 * The pen guide's pages, one image each as the remote config lists them (RalveRixSplashViewModel).
 * A tap on a page that carries a link opens that link.
 */
class RalveRixSplashAdapter(
    private val items: List<RalveRixSplashItemModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val page = ImageView(parent.context)
        page.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        page.scaleType = ImageView.ScaleType.FIT_CENTER
        return object : RecyclerView.ViewHolder(page) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val page = holder.itemView as ImageView
        Glide.with(page).load(item.itemImage).into(page)
        // The page's position travels as its tag, so that one click handler serves every page.
        page.tag = position
        page.setOnClickListener { onItemClick(this, it) }
    }

    override fun getItemCount(): Int = items.size

    companion object {
        /** A page's click: opens the link of the page at the view's position (its tag), if it has one. */
        @JvmStatic
        fun onItemClick(adapter: RalveRixSplashAdapter, view: View?) {
            val position = view?.tag as? Int ?: return
            val link = adapter.items.getOrNull(position)?.itemLink
            if (TextUtils.isEmpty(link)) {
                return
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            view.context.startActivity(intent)
        }
    }
}
