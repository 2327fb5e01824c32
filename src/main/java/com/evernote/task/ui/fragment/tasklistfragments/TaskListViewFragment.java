/*
 * Picker that shows fixed lists and user task lists in one RecyclerView, each through its own
 * binder, plus a String title row with an add button. A tap in either binder passes the new guid
 * to the other binder as well, refreshes the adapter and stores the guid and title. Commit returns
 * them, and cancel or back returns the default code. Deleting the selected list moves the
 * selection to TODAY, and each resume records a page_switch event.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evernote.client.tracker.Tracker;
import com.evernote.task.model.FixedTaskList;
import com.evernote.task.model.TaskList;
import com.evernote.task.paywall.PayWallChecker;
import com.evernote.task.ui.binder.TaskListTitleBinder;
import com.obnevio.R;

import task.ui.adapter.TaskListAdapter;
import task.ui.adapter.TaskListAdapter2;
import task.ui.listener.TaskItemClick;
import app.tasks.callbacks.RefreshListener;
import app.tasks.callbacks.TaskListCallback;
import taskpresenter.TaskListViewPresenterImpl;

public class TaskListViewFragment extends BaseTaskListFragment {
    /**
     * Both binders are kept in fields so that each click handler can pass the selected guid to the
     * other one.
     */
    private TaskListAdapter fixedListBinder;
    private TaskListAdapter2 taskListBinder;

    @Override
    public TaskListCallback createPresenter(RefreshListener listener) {
        return new TaskListViewPresenterImpl(listener);
    }

    @Override
    public void setupAdapters() {
        // This handler refers to taskListBinder, which is created further down; that works because
        // taps arrive only after setupAdapters has returned.
        fixedListBinder = new TaskListAdapter(selectedGuid, new TaskListAdapter.OnTaskListClickListener() {
            @Override
            public void onListSelected(String guid, String title) {
                taskListBinder.setSelectedGuid(guid);
                adapter.notifyDataSetChanged();
                selectedGuid = guid;
                selectedTitle = title;
            }
        });

        adapter.register(FixedTaskList.class, fixedListBinder);
        adapter.register(String.class, new TaskListTitleBinder(new TaskListTitleBinder.AddClickListener() {
            @Override
            public void onAddClick() {
                PayWallChecker.getInstance().checkReminderHitPayWall(getHostActivity(), new PayWallChecker.PayWallCallback() {
                    @Override
                    public void onResult(boolean hasHitPayWall) {
                        if (!hasHitPayWall) {
                            // Here the editor is always offered the AI option, whatever the
                            // showAiCreate argument says.
                            openEditor(null, false, true);
                        }
                    }
                });
            }

        }));

        taskListBinder = new TaskListAdapter2(selectedGuid, true, new TaskItemClick() {
            @Override
            public void onEditClick(String guid, String title) {
                openEditor(guid, true, false);
            }

            @Override
            public void onItemSelected(String guid, String title) {
                fixedListBinder.setSelectedGuid(guid);
                adapter.notifyDataSetChanged();
                selectedGuid = guid;
                selectedTitle = title;
            }

            @Override
            public void onDeleteClick(String guid, String title) {
                confirmDeleteList(guid, title);
            }
        });
        adapter.register(TaskList.class, taskListBinder);
        // This cast holds because createPresenter returns a TaskListViewPresenterImpl.
        adapter.setItems(((TaskListViewPresenterImpl) presenter).getItems());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews(View content) {
        super.initViews(content);
        content.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    public void onTaskListDeleted(String guid) {
        // This applies only when the deleted guid is non-empty and is the current selection. For
        // example, with selectedGuid "a", deleting "a" moves the selection to TODAY, while
        // deleting "b" changes nothing.
        if (fixedListBinder != null &&
                adapter != null &&
                !TextUtils.isEmpty(guid) &&
                TextUtils.equals(guid, selectedGuid)) {
            fixedListBinder.setSelectedGuid(FixedTaskList.TODAY.guid);
            adapter.notifyDataSetChanged();
            selectedGuid = FixedTaskList.TODAY.guid;
            // The TODAY title is a string resource, resolved here so the result carries readable
            // text.
            selectedTitle = getString(FixedTaskList.TODAY.title);
        }
    }

    @Override
    public boolean handleKeyDown(int keycode, KeyEvent event) {
        // The event's key code decides, not the keycode parameter; back is consumed and behaves
        // like cancel.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            cancelled = true;
            finishActivity();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen records a page_switch event again.
        Tracker.trackEvent("task", "page_switch", "page_switch", null);
    }
}
