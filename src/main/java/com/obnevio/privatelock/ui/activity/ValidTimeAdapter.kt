/*
 * Binds each valid-time option, given in minutes, to a row with a label and a check mark. setItems
 * replaces the whole list and redraws every row. onBindViewHolder reads the stored valid time on
 * each bind, checks the row whose minutes equal it, and attaches a ValidTimeClickListener that
 * carries the option value and this adapter.
 */
package com.obnevio.privatelock.ui.activity

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.privatelock.util.getPrivateLockValidTime

class ValidTimeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    inner class ValidTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Null until setItems runs; until then getItemCount reports 0 and nothing is bound.
     */
    private var items: List<Int>? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(data: List<Int>) {
        items = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = (items?.get(position))
        if (item != null) {
            // Read on every bind, so rebinding after a change shows the new selection; the value
            // is in milliseconds, given the minute conversion below.
            val validTime = getPrivateLockValidTime()
            // Option 0 uses its own private_lock_valid_time_null label and is checked only when
            // the stored time is exactly 0 ms.
            if (item == 0) {
                holder.itemView.findViewById<AppCompatTextView>(R.id.time_content).text =
                    holder.itemView.context.getString(R.string.private_lock_valid_time_null)
                holder.itemView.findViewById<AppCompatImageView>(R.id.select_status).visibility =
                    if (validTime == 0L) View.VISIBLE else View.GONE
            } else {
                holder.itemView.findViewById<AppCompatTextView>(R.id.time_content).text =
                    holder.itemView.context.getString(
                        if (item > 1) {
                            R.string.private_lock_valid_time_item_text_1
                        } else {
                            R.string.private_lock_valid_time_item_text
                        }, item
                    )
                // Integer division truncates: stored 300000 ms gives 5 and checks the 5 row, and
                // 330000 ms also gives 5.
                holder.itemView.findViewById<AppCompatImageView>(R.id.select_status).visibility =
                    if (item == (validTime / (1000 * 60)).toInt()) View.VISIBLE else View.GONE
            }
            // A new listener is set on each bind, so a recycled row carries the value of its
            // current position.
            holder.itemView.setOnClickListener(ValidTimeClickListener(item, this))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ValidTimeViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_private_lock_valid_time,
                parent,
                false
            )
        )
    }
}
