/*
 * Picker that shows task lists in one RecyclerView, with TaskList rows and a String title row that
 * carries an add button. Tapping a row stores its guid and title in the inherited fields. Commit
 * returns them with RESULT_OK, while cancel or back returns the default code. Its presenter is
 * told whether to show all lists.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evernote.task.model.FixedTaskList;
import com.evernote.task.model.TaskList;
import com.evernote.task.paywall.PayWallChecker;
import com.evernote.task.ui.binder.TaskListTitleBinder;
import com.obnevio.R;

import task.ui.adapter.TaskListAdapter2;
import task.ui.listener.TaskItemClick;
import app.tasks.callbacks.RefreshListener;
import app.tasks.callbacks.TaskListCallback;
import taskpresenter.TaskListPresenterImpl;

/**
 * Task list fragment.
 */
public class TaskListFragment extends BaseTaskListFragment {
    @Override
    public void onTaskListsLoaded() {
        super.onTaskListsLoaded();
    }

    @Override
    public TaskListCallback createPresenter(RefreshListener listener) {
        // showAllLists is already parsed here, because onCreateView reads the arguments before
        // calling createPresenter.
        return new TaskListPresenterImpl(listener, showAllLists);
    }

    @Override
    public void setupAdapters() {
        adapter.register(TaskList.class, new TaskListAdapter2(
                selectedGuid,
                false,
                new TaskItemClick() {
                    @Override
                    public void onEditClick(String guid, String title) {
                        // isCreate is passed as true, so openEditor records the list_creates event
                        // for this edit click, and the editor opens without the AI option.
                        openEditor(guid, true, false);
                    }

                    @Override
                    public void onItemSelected(String guid, String title) {
                        // The adapter is refreshed and then the fields are updated; the fields are
                        // what commit returns.
                        adapter.notifyDataSetChanged();
                        selectedGuid = guid;
                        selectedTitle = title;
                    }

                    @Override
                    public void onDeleteClick(String guid, String title) {
                        confirmDeleteList(guid, title);
                    }
                }));
        TaskListTitleBinder binder = new TaskListTitleBinder(new TaskListTitleBinder.AddClickListener() {
            @Override
            public void onAddClick() {
                // The editor opens only when the pay wall is not hit. A null guid opens it with no
                // existing list, and the AI option follows the showAiCreate argument.
                PayWallChecker.getInstance().checkReminderHitPayWall(getHostActivity(), new PayWallChecker.PayWallCallback() {
                    @Override
                    public void onResult(boolean hasHitPayWall) {
                        if (!hasHitPayWall) {
                            openEditor(null, false, showAiCreate);
                        }
                    }
                });
            }

        });
        // Hides the add button when the arguments turn off the create entry.
        binder.setShowAddButton(showCreateEntry);
        adapter.register(String.class, binder);
        // This cast holds because createPresenter returns a TaskListPresenterImpl; the adapter
        // shows the presenter's item list.
        adapter.setItems(((TaskListPresenterImpl) presenter).getItems());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews(View content) {
        super.initViews(content);
        content.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getResultCode reads cancelled, so it must be set before finishActivity.
                cancelled = true;
                finishActivity();
            }
        });

        content.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = false;
                finishActivity();
            }
        });
    }

    @Override
    protected void onArgumentsParsed() {
        if (FixedTaskList.getFixedListGuidExcludeInbox().contains(selectedGuid)) {
            selectedGuid = "";
            selectedTitle = "";
        }
    }

    @Override
    public boolean handleKeyDown(int keycode, KeyEvent event) {
        // The check uses the event's key code, not the keycode parameter; back is consumed and
        // behaves like cancel.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            cancelled = true;
            finishActivity();
            return true;
        }
        return false;
    }

}
