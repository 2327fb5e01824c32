/*
 * Shows the task home screen as a two-column grid. Fixed task lists and menu entries take one
 * column each, while titles, task lists and the empty state span the full row. The adapter, the
 * span lookup and the item decoration all read TaskHomeListPresenter's data by position, so they
 * stay consistent only while that list and the adapter's items match. The presenter refreshes on
 * every resume. A guide presenter wrapped in ActionDelegate lets the user open task input for the
 * TODAY list, and the MAU tip is shown when the host intent asks for it.
 */
package com.evernote.task.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.EmptyObj
import com.evernote.task.model.FixedTaskList
import com.evernote.task.model.TaskHomeMenu
import com.evernote.task.model.TaskList
import com.evernote.task.ui.activity.TaskInputActivity
import com.evernote.task.ui.activity.TaskListEditorActivity
import com.evernote.task.ui.binder.EmptyTaskBinder
import com.evernote.task.ui.binder.TaskHomeTitleBinder
import com.evernote.task.ui.fragment.tasklistfragments.BaseTaskListFragment
import com.evernote.task.ui.presenter.ActionDelegate
import com.evernote.task.ui.presenter.TaskGuidePresenter
import com.evernote.task.ui.presenter.TaskHomeListPresenter
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import com.obnevio.task.TaskActivity
import com.obnevio.task.task.model.TaskListAiResult
import logging3.Timber as Logger
import task.ui.adapter.TaskHomeAdapter
import task.ui.listener.TaskItemClick
import app.tasks.callbacks.RefreshListener
import app.tasks.callbacks.TaskListCallback
import app.util2.DateUtils2
import app.ext.dpToPx

/**
 * The fragment is itself the TaskItemClick passed to each TaskHomeAdapter, so delete, edit and
 * selection callbacks from list cells arrive at the overrides below.
 */
class TaskHomeFragment : BaseTaskListFragment<TaskListCallback<*>>(), TaskItemClick {

    override fun getLayoutId(): Int = R.layout.fragment_task_home

    private var inputTaskButton: ImageView? = null
    private var mauTipView: View? = null
    private var tipPresenter: com.evernote.task.ui.presenter.ActionDelegate? = null

    /**
     * Registration happens in a property initializer because registerForActivityResult must run
     * before the fragment is created. Results from task input go to
     * TaskHomeActivityResultCallback.
     */
    private val taskInputLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), TaskHomeActivityResultCallback(this))

    override fun createPresenter(refreshListener: RefreshListener): TaskListCallback<*> {
        // Later code casts presenter back to TaskHomeListPresenter, so changing the class built
        // here breaks refresh, the adapter data and the decoration.
        return TaskHomeListPresenter(refreshListener)
    }

    override fun setupAdapters() {
        // FixedTaskList, TaskHomeMenu and TaskList each get their own TaskHomeAdapter instance.
        // String items are bound by TaskHomeTitleBinder with an ActionClickListener of type 0.
        adapter.apply {
            register(
                FixedTaskList::class.java,
                TaskHomeAdapter(this@TaskHomeFragment)
            )
            register(
                String::class.java,
                TaskHomeTitleBinder(
                    ActionClickListener(
                        this@TaskHomeFragment,
                        0
                    )
                )
            )
            register(
                TaskHomeMenu::class.java,
                TaskHomeAdapter(this@TaskHomeFragment)
            )
            register(
                TaskList::class.java,
                TaskHomeAdapter(this@TaskHomeFragment)
            )
            register(EmptyObj::class.java, EmptyTaskBinder(recyclerView))
        }

        adapter?.let { adapter ->
            adapter.items = (presenter as TaskHomeListPresenter).data

            val layoutManager = GridLayoutManager(context, 2)
            // Fixed lists and menu entries take one column, everything else spans the full row
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val item = adapter.items[position]
                    // With a span count of 2, two FixedTaskList items share one row, while a
                    // TaskList, String or EmptyObj fills a row alone.
                    return if (item is FixedTaskList || item is TaskHomeMenu) {
                        1
                    } else {
                        2
                    }
                }
            }
            // The decoration receives the layout manager only to map a child view back to its
            // adapter position.
            addDecoration(layoutManager)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter
        }
    }

    override fun initViews(view: View) {
        super.initViews(view)
        inputTaskButton = view.findViewById(R.id.iv_input_task)
        mauTipView = view.findViewById(R.id.task_mau_tip)
        // The guide's action opens task input for the TODAY fixed list, dated with
        // DateUtils2.now() and tagged "from_homepage". It then hides the MAU tip.
        tipPresenter = ActionDelegate(TaskGuidePresenter(this, inputTaskButton) {
            val context = getContext()
            val list = FixedTaskList.TODAY
            val i = TaskInputActivity.createIntent(context, DateUtils2.now(), list.guid, getString(list.title), "from_homepage")
            taskInputLauncher.launch(i)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "trackTaskHomeClick eventLabel:task_new")
            }
            Tracker.trackEvent("task", "task_homepage", "task_new", null)
            mauTipView?.visibility = View.GONE
        })
        // The guide is resumed as soon as it is built. onActivityCreated then stops it unless the
        // MAU tip is requested.
        tipPresenter?.resume()

        mauTipView?.setOnClickListener(HideOnClickListener.INSTANCE)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing activity, intent or extra counts as false, so the tip stays hidden and the
        // guide presenter is stopped.
        if ((mActivity as EvernoteFragmentActivity?)?.intent?.getBooleanExtra("EXTRA_SHOW_MAU_TIP", false) == true) {
            mauTipView?.visibility = View.VISIBLE
            Tracker.trackEvent("task", "pop_show", " ", null)
        } else {
            tipPresenter?.stop()
        }
    }

    override fun onDestroyView() {
        tipPresenter?.start()
        super.onDestroyView()
    }

    override fun onDeleteClick(guid: String, title: String) {
        confirmDeleteList(guid, title)
    }

    override fun updateSelection(taskListGuid: String, taskListTitle: String, isChanged: Boolean) {
        // An unchanged selection does nothing. A changed selection is always tracked, but an empty
        // guid or title opens no list.
        if (!isChanged) return
        Tracker.trackEvent("homepage", "add_tasklist_done", " ", null)
        if (taskListGuid.isNotEmpty() && taskListTitle.isNotEmpty() ) {
            TaskActivity.start(context,taskListTitle,taskListGuid)
        }
    }

    override fun onResume() {
        // Runs on every resume, including the first after creation, so the list reloads after
        // returning from other screens.
        super.onResume()
        (presenter as TaskHomeListPresenter?)?.refresh()
    }

    override fun applyAiResult(result: TaskListAiResult?) {
        // no - op
    }

    override fun onEditClick(taskListGuid: String, taskListTitle: String) {
        TaskListEditorActivity.launch(getHostActivity(), taskListGuid, false)
    }

    override fun onItemSelected(taskListGuid: String, taskListTitle: String) {
        TaskActivity.start(context,taskListTitle,taskListGuid)
    }

    private fun addDecoration(layoutManager: GridLayoutManager) {
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Offsets are computed one child at a time, and only the right edge of half-width
                // cells gets spacing.
                val position = layoutManager.getPosition(view)
                var extraOffset = 0
                val item = (presenter as TaskHomeListPresenter).data[position]
                // fixedSize counts FixedTaskList and String entries by filtering the whole list on
                // every call. It lets menu entries restart the left/right count after the fixed
                // block.
                val fixedSize = ((presenter as TaskHomeListPresenter).data.filterIsInstance<FixedTaskList>().size
                        + (presenter as TaskHomeListPresenter).data.filterIsInstance<String>().size)
                extraOffset = when (item) {
                    is FixedTaskList -> {
                        // Fixed lists use a 1-based index: position 0 gives 1, which is odd, so
                        // 5dp; position 1 gives 2, so 0.
                        getSpacingForPosition(position + 1)
                    }
                    is TaskHomeMenu -> {
                        // With four fixed lists and one title, fixedSize is 5, so a menu at
                        // position 5 gets index 1 and 5dp, and one at position 6 gets index 2 and
                        // 0.
                        getSpacingForPosition(position - fixedSize + 1)
                    }
                    else -> {
                        0
                    }
                }
                // Left, top and bottom offsets stay 0; only the right edge gets the computed
                // spacing.
                outRect.set(0, 0, extraOffset, 0)
            }
        })
    }

    // Items in the left column (odd position) get a right spacing of 5dp
    private fun getSpacingForPosition(position: Int): Int {
        // Takes a 1-based index, so 1 and 3 get 5dp converted to pixels, while 2 and 4 get 0.
        return if (position % 2 == 0) {
            0
        } else {
            requireActivity().dpToPx(5)
        }
    }
}
