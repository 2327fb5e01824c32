/*
 * Shows a titled single-choice list in a dialog and reports the chosen item to a listener.
 * showDialog puts the items and title into the arguments, attaches the listener and shows the
 * fragment. onCreateView reads them back and gives the same list to both the adapter and the
 * positive button. Row clicks rewrite the isSelect flags of those shared CheckItem objects in
 * place, so onPositiveClick finds the latest choice by scanning the list.
 */
package com.obnevio.everheadset.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ViewUtils
import com.evernote.payment.DispatchClickListener
import com.obnevio.R
import com.obnevio.everheadset.bean.CheckItem

class CheckDialog : DialogFragment() {

    companion object {
        const val defaultStyle = DialogFragment.STYLE_NORMAL

        /**
         * Items and title go into the arguments, while the listener is held only in a field. A
         * null list later becomes an empty list, and a null title becomes an empty title.
         */
        fun showDialog(
            fm: FragmentManager,
            title: String?,
            list: ArrayList<CheckItem>?,
            listener: SelectionListener?
        ) {
            val bundle = Bundle()
            bundle.putParcelableArrayList("key_list", list)
            bundle.putString("key_title", title)
            val dialog = CheckDialog()
            dialog.arguments = bundle
            dialog.withListener(listener)
            dialog.show(fm, "javaClass")
        }
    }

    private var listener: SelectionListener? = null
    var views: MutableMap<Int, View> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(defaultStyle, R.style.recommend_feature_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflate = inflater.inflate(R.layout.dialog_check_item, container)
        val speedList = inflate.findViewById<RecyclerView>(R.id.speed_list)
        // A missing list falls back to an empty list, so no rows show and the positive button only
        // closes the dialog.
        val checkItems = arguments?.getParcelableArrayList("key_list") ?: emptyList<CheckItem>()
        val title: TextView = inflate.findViewById(R.id.title)
        val titleStr = arguments?.getString("key_title") ?: ""
        title.text = titleStr
        speedList.adapter = CheckItemAdapter(checkItems)
        // The positive button gets the very list the adapter mutates, so it sees selections made
        // by row clicks.
        inflate.findViewById<View>(R.id.positive)
            .setOnClickListener { onPositiveClick(checkItems, it) }
        inflate.findViewById<View>(R.id.negative)
            .setOnClickListener(DispatchClickListener(this, 8))
        return inflate
    }

    override fun onDestroyView() {
        super.onDestroyView()
        views.clear()
    }

    /**
     * Reports at most one item, the first with isSelect set: flags false, true, true report only
     * the second item, and with none set the listener is not called. The listener is cleared
     * before dismissing so no later call reaches it.
     */
    internal fun onPositiveClick(checkItems: List<CheckItem>, view: View) {
        for (checkItem in checkItems) {
            if (checkItem.isSelect) {
                listener?.onItemSelected(checkItem)
                break
            }
        }
        listener = null
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.let { window ->
            view.measure(0, 0)
            val params = window.attributes
            params.gravity = Gravity.CENTER
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = view.measuredHeight
            window.setAttributes(params)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    inner class CheckItemAdapter(private val items: List<CheckItem>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Keeps exactly one item selected: for three items and position 1 the flags become false,
         * true, false. notifyDataSetChanged rebinds every row so the old choice loses its
         * highlight.
         */
        private fun onItemClick(position: Int, v: View) {
            for (i in items.indices) {
                items[i].isSelect = i == position
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(hold: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = hold as CheckItemViewHolder
            viewHolder.valueView?.let {
                it.text = items[position].name
                it.isSelected = items[position].isSelect
            }
            // The click captures this bind's position, and every selection change rebinds all
            // rows, so the captured positions stay current.
            hold.itemView.setOnClickListener { onItemClick(position, it) }
        }

        override fun onCreateViewHolder(p: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return CheckItemViewHolder(ViewUtils.inflateLayout(p, "parent", R.layout.item_check, p, false))
        }
    }

    inner class CheckItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var valueView: TextView? = itemView.findViewById(R.id.value)
    }

    fun withListener(listener: SelectionListener?): CheckDialog {
        this.listener = listener
        return this
    }

    interface SelectionListener {
        fun onItemSelected(item: CheckItem)
    }
}
