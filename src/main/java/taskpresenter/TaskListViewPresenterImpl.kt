package taskpresenter

import app.task.TaskListRepository
import app.tasks.callbacks.DeleteResultListener
import app.tasks.callbacks.RefreshListener
import app.tasks.callbacks.TaskListCallback
import com.evernote.Evernote
import com.evernote.task.model.FixedTaskList
import com.evernote.task.model.TaskList
import com.evernote.task.ui.presenter.TaskListPresenter2
import com.obnevio.R
import io.reactivex.disposables.Disposable
import logging3.Timber as Logger
import me.drakeet.multitype.Items

/**
 * Presenter of the task-list screens (the list view and, through TaskHomeListPresenter, the task
 * home): the rows are the fixed lists, then what addTaskListItems adds for the user's lists.
 * onFinished (the fragment's first load, a selection change, a finished sync) reloads the rows and
 * tells the RefreshListener; onTasksLoaded deletes the given list with its tasks and rules.
 */
open class TaskListViewPresenterImpl(private val refreshListener: RefreshListener) : TaskListCallback<TaskList> {

    protected var fixedTaskLists: List<FixedTaskList?> = FixedTaskList.getFixedList()

    /** The adapter's rows; the same list is kept and refilled on every load. */
    val items: Items = Items()

    val data: Items
        get() = items

    protected val taskListRepository = TaskListRepository()

    private var loading: Disposable? = null

    /** The user's lists to load; the default list stands among the fixed lists as the inbox. */
    protected open fun includeDefaultList(): Boolean = false

    /** Adds the section title (with its add button) and the user's lists after the fixed lists. */
    open fun addTaskListItems(taskListsWrapper: Items, taskLists: List<TaskList>) {
        taskListsWrapper.add(Evernote.getInstance().resources.getString(R.string.task_list))
        taskListsWrapper.addAll(taskLists)
    }

    fun refresh() {
        loading?.dispose()
        loading = taskListRepository.getTaskLists(includeDefaultList()).subscribe({ taskLists ->
            items.clear()
            items.addAll(fixedTaskLists.filterNotNull())
            addTaskListItems(items, taskLists)
            refreshListener.onTaskListsLoaded()
        }, { e -> Logger.log(6, null, e, "load task lists failed") })
    }

    override fun onFinished() {
        refresh()
    }

    /** Deletes taskList (only its guid is read); the listener hears of a success only. */
    override fun onTasksLoaded(taskList: TaskList, deleteResultListener: DeleteResultListener) {
        TaskListPresenter2.deleteTaskListWithRules(taskList.guid) { result ->
            if (result.isSuccessful()) {
                deleteResultListener.onSuccess()
            }
        }
    }
}
