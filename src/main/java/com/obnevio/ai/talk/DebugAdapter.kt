package com.obnevio.ai.talk

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

/**
 * Each key/value pair becomes one text row, read by position, so the list must not change unless
 * the adapter is notified.
 */
class DebugAdapter(private val items: List<Pair<String, String>>) :
    RecyclerView.Adapter<DebugAdapter.MyViewHolder>() {

    // Provide a direct reference to each of the views within a data item
    class MyViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // create a new view
        val textView = LayoutInflater.from(parent.context)
            .inflate(R.layout.talkai_debug_item, parent, false) as TextView
        return MyViewHolder(textView)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // For the pair ("a", "1") the row reads "Key: a, Value: 1".
        holder.textView.text = StringBuilder("Key: ")
            .append(items[position].first)
            .append(", Value: ")
            .append(items[position].second)
            .toString()
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = items.size
}
