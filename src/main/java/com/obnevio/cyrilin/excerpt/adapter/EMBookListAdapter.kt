/*
 * Feeds paged book records into a RecyclerView: the paging library supplies items, and
 * onBindViewHolder fills one book row with a cover, name and formatted author, publisher and
 * publish time. BookDiffCallBack lets the paging adapter match old and new items by isbn and
 * rebind a row only when the models differ. Every row shares the one click listener passed in, and
 * each row's root view carries its BookItemModel in its tag, so the listener can tell which book
 * was tapped.
 */
package com.obnevio.cyrilin.excerpt.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.evernote.ui.helper.DisplayUtils.dpToPx

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.collect.UriConverters
import com.obnevio.R
import com.obnevio.databinding.LayoutCyrilinBookItemViewBinding
import com.obnevio.cyrilin.excerpt.model.BookItemModel

class EMBookListAdapter(val activity: Activity, listener: View.OnClickListener?) :
    PagingDataAdapter<BookItemModel, EMBookListAdapter.BookItemHolder>(BookDiffCallBack()) {

    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(activity)
    }

    private val itemClickListener = listener

    /**
     * Pixel size of a dimension resource, read once on first use and passed to
     * UriConverters.loadRoundedImage with each cover.
     */
    private val coverSize by lazy {
        activity.resources.getDimensionPixelSize(R.dimen.d_4)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookItemHolder {
        val binding = LayoutCyrilinBookItemViewBinding.inflate(inflater, parent, false)
        return BookItemHolder(binding)
    }

    override fun onBindViewHolder(holder: BookItemHolder, position: Int) {
        val binding = holder.binding
        val item = getItem(position)
        // getItem returns null for a placeholder position whose page is not loaded yet; such a row
        // is left as it was last bound.
        if(item != null) {
            // A null or empty image falls back to the bundled empty-cover drawable, rounded in
            // Glide with a 6 dp radius converted to pixels.
            if (TextUtils.isEmpty(item.image)) {
                Glide.with(activity)
                    .load(R.drawable.img_book_empty)
                    .apply(RequestOptions().transform(RoundedCorners(dpToPx(activity, 6))))
                    .into(binding.ivBookCover)
            } else {
                UriConverters.loadRoundedImage(binding.ivBookCover, item.image, coverSize)
            }
            binding.tvNameBook.text = item.name
            binding.tvAuthorBook.text= activity.getString(R.string.format_book_author, item.author)
            binding.tvPublisherBook.text = activity.getString(R.string.format_book_publisher, item.publisher)
            binding.tvPublishTimeBook.text = activity.getString(R.string.format_book_publish_time, item.publishTime)
            // Tag and listener are set on every bind because recycled row views would otherwise
            // keep the previous book's tag.
            binding.root.tag = item
            binding.root.setOnClickListener(itemClickListener)
        }
    }

    class BookItemHolder(val binding: LayoutCyrilinBookItemViewBinding) :
        RecyclerView.ViewHolder(binding.root)

    class BookDiffCallBack : DiffUtil.ItemCallback<BookItemModel>() {

        override fun areItemsTheSame(oldItem: BookItemModel, newItem: BookItemModel): Boolean {
            // Identity is the isbn alone, so a changed name with the same isbn stays the same row;
            // TextUtils.equals also treats two null isbns as equal.
            return TextUtils.equals(oldItem.isbn, newItem.isbn)
        }

        override fun areContentsTheSame(oldItem: BookItemModel, newItem: BookItemModel): Boolean {
            // Relies on BookItemModel's equals; any difference it reports makes the row rebind.
            return oldItem == newItem
        }
    }

}
