/*
 * Shows a list of TalkAiMaterialInfo entries, one inflated row each with the material's full name
 * and a leading file-type icon, and reports row taps to a callback set by the caller. Callers set
 * the listener and replace the whole list through setMaterials, and binding reads only from the
 * adapter's own copy.
 */
package com.obnevio.ai.talk.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ai.chat.databinding.TalkaiItemAddMaterialBinding
import com.obnevio.ai.talk.model.TalkAiMaterialInfo

class AddMaterialAdapter(private val activity: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val materials = mutableListOf<TalkAiMaterialInfo>()
    private var itemClickListener: ((TalkAiMaterialInfo) -> Unit)? = null

    fun setOnItemClickListener(listener: (TalkAiMaterialInfo) -> Unit) {
        itemClickListener = listener
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to data do not show
     * until this is called again, then redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setMaterials(data: List<TalkAiMaterialInfo>) {
        materials.clear()
        materials.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val binding = TalkaiItemAddMaterialBinding
            .inflate(activity.layoutInflater, parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        h?.binding?.tvName?.let {
            it.text = materials[position].fullName
            val icon: Int
            // Word is checked before PDF, so an item flagged as both gets the Word icon; with
            // neither flag the icon is 0, which clears any start drawable left on a recycled row.
            if (materials[position].isWord) {
                icon = R.drawable.talkai_ic_word
            } else if (materials[position].isPdf) {
                icon = R.drawable.talkai_ic_pdf
            } else {
                icon = 0
            }
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        }
        h?.binding?.root?.setOnClickListener {
            itemClickListener?.invoke(materials[position])
        }
    }

    override fun getItemCount(): Int = materials.size

    class VH(val binding: TalkaiItemAddMaterialBinding) :
        RecyclerView.ViewHolder(binding.root)
}
