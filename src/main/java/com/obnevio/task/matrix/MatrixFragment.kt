/*
 * Shows the priority matrix screen: a RecyclerView of MatrixItem quadrants fed from an
 * activity-scoped MatrixViewModel, with drag-and-drop, a sort popup and a task-list picker that
 * both change the view model's filter. The view subscribes to quadrantFlow in three coroutines
 * tied to the view lifecycle. One of them updates the list, and one updates each of the two filter
 * button labels. Data is reloaded on every resume and on each SyncCompleteEvent from the event
 * bus. Listener classes receive the fragment itself so they can reach its internal members.
 */
package com.obnevio.task.matrix

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper

import com.evernote.task.event.SyncCompleteEvent
import com.evernote.task.ui.activity.TaskListActivity
import com.evernote.task.ui.presenter.ActionDelegate
import com.evernote.task.ui.presenter.TaskGuidePresenter
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.task.calendar.helper.logUi
import com.obnevio.task.matrix.helper.ItemMoveHelperCallback
import com.obnevio.task.matrix.helper.trackEvent
import com.obnevio.task.matrix.model.MatrixItem
import com.obnevio.task.matrix.view.QuadrantItemBinder

import com.obnevio.rxbus.RxBus as EventBus

import filterpopup.FilterPopup

import kotlinx.android.synthetic.main.fragment_matrix.*
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import me.drakeet.multitype.MultiTypeAdapter

class MatrixFragment : BaseFragment() {
    /**
     * Scoped to the host activity, so other fragments of that activity share this filter state and
     * data.
     */
    internal val viewModel by activityViewModels<MatrixViewModel>()
    internal val adapter = MultiTypeAdapter()
    private var presenter: ActionDelegate? = null
    /**
     * Registered during fragment initialization, as result launchers must be registered before the
     * fragment starts; the picker's result updates the task-list filter.
     */
    private val taskListLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleListSelectResult(it)
    }

    // Starts screens whose result is ignored
    internal val startActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_matrix, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both listeners get this fragment so quadrant taps and task actions can reach the view
        // model and the launchers.
        val quadrantItemBinder = QuadrantItemBinder(
            QuadrantItemClickListener(this),
            TaskActionListener(this),
        )
        adapter.register(MatrixItem::class.java, quadrantItemBinder)
        recyclerView.adapter = adapter

        // Setup drag and drop
        val itemTouchHelper = ItemTouchHelper(ItemMoveHelperCallback(QuadrantMoveCallback(this)).apply { dragEnabled = true })
        // The helper watches touches on recyclerView and hands drag moves to QuadrantMoveCallback.
        itemTouchHelper.attachToRecyclerView(recyclerView)

        // Filter buttons
        btn_task_filter.setOnClickListener { showSortMenu(it) }
        btn_task_list_filter.setOnClickListener { openTaskListPicker(it) }

        // Set up the task input presenter
        val inputTaskView = this.view?.findViewById<ImageView>(R.id.iv_input_task)
        // The presenter is wrapped in ActionDelegate and resumed at once; this.view is already set
        // here, because onViewCreated runs after onCreateView returns.
        presenter = ActionDelegate(TaskGuidePresenter(this, inputTaskView, AddTaskClickAction(this))).apply {
            resume()
        }

        // Track page show event
        trackEvent(category = "priority", action = "priority_page", label = "show")

        // Register for sync events and observe the ViewModel
        EventBus.getDefault().register(this)
        // Each launch collects the same flow on its own; collectLatest cancels a block still
        // running when new data arrives, and every collector stops when the view's lifecycle ends.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.quadrantFlow.collectLatest { data ->
                submitQuadrants(data.quadrants)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.quadrantFlow.collectLatest { data ->
                btn_task_filter.text = viewModel.filterNames[viewModel.selectedFilterIndex]
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.quadrantFlow.collectLatest { data ->
                btn_task_list_filter.text = viewModel.filterTitle
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        presenter?.start()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the screen, for example after a screen opened through
        // startActivityLauncher closes.
        viewModel.refreshData()
    }

    private fun submitQuadrants(quadrants: List<MatrixItem>) {
        // runCatching discards any exception thrown by the adapter update, so a failure here
        // neither crashes nor reports an error.
        runCatching {
            adapter.setItems(quadrants)
            adapter.notifyDataSetChanged()
        }
    }

    private fun showSortMenu(view: View) {
        // Track sort menu click
        trackEvent(category = "priority", action = "priority_page", label = "sort")
        val filterPopup = FilterPopup(requireContext(), viewModel.filterNames, true, FilterSelectListener(this))
        // The popup is anchored to the clicked button and given the current index; the chosen
        // entry goes to FilterSelectListener.
        filterPopup.showAt(view, viewModel.selectedFilterIndex)
        trackEvent(category = "priority", action = "others_select_show", label = "")
    }

    private fun handleListSelectResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val selectedTaskListGuid = result.data?.getStringExtra("selected_task_list_guid_extra")
            val selectedTaskListTitle = result.data?.getStringExtra("selected_task_list_title_extra")
            // Both extras must be non-empty; otherwise the result is ignored and neither the
            // filter nor tracking changes.
            if (!selectedTaskListGuid.isNullOrEmpty() && !selectedTaskListTitle.isNullOrEmpty()) {
                viewModel.setTaskListFilter(selectedTaskListGuid, selectedTaskListTitle)

                // Track list selection
                val listType =
                    if (selectedTaskListGuid == "all_task_list") {
                        "all"
                    } else if (selectedTaskListGuid == "default") {
                        "unorganized"
                    } else {
                        "organized"
                    }
                // Label example: guid all_task_list gives all, default gives unorganized, and any
                // other guid gives organized.
                trackEvent(category = "priority", action = "list_select", label = listType)
            }
        }
    }

    internal fun openTaskListPicker(view: View) {
        // Track list picker click
        trackEvent(category = "priority", action = "priority_page", label = "sort_by_list")

        // Opens the picker with the current filter key and title; the chosen list comes back
        // through taskListLauncher to handleListSelectResult.
        val intent = TaskListActivity.createIntent(
            requireContext(),
            viewModel.filterKey,
            viewModel.filterTitle,
            true,
            true,
            true,
        )
        taskListLauncher.launch(intent)
        trackEvent(category = "priority", action = "list_select_show", label = "")
    }

    @RxBusSubscribe
    @Keep
    fun syncCompleteRefresh(event: SyncCompleteEvent) {
        logUi("refresh data for syncCompleteRefresh")
        viewModel.refreshData()
    }

    companion object {
        /** The filter button's click: shows the sort menu, as btn_task_filter's own listener does. */
        @JvmStatic
        fun showSortMenu(fragment: MatrixFragment, view: View) = fragment.showSortMenu(view)

        const val DEFAULT_INT = 0
    }
}
