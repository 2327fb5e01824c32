/*
 * Lists background materials as thumbnails and tracks one selection. Until the user taps, a row is
 * marked if its background equals the current background, or if its id is 102 while no tag is
 * shown and no background is set. After a tap, only the tapped position counts. Thumbnails load
 * with an auth header, and taps are reported to the listener.
 */
package com.obnevio.mine.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.rounded.RoundedImageView
import com.obnevio.R
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.ProfileBackground
import imageload.AvatarLoader

class ChooseMaterialAdapter(
        private val showTag: Boolean,
        private val authValue: String?,
        private val selectedBackground: String?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setMaterials is called; while it is null the list shows no rows.
     */
    private var materials: ArrayList<MaterialVip<ProfileBackground>>? = null
    private var listener: OnMaterialSelectedListener? = null
    /**
     * -1 means no row has been chosen by tap.
     */
    private var selectedPosition = -1
    /**
     * 是否按当前背景自动选中条目，用户点击后不再自动选中
     */
    private var autoSelect = true

    /**
     * Resets only the tapped selection and leaves autoSelect as it is. After a tap nothing stays
     * marked, while before any tap the automatic matches still show.
     */
    fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
    }

    override fun getItemCount() = materials?.size ?: 0

    fun setMaterials(materials: ArrayList<MaterialVip<ProfileBackground>>?) {
        this.materials?.clear()
        this.materials = materials
        notifyDataSetChanged()
    }

    fun setOnMaterialSelectedListener(listener: OnMaterialSelectedListener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ChooseMaterialHolder

        val entity = materials?.get(position)?.entity
        // Example: with selectedBackground null and showTag false, the row with id 102 is marked
        // before any tap. TextUtils.equals also treats a null entity background as equal to a null
        // selectedBackground.
        var selected = selectedPosition == position

        if (autoSelect) {
            // 自动选中默认资源
            if (TextUtils.equals(entity?.background, selectedBackground)) {
                selected = true
            }
            if (!showTag && materials?.get(position)?.id == 102 && TextUtils.isEmpty(selectedBackground)) {
                // 没有选中背景时，默认选中 id 为 102 的背景
                selected = true
            }
        }

        // The tag label follows the adapter-wide showTag flag, not the item.
        holder.itemView.findViewById<TextView>(R.id.tv_tag).visibility = if (showTag) View.VISIBLE else View.GONE

        // authValue is sent as the "auth" header with the thumbnail request; a missing entity
        // passes a null thumbnail.
        AvatarLoader.loadWithHeaders(holder.itemView.findViewById<RoundedImageView>(R.id.iv_material), mapOf("auth" to authValue), entity?.thumbnail, 0)

        // The overlay and the dot both reflect the selection computed above.
        holder.itemView.findViewById<View>(R.id.material_foreground).visibility = if (selected) View.VISIBLE else View.GONE
        holder.itemView.findViewById<ImageView>(R.id.dot).isSelected = selected

        holder.itemView.setOnClickListener { view ->
            if (selectedPosition != position) {
                autoSelect = false
                selectedPosition = position
                notifyDataSetChanged()

                listener?.onMaterialSelected(view, position, materials?.get(position))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ChooseMaterialHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.choose_material_item,
                            parent,
                            false))

    inner class ChooseMaterialHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Told of each tap that changes the selection, with the tapped view, its position and the item
     * at that position.
     */
    interface OnMaterialSelectedListener {

        fun onMaterialSelected(view: View, position: Int, material: MaterialVip<ProfileBackground>?)
    }
}
