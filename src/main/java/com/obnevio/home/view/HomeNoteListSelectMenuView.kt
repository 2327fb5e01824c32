/*
 * Shows a pop-up action menu for a selected note: the More button toggles a container of entries
 * over a tappable mask, with slide and fade animations. Before each opening, onMoreButtonClick
 * asks the MenuCallback which entries to enable or show, so setMenuInterface must be called before
 * the first tap on More. The host supplies each entry's action through the listener setters, and
 * this view only registers them. All child lookups go through findCachedView and viewCache.
 */
package com.obnevio.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import com.obnevio.R

class HomeNoteListSelectMenuView : LinearLayout {

	/**
	 * Holds each child found by findCachedView after its first successful lookup; ids that resolve
	 * to null are not stored.
	 */
	val viewCache: MutableMap<Int, View> = HashMap()

	private var menuCallback: MenuCallback? = null

	/**
	 * Queried on every opening rather than once, so its answers may change between openings.
	 */
	interface MenuCallback{
		fun canShare():Boolean
		fun isCopyDisabled(): Boolean
		fun getShortcutState():Int
	}
	constructor(context: Context) : super(context) {
		LayoutInflater.from(context).inflate(R.layout.home_note_select_menu, this, true)
		setupClickListeners()
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		LayoutInflater.from(context).inflate(R.layout.home_note_select_menu, this, true)
		setupClickListeners()
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
			super(context, attrs, defStyleAttr) {
		LayoutInflater.from(context).inflate(R.layout.home_note_select_menu, this, true)
		setupClickListeners()
	}

	/**
	 * Plays slide-out and fade-out and resets the More label and icon to gray; onMoreButtonClick
	 * reads the container's GONE state as closed.
	 */
	fun hideMenu() {
		findCachedView(R.id.menu_container)!!.visibility = View.GONE
		findCachedView(R.id.menu_container)!!.startAnimation(AnimationUtils.loadAnimation(context, R.anim
				.slide_out_bottom_maintab))
		findCachedView(R.id.mask)!!.visibility = View.GONE
		findCachedView(R.id.mask)!!.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out_maintab))
		(findCachedView(R.id.note_more_tv) as TextView).setTextColor(context.resources.getColor(R.color
				.promotion_text))
		(findCachedView(R.id.note_more_img) as ImageView).setImageResource(R.drawable.ic_more_gray)
	}

	/**
	 * Reaches the same end state as hideMenu but starts no animations.
	 */
	fun hideMenuWithoutAnimation() {
		findCachedView(R.id.menu_container)!!.visibility = View.GONE
		findCachedView(R.id.mask)!!.visibility = View.GONE
		(findCachedView(R.id.note_more_tv) as TextView).setTextColor(context.resources.getColor(R.color
				.promotion_text))
		(findCachedView(R.id.note_more_img) as ImageView).setImageResource(R.drawable.ic_more_gray)
	}

	/** The mask's click: a tap outside the entries closes the menu. */
	fun onCancelClick() {
		hideMenu()
	}

	fun setupClickListeners() {
		// The More handler sits in the companion object, so this view is passed to it explicitly.
		findCachedView(R.id.mask)!!.setOnClickListener { onCancelClick() }
		(findCachedView(R.id.note_more) as LinearLayout).setOnClickListener {
				onMoreButtonClick(this, it) }
	}

	/**
	 * Besides registering the listener, calls hideMenu, so slide-out and fade-out start and More
	 * turns gray even if the menu was not open; the layout's note_delete must be a RelativeLayout
	 * or the cast throws ClassCastException.
	 */
	fun setDeleteOnClickListener(listener: OnClickListener) {
		(findCachedView(R.id.note_delete) as RelativeLayout).setOnClickListener(listener)
		hideMenu()
	}

	fun setMenuInterface(menuCallback: MenuCallback){
		this.menuCallback = menuCallback
	}

	/**
	 * Registers the listener and closes the menu just like setDeleteOnClickListener.
	 */
	fun setMoveOnClickListener(listener: OnClickListener) {
		(findCachedView(R.id.note_move) as RelativeLayout).setOnClickListener(listener)
		hideMenu()
	}

	/**
	 * Only registers the listener; unlike the delete and move setters it leaves the menu as it is,
	 * and closing it after a click is up to the listener.
	 */
	fun setNoteAddToLauncherClickListener(listener: OnClickListener){
		(findCachedView(R.id.note_add_to_launcher) as TextView).setOnClickListener(listener)
	}

	fun setNoteCopyClickListener(listener: OnClickListener){
		(findCachedView(R.id.note_copy) as TextView).setOnClickListener(listener)
	}

	fun setNoteCopyLinkClickListener(listener: OnClickListener){
		(findCachedView(R.id.note_copy_link) as TextView).setOnClickListener(listener)
	}

	fun setNoteQuickClickListener(listener: OnClickListener){
		(findCachedView(R.id.note_quick) as TextView).setOnClickListener(listener)
	}

	fun setNoteShareClickListener(listener: OnClickListener){
		(findCachedView(R.id.note_share) as TextView).setOnClickListener(listener)
	}

	fun setNoteTagOnClickListener(listener: OnClickListener)
	{
		(findCachedView(R.id.note_tag) as TextView).setOnClickListener(listener)
	}

	fun setRemoveShortCutClickListener(listener: OnClickListener){
		(findCachedView(R.id.note_remove_from_shortcuts) as TextView).setOnClickListener(listener)
	}

	companion object {

		/**
		 * A shortcut state of 0 matches neither 1 nor 2, so onMoreButtonClick hides both shortcut
		 * entries for it.
		 */
		const val DEFAULT_STATE = 0

		/**
		 * An open container is hidden; otherwise entries are set first: canShare governs both
		 * share and add-to-launcher, and shortcut state 1 shows note_quick, 2 shows
		 * remove-from-shortcuts, any other value hides both.
		 */
		fun onMoreButtonClick(menuView: HomeNoteListSelectMenuView, view: View?) {
			val container = menuView.findCachedView(R.id.menu_container)!!
			if (container.visibility == View.VISIBLE) {
				menuView.hideMenu()
			} else {
				// Throws NullPointerException if setMenuInterface was never called.
				val menuCallback = menuView.menuCallback!!
				// A disabled copy entry stays visible but grayed and ignores taps; the else branch
				// restores color and enabled state, since the same view is reused on each opening.
				if(menuCallback.isCopyDisabled()){
					menuView.findCachedView(R.id.note_copy)!!.isEnabled = false
					(menuView.findCachedView(R.id.note_copy) as TextView).setTextColor(menuView.context.resources.getColor(R.color
							.gray_9e))
				}else{
					(menuView.findCachedView(R.id.note_copy) as TextView).setTextColor(menuView.context.resources.getColor(R.color
							.yxcommon_day_ff3b3b3b))
					menuView.findCachedView(R.id.note_copy)!!.isEnabled = true
				}
				(menuView.findCachedView(R.id.note_share) as TextView).visibility = if(menuCallback.canShare()) View.VISIBLE else View.GONE
				(menuView.findCachedView(R.id.note_add_to_launcher) as TextView).visibility = if(menuCallback.canShare()) View.VISIBLE else View
						.GONE
				(menuView.findCachedView(R.id.note_quick) as TextView).visibility = if(menuCallback.getShortcutState() == 1) View.VISIBLE else View.GONE
				(menuView.findCachedView(R.id.note_remove_from_shortcuts) as TextView).visibility = if(menuCallback.getShortcutState() == 2) View.VISIBLE else View.GONE
				// Shown only after all entries are set; the mask appears with it so outside taps
				// reach onCancelClick, and More turns green to mark the open state.
				menuView.findCachedView(R.id.menu_container)!!.visibility = View.VISIBLE
				menuView.findCachedView(R.id.menu_container)!!.startAnimation(AnimationUtils.loadAnimation(
						menuView.context, R.anim.slide_in_bottom_maintab))
				menuView.findCachedView(R.id.mask)!!.visibility = View.VISIBLE
				menuView.findCachedView(R.id.mask)!!.startAnimation(AnimationUtils.loadAnimation(menuView.context,
						R.anim.fade_in_maintab))
				(menuView.findCachedView(R.id.note_more_tv) as TextView).setTextColor(menuView.context.resources.getColor(R.color
						.redesign_color_green))
				(menuView.findCachedView(R.id.note_more_img) as ImageView).setImageResource(R.drawable.ic_more_green)
			}
		}
	}

	/**
	 * Same rule as the field: a found view is cached and a missing one is searched again next
	 * time.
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
}
