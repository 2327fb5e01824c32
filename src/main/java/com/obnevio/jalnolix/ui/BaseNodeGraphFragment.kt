/*
 * Hosts a web-rendered note graph and relays its events. onViewCreated binds the GraphComposer and
 * the title bar. The web side calls back through the GraphEventListener methods, and sendCommand
 * pushes commands back over the composer's JavaScript bridge. viewMode is shared by the more-menu
 * popup, the companion's click handler and logClickEvent; it picks which loader the activity-wide
 * GraphViewModel runs and which tracker gets click events. Subclasses supply renderGraph, which
 * runs right after the bridge is marked ready.
 */
package com.obnevio.jalnolix.ui

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.obnevio.jalnolix.track.GraphTracker
import com.evernote.android.ce.nodegraph.GAtrackAnalytics
import com.evernote.android.ce.nodegraph.NodeGraphReady
import com.evernote.android.ce.nodegraph.OpenLink
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.ui.WebActivity
import com.evernote.ui.dialog.GraphLinkSource
import com.evernote.ui.dialog.RelatedNoteLinkDetailDialog
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.jalnolix.viewmodel.GraphViewModel
import com.obnevio.jalnolix.web.GraphComposer
import com.obnevio.jalnolix.web.GraphEventListener
import com.obnevio.jalnolix.web.GraphJavaScriptCommand
import kotlin.jvm.internal.Ref
import logging3.Timber as AppLog

abstract class BaseNodeGraphFragment : BaseFragment(), GraphEventListener {

	lateinit var titleBar: ConstraintLayout
	lateinit var graphView: GraphComposer

	lateinit var viewModel: GraphViewModel

	// 1 shows the graph, 2 shows the bidirectional note links
	private var viewMode: Int = 1

	companion object {
		const val DEFAULT_VALUE: Int = 0

		/** The more menu's bidirectional-link item: switches viewMode 1 <-> 2, reloads that view and closes the popup. */
		@JvmStatic
		fun onNodeGraphClick(fragment: BaseNodeGraphFragment, popupWindow: Ref.ObjectRef<PopupWindow>, v: View?) {
			// The click is logged before viewMode changes, so it goes to the old mode's tracker.
			// From mode 1 it sends notelink_view through trackGraph, switches to 2 and calls
			// reloadGraph. From 2 it sends smart_rec_view through trackBidi and loads the graph
			// with tags.
			val newMode: Int
			if (fragment.viewMode == 1) {
				fragment.logClickEvent("graph_view_more", "notelink_view")
				newMode = 2
			} else {
				fragment.logClickEvent("graph_view_more", "smart_rec_view")
				newMode = 1
			}
			fragment.viewMode = newMode
			if (newMode == 1) {
				fragment.viewModel.loadGraphWithTags()
			} else {
				fragment.viewModel.reloadGraph()
			}
			// The popup is read through the shared Ref, which showMenuPopup fills before any click
			// can arrive.
			popupWindow.element.dismiss()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The provider is scoped to the activity, so fragments in the same activity get the same
		// GraphViewModel instance.
		viewModel = ViewModelProvider(requireActivity()).get(GraphViewModel::class.java)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		graphView = view.findViewById(R.id.graph_parent_view)
		titleBar = view.findViewById(R.id.graph_toolbar)
		view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
			activity?.finish()
		}
	}

	abstract fun renderGraph(event: NodeGraphReady?)

	fun sendCommand(command: GraphJavaScriptCommand.Command, data: Any?) {
		// This goes straight to the bridge, so calling it before onViewCreated throws because
		// graphView is still uninitialized.
		graphView.javaScriptBridge.execCommand(command, data)
	}

	fun getViewMode() = viewMode

	fun getUserId(): String =
		AccountUtils.accountManager().getAccount().getAccountInfo().getUserId().toString()

	fun setViewMode(mode: Int) {
		this.viewMode = mode
	}

	override fun onNodeGraphReady(event: NodeGraphReady) {
		graphView.javaScriptBridge.onReady()
		renderGraph(event)
	}

	override fun onAnalytics(event: GAtrackAnalytics) {
		val category = event.category
		val action = event.action
		val label = event.label
		val tag = this.tag
		if (AppLog.isLoggable(3, null)) {
			AppLog.log(3, null, null, "$tag web gatracker is category = $category , action = $action , label = $label")
		}
		// Null or empty category, action and label each become an empty string before tracking;
		// the event is also logged when level 3 is loggable.
		GraphTracker.trackWeb(
			if (TextUtils.isEmpty(category)) "" else category as String,
			if (TextUtils.isEmpty(action)) "" else action as String,
			if (TextUtils.isEmpty(label)) "" else label as String,
			getUserId()
		)
	}

	override fun onOpenLink(event: OpenLink) {
		val intent = WebActivity.createActivateIntent(mActivity, Uri.parse(event.href))
		startActivity(intent)
	}

	override fun onShowAddBiDiLink(params: ShowAddBiDiLink) {
		val tag = this.tag
		if (AppLog.isLoggable(3, null)) {
			AppLog.log(3, null, null, "${tag}show addbidiink view ")
		}
		RelatedNoteLinkDetailDialog(
			params, "", GraphLinkSource.GRAPH_CLICK_DOTTED_LINE,
			-1,
			GraphActionCallback {
				// When the link dialog's callback fires, the web graph gets the clear-instruction
				// command with no data.
				sendCommand(GraphJavaScriptCommand.Command.CLEAAR_INSTRUCTION, null)
			}).show(mActivity.supportFragmentManager, BaseNodeGraphFragment::class.simpleName)
	}

	override fun onDestroyView() {
		// The composer is released before the base class tears the view down, and the cache is
		// cleared afterwards.
		graphView.release()
		super.onDestroyView()
		clearViews()
	}

	private val viewCache = mutableMapOf<Int, View>()

	override fun clearViews() {
		viewCache.clear()
	}

	fun showMenuPopup(mode: Int) {
		val view = layoutInflater.inflate(R.layout.menu_popup_graph, null)
		val function = view.findViewById<TextView>(R.id.function)
		val doubleLink = view.findViewById<TextView>(R.id.double_link)
		// A Ref holder lets click listeners created before the popup exists dismiss that same
		// window.
		val popupWindow = Ref.ObjectRef<PopupWindow>()
		popupWindow.element = PopupWindow(
			view,
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT,
			true
		)
		popupWindow.element?.isFocusable = true
		popupWindow.element?.isOutsideTouchable = true
		popupWindow.element?.animationStyle = android.R.style.Animation_Dialog
		function.setOnClickListener(GraphMoreClickListener(mode, this, popupWindow))
		// The bidirectional-link item is wired only when mode is 1; its label offers the view that
		// viewMode is not currently showing.
		if (mode == 1) {
			doubleLink.visibility = View.VISIBLE
			doubleLink.text =
				getString(if (viewMode == 1) R.string.menu_see_bidi else R.string.menu_see_graph)
			doubleLink.setOnClickListener { onNodeGraphClick(this, popupWindow, it) }
		}
		popupWindow.element?.showAsDropDown(titleBar, 0, 0, Gravity.RIGHT)
	}

	fun logClickEvent(label: String, action: String) {
		// The tracker follows the current viewMode; any value other than 1 or 2 sends nothing.
		if (viewMode == 1) {
			GraphTracker.trackGraph(
				label,
				action,
				getUserId()
			)
		} else if (viewMode == 2) {
			GraphTracker.trackBidi(
				label,
				action,
				getUserId()
			)
		}
	}


}
