/*
 * Shows hot search words as a plain text list and reports the tapped word through onItemClick.
 * updateHotWords replaces the whole list and redraws every row.
 */
package com.obnevio.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import org.jetbrains.anko.sdk27.coroutines.onClick

class HotSearchAdapter(private val onItemClick: (String) -> Unit) :RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var hotWordList = arrayListOf<String>()
    fun updateHotWords(hotWordList: List<String>){
        // Copies the words into the adapter's own list, so later changes to the caller's list do
        // not affect the rows until the next update.
        this.hotWordList.clear()
        this.hotWordList.addAll(hotWordList)
        notifyDataSetChanged()
    }
    override fun getItemCount() =hotWordList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as HotWordViewHolder).bind(hotWordList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HotWordViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hot_search, parent, false), onItemClick)
    }
    class HotWordViewHolder(view: View, val onItemClick: (String) -> Unit) : RecyclerView.ViewHolder(view){
        private val wordView: TextView = itemView.findViewById(R.id.hot_word)
        fun bind(word: String) {
            wordView.text = word
            // The listener is set on each bind so it captures the current word. onClick is Anko's
            // coroutine-based click helper.
            wordView.onClick {
                onItemClick(word)
            }
        }
    }
}
