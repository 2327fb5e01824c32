/*
 * Shows a caller-owned list of books followed by one extra create entry at the end. Positions
 * below the list size map to book rows bound from mBookList, and the position equal to the size
 * maps to the create layout. Both kinds share BookItemHolder, which keeps a general ViewBinding
 * that onBindViewHolder checks by type before filling it. Tapping a book opens the excerpt editor
 * for the model stored in that row's tag, and tapping the create entry starts a new excerpt.
 * onCreateClick and the companion's onItemClick expose these same two listeners to callers outside
 * the adapter.
 */
package com.obnevio.cyrilin.excerpt.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.obnevio.R
import com.obnevio.databinding.LayoutCyrilinBookItemCreateBinding
import com.obnevio.databinding.LayoutCyrilinBookItemViewBinding
import com.obnevio.cyrilin.excerpt.activity.EMExcerptEditActivity
import com.obnevio.cyrilin.excerpt.model.BookItemModel

import com.evernote.android.collect.UriConverters

class EMBookListAdapterV2(val activity: Activity, private val mBookList: MutableList<BookItemModel>) :
    RecyclerView.Adapter<EMBookListAdapterV2.BookItemHolder>() {

    private val mInflate: LayoutInflater by lazy {
        LayoutInflater.from(activity)
    }

    /**
     * View type codes returned by getItemViewType and checked again in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    private val itemViewType = 1
    private val createViewType = 2

    //add
    private val createClickListener: View.OnClickListener = View.OnClickListener {
        EMExcerptEditActivity.startNewExcerpt(activity, false)
    }
    /** The create entry's click (FragmentActionClickListener, action 6). */
    fun onCreateClick(view: View) = createClickListener.onClick(view)
    //item
    private val itemClickListener: View.OnClickListener = View.OnClickListener { view ->
        if (view.tag is BookItemModel) {
            val model = view.tag as BookItemModel
            EMExcerptEditActivity.startEditForBook(activity, model, 0)
        }
    }
    private val coverSize by lazy {
        activity.resources.getDimensionPixelSize(R.dimen.d_4)
    }

    override fun getItemCount(): Int {
        // One more than the book count for the trailing create entry, so an empty list still shows
        // that entry alone.
        return mBookList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with 3 books, positions 0 to 2 are books and position 3 is the create entry.
        if (position == mBookList.size) {
            return createViewType
        }
        return itemViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookItemHolder {
        val binding: ViewBinding = if (viewType == createViewType) {
            LayoutCyrilinBookItemCreateBinding.inflate(mInflate, parent, false)
        } else {
            LayoutCyrilinBookItemViewBinding.inflate(mInflate, parent, false)
        }
        return BookItemHolder(binding)
    }

    fun clearList() {
        val size = mBookList.size
        mBookList.clear()
        // Only the book rows are reported removed; the create entry stays and moves from position
        // size to position 0.
        notifyItemRangeRemoved(0, size)
    }

    fun updateBookList(bookList: List<BookItemModel>){
        // List equality compares elements, so a list equal to the current one skips both
        // notifications.
        if(bookList == mBookList){
            return
        }
        val size = mBookList.size
        mBookList.clear()
        // The change is reported as a full removal then a full insertion rather than a diff, so
        // every book row is rebound even when most books are unchanged.
        notifyItemRangeRemoved(0, size)
        mBookList.addAll(bookList)
        notifyItemRangeInserted(0, mBookList.size)
    }


    override fun onBindViewHolder(holder: BookItemHolder, position: Int) {
        // The type is recomputed from the position; the is checks below make sure the holder has
        // the matching layout before its views are used.
        val itemViewType = getItemViewType(position)
        if (itemViewType == createViewType) {
            //add binding
            val binding = holder.binding
            if (binding is LayoutCyrilinBookItemCreateBinding) {
                binding.layoutBookCreate.setOnClickListener(createClickListener)
            }
        } else if (itemViewType == this@EMBookListAdapterV2.itemViewType) {
            //item binding
            val binding = holder.binding
            if (binding is LayoutCyrilinBookItemViewBinding) {
                val model = mBookList[position]
                UriConverters.loadRoundedImage(binding.ivBookCover, model.image, coverSize)
                binding.tvNameBook.text = model.name
                binding.tvAuthorBook.text = activity.getString(R.string.format_book_author, model.author)
                binding.tvPublisherBook.text = activity.getString(R.string.format_book_publisher, model.publisher)
                binding.tvPublishTimeBook.text = activity.getString(R.string.format_book_publish_time, model.publishTime)
                binding.root.tag = model
                binding.root.setOnClickListener(itemClickListener)
            }
        }
    }

    /**
     * Holds either binding type; onBindViewHolder narrows it with an is check before touching its
     * views.
     */
    class BookItemHolder(val binding: ViewBinding): RecyclerView.ViewHolder(binding.root)

    companion object {
        /** A book row's click, as the adapter's own itemClickListener handles it. */
        @JvmStatic
        fun onItemClick(adapter: EMBookListAdapterV2, view: View) {
            adapter.itemClickListener.onClick(view)
        }
    }
}
