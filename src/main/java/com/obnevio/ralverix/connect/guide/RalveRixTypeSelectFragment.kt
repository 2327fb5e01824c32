package com.obnevio.ralverix.connect.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.ralverix.activity.RalveRixEntranceActivity

/**
 * The pen-type picker as a fragment: lists the type names it is given ([updateTypeList]); picking
 * one opens the connect entrance (scan for the pen), as RalveRixTypeSelectActivity does.
 */
class RalveRixTypeSelectFragment : Fragment() {

    private val types = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = TypeAdapter()
        return list
    }

    /** Shows the given type names in place of the listed ones; null entries are left out. */
    fun updateTypeList(typeNames: List<String?>?) {
        types.clear()
        typeNames?.filterNotNullTo(types)
        (view as? RecyclerView)?.adapter?.notifyDataSetChanged()
    }

    private inner class TypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = TextView(parent.context)
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = holder.itemView as TextView
            row.text = types[position]
            row.setOnClickListener { RalveRixEntranceActivity.launch(activity) }
        }

        override fun getItemCount(): Int = types.size
    }
}
