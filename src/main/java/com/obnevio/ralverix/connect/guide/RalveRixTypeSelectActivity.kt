package com.obnevio.ralverix.connect.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.ralverix.activity.RalveRixEntranceActivity
import com.obnevio.ralverix.connect.guide.model.RalveRixTypeItemModel
import com.obnevio.ralverix.connect.guide.vm.RalveRixTypeSelectViewModel

/**
 * Pen-type picker, opened to bind a pen (notebook selector's bind button) or to switch pens (pen
 * settings). Lists the models RalveRixTypeSelectViewModel loads; picking one opens the connect
 * entrance (scan for the pen).
 */
class RalveRixTypeSelectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        setContentView(list)
        val viewModel = ViewModelProvider(this).get(RalveRixTypeSelectViewModel::class.java)
        viewModel.typeItems.observe(this) { items -> list.adapter = TypeAdapter(items.orEmpty()) }
        viewModel.loadPenTypeData()
    }

    private fun onTypeSelected() {
        RalveRixEntranceActivity.launch(this)
        finish()
    }

    private inner class TypeAdapter(private val items: List<RalveRixTypeItemModel>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = TextView(parent.context)
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val row = holder.itemView as TextView
            row.text = item.name
            row.setCompoundDrawablesWithIntrinsicBounds(item.imageResId, 0, 0, 0)
            row.setOnClickListener { onTypeSelected() }
        }

        override fun getItemCount(): Int = items.size
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity?) {
            activity ?: return
            activity.startActivity(Intent(activity, RalveRixTypeSelectActivity::class.java))
        }
    }
}
