package taskpresenter

import app.tasks.callbacks.RefreshListener

/**
 * Presenter of the list picker (TaskListFragment): only the section title and the user's lists,
 * no fixed lists; with showAllLists the default list is offered too, first.
 */
class TaskListPresenterImpl(refreshListener: RefreshListener, private val showAllLists: Boolean) :
    TaskListViewPresenterImpl(refreshListener) {

    override fun includeDefaultList(): Boolean = showAllLists

    init {
        fixedTaskLists = emptyList()
    }
}
