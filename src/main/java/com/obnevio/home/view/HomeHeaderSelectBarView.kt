/*
 * Builds the home header bar: a search entry plus shortcut, tag and reminder icons, each of which
 * opens its own activity through onClick. Each constructor inflates the same layout into this view
 * and registers the view as click listener for all four entries. It then sets the reminder icon's
 * visibility and the search hint, which refreshAccount and setNoteBookName later rewrite from
 * account or notebook state. All child lookups go through findCachedView and its map. The caller
 * writes linked and bundle, and they are read only when the reminder icon is clicked.
 */
package com.obnevio.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.ui.SearchActivity
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.reminder.ReminderListActivity
import com.obnevio.shortcut.ShortcutListActivity
import com.obnevio.tags.TagsListActivity
import sessionstore.SessionHolder

class HomeHeaderSelectBarView : RelativeLayout, View.OnClickListener {

	/**
	 * Maps a layout id to its child view; findCachedView fills it lazily and never clears it, so
	 * entries stay valid only while the inflated layout is not replaced.
	 */
	private val viewCache = mutableMapOf<Int, View>()

	/**
	 * 当前笔记列表是否被关联笔记
	 */
	var linked = false

	/**
	 * 打开提醒列表时传递的额外参数
	 */
	var bundle: Bundle = Bundle()

	constructor(context: Context) : super(context) {

		// Inflating with attachToRoot true must come first: before it, findCachedView returns null
		// and the non-null casts below throw.
		LayoutInflater.from(getContext()).inflate(R.layout.home_header_select_bar_view, this, true)
		(findCachedView(R.id.home_header_select_bar_view_search) as TextView).setOnClickListener(this)
		(findCachedView(R.id.shortcut_entrance) as AppCompatImageView).setOnClickListener(this) //快捷方式
		(findCachedView(R.id.tags_entrance) as AppCompatImageView).setOnClickListener(this)
		(findCachedView(R.id.reminder_entrance) as AppCompatImageView).setOnClickListener(this)

		val account = AccountUtils.accountManager()
				.account
		updateReminderVisibility(account);
		(findCachedView(R.id.home_header_select_bar_view_search) as TextView).text = getContext().getString(R.string
				.search_personal)
		// The personal hint set above stays unless the account reports isExpired and has a
		// non-empty businessName, so an isExpired account with an empty name still shows the
		// personal text.
		if (AccountUtils.accountManager().account.isExpired) {
			val businessName = AccountUtils.accountManager().account.accountInfo.businessName
			if (!TextUtils.isEmpty(businessName)) {
				(findCachedView(R.id.home_header_select_bar_view_search) as TextView).text = getContext().getString(R
						.string.search_business, businessName)
			}
		}
	}

	/**
	 * Same steps as the one-argument constructor, for views inflated from XML with attributes.
	 */
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.home_header_select_bar_view, this, true)
		(findCachedView(R.id.home_header_select_bar_view_search) as TextView).setOnClickListener(this)
		(findCachedView(R.id.shortcut_entrance) as AppCompatImageView).setOnClickListener(this)
		(findCachedView(R.id.tags_entrance) as AppCompatImageView).setOnClickListener(this)
		(findCachedView(R.id.reminder_entrance) as AppCompatImageView).setOnClickListener(this)
		val account = AccountUtils.accountManager()
				.account
		updateReminderVisibility(account);

		(findCachedView(R.id.home_header_select_bar_view_search) as TextView).text = getContext().getString(R.string
				.search_personal)
		if (AccountUtils.accountManager().account.isExpired) {
			val businessName = AccountUtils.accountManager().account.accountInfo.businessName
			if (!TextUtils.isEmpty(businessName)) {
				(findCachedView(R.id.home_header_select_bar_view_search) as TextView).text = getContext().getString(R
						.string.search_business, businessName)
			}
		}
	}

	private fun updateReminderVisibility(account: Account2) {
		// The icon is hidden only when reminders are disabled and isExpired holds together; with
		// reminders disabled but isExpired false it stays visible.
		val isHideReminder = account.accountInfo.isReminderDisabled && account.isExpired
		(findCachedView(R.id.reminder_entrance) as AppCompatImageView).visibility =
				if (isHideReminder) View.GONE else View.VISIBLE
	}

	/**
	 * Same steps again, for callers that also pass a default style attribute.
	 */
	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		LayoutInflater.from(getContext()).inflate(R.layout.home_header_select_bar_view, this, true)
		(findCachedView(R.id.home_header_select_bar_view_search) as TextView).setOnClickListener(this)
		(findCachedView(R.id.shortcut_entrance) as AppCompatImageView).setOnClickListener(this)
		(findCachedView(R.id.tags_entrance) as AppCompatImageView).setOnClickListener(this)
		(findCachedView(R.id.reminder_entrance) as AppCompatImageView).setOnClickListener(this)

		val account = AccountUtils.accountManager()
				.account
		updateReminderVisibility(account);

		(findCachedView(R.id.home_header_select_bar_view_search) as TextView).text = getContext().getString(R.string
				.search_personal)
		if (AccountUtils.accountManager().account.isExpired) {
			val businessName = AccountUtils.accountManager().account.accountInfo.businessName
			if (!TextUtils.isEmpty(businessName)) {
				(findCachedView(R.id.home_header_select_bar_view_search) as TextView).text = getContext().getString(R
						.string.search_business, businessName)
			}
		}
	}

	/**
	 * Reapplies the icon and hint after an account change; the argument drives only the reminder
	 * icon, while the hint reads the account manager's current account.
	 */
	fun refreshAccount(account: Account2) {
		updateReminderVisibility(account);
		(findCachedView(R.id.home_header_select_bar_view_search) as TextView).text = getContext().getString(R.string
				.search_personal)
		if (AccountUtils.accountManager().account.isExpired) {
			val businessName = AccountUtils.accountManager().account.accountInfo.businessName
			if (!TextUtils.isEmpty(businessName)) {
				(findCachedView(R.id.home_header_select_bar_view_search) as TextView).text = getContext().getString(R
						.string.search_business, businessName)
			}
		}
	}

	/**
	 * Routes clicks from the four entries registered in the constructors; a null view or any other
	 * id does nothing.
	 */
	override fun onClick(v: View?) {
		if (v == null) return
		when (v.id) {
			R.id.home_header_select_bar_view_search -> {
				val intent = Intent()
				intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
				intent.setClass(getContext(), SearchActivity::class.java)
				// SEARCH_CONTEXT stays -1 when no session token is set; a non-empty token is
				// treated as a notebook identifier, switching the context to 1 and adding that
				// notebook's name as the query.
				intent.putExtra("SEARCH_CONTEXT", -1)
				if (!TextUtils.isEmpty(SessionHolder.sessionToken)) {
					intent.putExtra("SEARCH_CONTEXT", 1)
					val dirty = AccountUtils.accountManager().account.noteStoreProvider.isLinkedNotebook(SessionHolder.sessionToken)
					intent.putExtra("SEARCH_CONTEXT_QUERY",
							AccountUtils.accountManager().account.noteStoreProvider.getNotebookNameOrShareName(SessionHolder.sessionToken, dirty))
					// isLinkedNotebook decides which key carries the token, LINKED_NB or NB_GUID,
					// so this intent holds exactly one of them.
					if (dirty) {
						intent.putExtra("LINKED_NB", SessionHolder.sessionToken)
					} else {
						intent.putExtra("NB_GUID", SessionHolder.sessionToken)
					}
				}
				getContext().startActivity(intent)
			}
			R.id.reminder_entrance -> {
				val context = getContext()
				// This is the field itself, not a copy, so IS_LINKED is written into the caller's
				// bundle and stays there after the click.
				val bundle = bundle
				bundle.putBoolean("IS_LINKED", linked)
				val intent = Intent()
				intent.putExtras(bundle)
				intent.setClass(context, ReminderListActivity::class.java)
				context.startActivity(intent)
				Tracker.trackEvent("reminder",
						"reminder_organization",
						"collapse_header", 0L)

			}
			R.id.shortcut_entrance -> {
				val intent = Intent()
				intent.setClass(getContext(), ShortcutListActivity::class.java)
				getContext().startActivity(intent)
				Tracker.trackEvent("redesign", "homepage", "shortcut_list_click", null)
			}
			R.id.tags_entrance -> {
				val intent = Intent()
				intent.setClass(getContext(), TagsListActivity::class.java)
				getContext().startActivity(intent)
				Tracker.trackEvent("internal_android_click",
						"HomeDrawerFragment",
						"TagsList", 0L)
			}

		}
	}

	/**
	 * Looks a child up once and reuses the cached view afterwards; a null result is not stored, so
	 * a missing id is searched again on every call.
	 */
	fun findCachedView(@IdRes id: Int): View? {
		var view = viewCache[id]
		if (view == null) {
			view = findViewById(id)
			if (view != null) {
				viewCache[id] = view
			}
		}
		return view
	}

	fun setNoteBookName(noteBookName: String) {
		// An empty name or the all_notes label counts as no notebook and falls back to the same
		// personal or business hint as the constructors; any other name fills the search_business
		// text in place of the business name.
		if (TextUtils.isEmpty(noteBookName) || noteBookName == resources.getString(R.string.all_notes)) {
			(findCachedView(R.id.home_header_select_bar_view_search) as TextView).text = getContext().getString(R.string
					.search_personal)
			if (AccountUtils.accountManager().account.isExpired) {
				val businessName = AccountUtils.accountManager().account.accountInfo.businessName
				if (!TextUtils.isEmpty(businessName)) {
					(findCachedView(R.id.home_header_select_bar_view_search) as TextView).text = getContext().getString(R
							.string.search_business, businessName)
				}
			}

		} else {
			(findCachedView(R.id.home_header_select_bar_view_search) as TextView).text = getContext().getString(R.string
					.search_business, noteBookName)
		}
	}
}
