/*
 * Base for fragments that let the user pick one task list and hand the pick back to the host as a
 * result code plus an Intent. onCreateView reads the starting selection and flags from the
 * arguments. It then creates the presenter through the subclass hook, with this fragment as its
 * RefreshListener, and lets the subclass find its views and register its binders. Finally it
 * observes the shared editor view model and calls onFinished on the presenter. Delete requests go
 * from confirmDeleteList through DeleteListCallback, DeleteConfirmClickListener and
 * DeleteCompleteCallback, which ends in onTaskListDeleted.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ViewModelLocator;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.event.SyncCompleteEvent;
import com.evernote.task.ui.activity.TaskListEditorActivity;
import com.evernote.task.ui.fragment.BaseRefreshFragment;
import com.evernote.task.ui.presenter.TaskListEditorShareVM;
import com.evernote.task.ui.presenter.TaskListPresenter2;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.StringUtils2;
import com.obnevio.R;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.task.task.model.TaskListAiResult;
import com.evernote.task.model.TaskListEditorShareIntent;

import me.drakeet.multitype.MultiTypeAdapter;

import io.reactivex.internal.functions.Functions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import schedulers.RxSchedulers;
import app.tasks.callbacks.RefreshListener;
import app.tasks.callbacks.TaskListCallback;
import tracking.AppLogger;

/**
 * Base fragment
 *
 */
public abstract class BaseTaskListFragment<T extends TaskListCallback> extends BaseRefreshFragment implements RefreshListener {
    /**
     * The guid and title keys are read from the arguments in onCreateView and written under the
     * same names into the result Intent by getResultData.
     */
    private static final String selectedGuidExtra = "selected_task_list_guid_extra";
    private static final String selectedTitleExtra = "selected_task_list_title_extra";
    /**
     * Returned while cancelled is set; 0 is the same value as Activity.RESULT_CANCELED.
     */
    public static final int defaultCode = 0;
    private static final String showCreateNewTaskListExtra = "show_create_new_task_list_extra";
    private static final String showAiCreateExtra = "show_ai_create_extra";
    private static final String showAllTaskListExtra = "show_all_task_list_extra";

    protected AppLogger analytics = new AppLogger();
    protected MultiTypeAdapter adapter = new MultiTypeAdapter();
    protected RecyclerView recyclerView;
    /**
     * These start as empty strings but are overwritten from the arguments. Bundle.getString
     * returns null for a missing key, so both can become null.
     */
    protected String selectedGuid = "";
    protected String selectedTitle = "";
    /**
     * These defaults match the defaults passed to getBoolean in onCreateView, so they hold whether
     * or not arguments are supplied.
     */
    protected boolean showCreateEntry = true;
    protected boolean showAiCreate = true;
    protected boolean showAllLists = false;
    protected T presenter;
    /**
     * Starts true, so leaving without a commit click reports defaultCode; only a commit handler in
     * a subclass sets it to false.
     */
    protected boolean cancelled = true;

    @Override
    public int getResultCode() {
        // For example, a commit click sets cancelled to false and yields RESULT_OK, while back or
        // cancel keeps it true and yields 0.
        if (cancelled) {
            return defaultCode;
        }
        return Activity.RESULT_OK;
    }

    @Override
    public Intent getResultData() {
        // The Intent is built even when cancelled, so the host must check the result code before
        // trusting the guid and title.
        final Intent data = new Intent();
        data.putExtra(selectedGuidExtra, selectedGuid);
        data.putExtra(selectedTitleExtra, selectedTitle);
        return data;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onTaskListsLoaded() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public abstract T createPresenter(RefreshListener listener);

    public void initViews(View content) {
        recyclerView = content.findViewById(R.id.rv_task_list);
    }

    public abstract void setupAdapters();

    /**
     * The title is replaced only when newSelectedGuid equals the current selection, so renaming
     * the selected list updates the returned title without moving the selection. The presenter's
     * onFinished runs in every case.
     */
    protected void updateSelection(String newSelectedGuid, String newSelectedTitle, boolean isNewList) {
        if (StringUtils2.isEqual(newSelectedGuid, selectedGuid)) {
            selectedTitle = newSelectedTitle;
        }
        if (presenter != null) {
            presenter.onFinished();
        }
    }

    /**
     * Unlike updateSelection, this replaces both guid and title unconditionally with the ones in
     * the result.
     */
    protected void applyAiResult(TaskListAiResult aiResult) {
        selectedGuid = aiResult.getTaskListGuid();
        selectedTitle = aiResult.getTaskListTitle();
        if (presenter != null) {
            presenter.onFinished();
        }
    }

    public void confirmDeleteList(String guid, String title) {
        TaskListPresenter2 instance = TaskListPresenter2.INSTANCE;
        // The check runs on the io scheduler and its result is handled on the main thread, because
        // DeleteListCallback may show a dialog. Errors are only logged. DeleteListCallback's
        // constructor takes the title before the guid.
        instance.checkConvertObservable(guid)
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DeleteListCallback(this, title, guid),
                        throwable -> Log.e("BaseTaskListFragment", "Could not delete task list", throwable),
                        Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    /**
     * isCreate is unboxed, so it must not be null. Only the tracking event depends on it; the
     * editor launches either way.
     */
    public void openEditor(String guid, Boolean isCreate, Boolean showAiCreate) {
        if (isCreate) {
            Tracker.trackEvent("task", "task_guid", "list_creates", null);
        }
        TaskListEditorActivity.launch(getHostActivity(), guid, showAiCreate);
    }

    /**
     * No-op hook that DeleteCompleteCallback calls after a successful delete; subclasses override
     * it to fix up their selection.
     */
    protected void onTaskListDeleted(String guid) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getHostActivity();
        // getHostActivity can be null here, and the keyboard is hidden only when an activity is
        // present.
        if (activity != null) {
            KeyboardUtils.hideKeyboard(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.task_list_change_layout;
    }

    /**
     * Runs only when arguments exist, after every field above has been parsed and before the
     * presenter is created, so overrides can adjust the selection the presenter and binders will
     * see.
     */
    protected void onArgumentsParsed() {
        // default method which do nothing
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = View.inflate(getContext(), getLayoutId(), null);
        if (getArguments() != null) {
            Bundle args = getArguments();
            selectedGuid = args.getString(selectedGuidExtra);
            selectedTitle = args.getString(selectedTitleExtra);
            showCreateEntry = args.getBoolean(showCreateNewTaskListExtra, true);
            showAiCreate = args.getBoolean(showAiCreateExtra, true);
            showAllLists = args.getBoolean(showAllTaskListExtra, false);
            onArgumentsParsed();
        }

        // The order matters: subclasses' setupAdapters cast the presenter to read its items and
        // use recyclerView, so the presenter and initViews must come first.
        this.presenter = createPresenter(this);
        initViews(contentView);
        setupAdapters();
        ViewModelLocator locator = ViewModelLocator.INSTANCE;
        TaskListEditorShareVM viewModel = ViewModelLocator.getViewModel(TaskListEditorShareVM.class);

        //observe task list change
        LiveData<TaskListEditorShareIntent> liveData = viewModel.getShareIntentLiveData();
        // Observing with the view lifecycle owner stops delivery once the view is destroyed, even
        // though the fragment itself may live on.
        liveData.observe(this.getViewLifecycleOwner(), new TaskListObserver(this, 0));

        if (presenter != null) {
            presenter.onFinished();
        }
        return contentView;
    }

    @RxBusSubscribe
    @Keep
    public void syncCompleteRefresh(SyncCompleteEvent event) {
        if (presenter != null) {
            presenter.onFinished();
        }
    }

}
