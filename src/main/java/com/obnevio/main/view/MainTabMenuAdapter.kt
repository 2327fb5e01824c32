/*
 * Adapts a list of Skittle items to menu cells, each a quarter of a given width wide. For more
 * than 8 items it reorders the first 8 so that a two-row horizontal grid shows them as two lines
 * of four, and it appends the rest in order. Each bound cell forwards taps as a view and Skittle
 * pair through one PublishSubject.
 */
package com.obnevio.main.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.ui.skittles.Skittle
import com.obnevio.R
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.sdk27.coroutines.onClick
import kotlin.Pair as Pair2
import views.ViewProvider
import kotlin.math.min

class MainTabMenuAdapter(width: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nullable because the reordered list starts as all nulls; null slots bind to nothing.
     */
    private var items: List<Skittle?> = listOf()
    private var itemWidth = 0
    private val clickSubject: PublishSubject<Pair2<View, Skittle>> = PublishSubject.create()

    init {
        itemWidth = width
    }

    fun observeClicks(): PublishSubject<Pair2<View, Skittle>> {
        return clickSubject
    }

    override fun getItemCount() = items.size

    fun setItems(data: List<Skittle>) {
        if (data.size <= 8) {
            items = data
            notifyDataSetChanged()
        } else {
            //调整数据顺序: the first 8 items are regrouped column by column for the 2-row grid
            val array = arrayOfNulls<Skittle>(data.size).asList().toMutableList()
            val line1 = data.subList(0, min(8, data.size))
            val line2 = data.subList(8, data.size)
            line1.forEachIndexed { index, skittle ->
                val i = index % 4 * 2 + index / 4
                if (i < array.size)
                    array[i] = skittle
            }
            line2.forEachIndexed { index, skittle ->
                val i = line1.size + index
                if (i < array.size)
                    array[i] = skittle
            }
            items = array
            notifyDataSetChanged()
        }
    }

    fun setItemWidth(width: Int) {
        itemWidth = width
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return Holder(inflater.inflate(R.layout.item_home_menu, parent, false)).apply {
            val view = this.view
            // A width of 1000 gives cells 250 wide; only creation reads itemWidth, so cells
            // already created keep their width.
            val ic = itemWidth / 4
            val layoutParams = view.layoutParams
            layoutParams.width = ic
            view.layoutParams = layoutParams
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Holder).let {
            items[position]?.let { skittle ->
                (it.findItemView(R.id.title) as TextView).text =
                    Evernote.getAppContext().getString(skittle.text)
                (it.findItemView(R.id.icon) as ImageView).setImageResource(skittle.icon)
                // The listener is set on every bind, so a recycled view emits the Skittle it now
                // shows.
                it.view.onClick { _ ->
                    clickSubject.onNext(Pair2(it.view, skittle))
                }
            }
        }

    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView), ViewProvider {
        private val viewCache = mutableMapOf<Int, View>()

        override val view: View
            get() = itemView

        /**
         * Found views are cached by id; an id that finds nothing is looked up again next time.
         */
        fun findItemView(id: Int): View? = viewCache[id]
            ?: itemView.findViewById<View?>(id)?.also { viewCache[id] = it }
    }
}
