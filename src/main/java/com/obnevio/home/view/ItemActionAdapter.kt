/*
 * Splits a list of header icon items into pages of pageSize, one adapter position per page, each
 * drawn by a full-size HeaderItemPagerView. updateItems swaps the list and page size in place but
 * sends no notification, so the caller must notify the adapter afterwards. findPageOfItem maps an
 * item to the position of its page, and a RefreshItem payload goes to the page's bindItem instead
 * of a full rebind.
 */
package com.obnevio.home.view

import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.permission.sharing.dpToPx
import com.obnevio.home.view.headericon.HeaderIconItem
import com.obnevio.home.view.headericon.HeaderItemPagerView

class ItemActionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	private val items by lazy(LazyThreadSafetyMode.NONE) { mutableListOf<HeaderIconItem>() }

	var pageSize:Int = 5
		private set

	fun updateItems(pageSize:Int, items:List<HeaderIconItem>) {
		this.pageSize = pageSize
		this.items.clear()
		this.items.addAll(items)
	}

	/**
	 * Returns the 0-based page of the first item with this name, e.g. index 7 with pageSize 5
	 * gives page 1; a missing name gives -1, which integer division turns into 0 for any pageSize
	 * above 1.
	 */
	fun findPageOfItem(@StringRes name:Int):Int {
		val index = items.indexOfFirst { it.nameRes == name }
		return index / pageSize
	}

	override fun getItemCount(): Int {
		 // Rounds up: 12 items with pageSize 5 make 2 full pages plus 1 partial, so 3; 10 items
		 // make 2; an empty list makes 0. pageSize must be above 0 or the modulo throws
		 // ArithmeticException.
		 return if(items.size % pageSize == 0) {
			items.size / pageSize
		}else {
			items.size /pageSize + 1
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return ItemActionViewHolder(HeaderItemPagerView(parent.context, null).apply {
			// -1 is MATCH_PARENT for width and height, so each page fills the pager.
			layoutParams = ViewGroup.LayoutParams(-1, -1)
			setPadding(dpToPx(17), 0, dpToPx(17), 0)
		})
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		holder as ItemActionViewHolder
		val pagerView = holder.itemView as HeaderItemPagerView
		pagerView.itemActions = items
		// The page view counts pages from 1, while positions and findPageOfItem count from 0.
		pagerView.pageNo = position + 1
		pagerView.showNum = pageSize
		pagerView.updateItems()
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
		holder as ItemActionViewHolder
		// With no payloads the base class falls through to the full bind above; otherwise only the
		// first payload is checked, and anything but a RefreshItem leaves the page unchanged.
		if(payloads.isEmpty()) {
			super.onBindViewHolder(holder, position, payloads)
		}else {
			val action = payloads.firstOrNull()
			if(action is RefreshItem) {
				(holder.itemView as HeaderItemPagerView).bindItem(0, action)
			}
		}
	}
}
