/*
 * Builds and shows a dialog for creating or renaming a task list, with an optional AI button. A
 * non-empty guid puts it in edit mode and prefills the title. Confirming with a non-empty name
 * creates or saves the list through the repository, then tells the listener; the AI button passes
 * the current text to the listener instead. show registers on the RxBus so an AI dismiss event can
 * close the dialog, and the dismiss listener unregisters it and hides the keyboard. A text watcher
 * caps the name at 200 characters.
 */
package com.evernote.task.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;

import com.evernote.task.util.TaskAsyncCallback;

import com.evernote.task.model.TaskList;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.DialogFactory;
import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.task.ai.core.event.AIDialogDismissEvent;

import com.obnevio.rxbus.RxBus;

import com.obnevio.ai.AiFeatureGate;

import app.task.TaskListRepository;

public class NewTaskListDialogBuilder implements TextWatcher {
    private Context context;
    private EditText nameInput;
    private AlertDialog dialog;
    private View aiButton;
    /**
     * Guid of the list being edited; null or empty means a new list.
     */
    private String guid;
    private String title;
    private boolean editing;
    private TaskListRepository taskListRepository = new TaskListRepository();
    private TaskListListener listener;
    /**
     * The caller's request for the AI button; the button also needs the AI feature to be
     * available.
     */
    private boolean showAi = false;

    public NewTaskListDialogBuilder(Context context, TaskListListener listener, String guid, String title, boolean showAi) {
        this.context = context;
        this.listener = listener;
        this.guid = guid;
        this.title = title;
        this.showAi = showAi;
        if (!StringUtils2.isEmpty(guid)) {
            this.editing = true;
        } else {
            this.editing = false;
        }
    }

    @RxBusSubscribe
    @Keep
    public void receive(AIDialogDismissEvent aiEvent) {
        // Only events flagged as task list creation close the dialog; dialog stays null until show
        // runs.
        if (dialog != null && aiEvent.isCreateTaskList()) {
            dialog.dismiss();
        }
    }

    public void show() {
        // Paired with the unregister in the dismiss listener.
        RxBus.getDefault().register(this);
        ENAlertDialogBuilder builder = DialogFactory.createPaddedEnAlertDialogBuilder(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.new_task_list_dialog, null);
        builder.setView(view);
        builder.setTitle(editing ? R.string.task_list_edit : R.string.task_list_add);
        nameInput = view.findViewById(R.id.et_task_list_name);
        aiButton = view.findViewById(R.id.tv_ai);
        boolean aiEnabled = AiFeatureGate.INSTANCE.isAiAvailable();
        // Visible only when both the feature gate and the caller allow it.
        aiButton.setVisibility(aiEnabled && showAi ? View.VISIBLE : View.GONE);
        aiButton.setOnClickListener(v -> onAiClick(this, v));
        nameInput.addTextChangedListener(this);
        if (!StringUtils2.isEmpty(guid)) {
            nameInput.setText(title);
            if (title != null) {
                // setText above already ran the watcher, which cut the text to 200 characters, so
                // the cursor index is capped to match; a 250-character title puts the cursor at
                // 200 instead of past the end.
                nameInput.setSelection(title.length() > 200 ? 200 : title.length());
            }
        } else {
            nameInput.setHint(R.string.task_list_add_hint);
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty name only shows a toast; the dialog is still dismissed below.
                if (StringUtils2.isEmpty(nameInput.getText())) {
                    ToastUtils.show(R.string.task_list_empty_hit);
                } else {
                    final TaskList taskList = TaskList.newTaskList()
                            .build();
                    taskList.guid = guid;
                    taskList.title = nameInput.getText().toString();

                    // Not editing, or no guid, goes to creation; the listener's last argument is
                    // true for a created list and false for a saved one.
                    if (!editing || StringUtils2.isEmpty(taskList.guid)) {
                        // This callback is moved to the main thread; the save path below has no
                        // observeOn, so its callback runs on whatever thread the repository
                        // completes on.
                        taskListRepository.createTaskList(taskList)
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new TaskAsyncCallback<Boolean>() {
                            @Override
                            public void onComplete() {
                                if (listener != null) {
                                    listener.onTaskListSaved(taskList.guid, taskList.title, true);
                                }
                            }
                        });
                    } else {
                        taskListRepository.saveTaskList(taskList).subscribe(new TaskAsyncCallback<Boolean>() {
                            @Override
                            public void onComplete() {
                                if (listener != null) {
                                    listener.onTaskListSaved(taskList.guid, taskList.title, false);
                                }
                            }
                        });
                    }
                }

                dialog.dismiss();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Keyboard errors are ignored so the focus clear and bus unregister still run.
                try {
                    KeyboardUtils.hideKeyboard(nameInput);
                } catch (Exception exc) {
                }
                nameInput.clearFocus();
                RxBus.getDefault().unregister(NewTaskListDialogBuilder.this);
            }
        });

        dialog = builder.create();
        dialog.show();

        try {
            // Keyboard errors are ignored so show itself never fails on them.
            KeyboardUtils.showKeyboardDelayed(nameInput, 200);
        } catch (Exception exc) {
        }
    }

    /**
     * Reads the current text at click time, so the listener may receive an empty string.
     */
    public static void onAiClick(NewTaskListDialogBuilder builder, View v) {
        if (builder.listener != null) {
            builder.listener.onAiRequested(builder.nameInput.getText().toString());
        }
    }

    public interface TaskListListener {
        /**
         * Receives the list guid, its title, and whether the list was newly created.
         */
        void onTaskListSaved(String str, String str2, boolean z);

        void onAiRequested(String str);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && nameInput != null) {
            String text = s.toString();
            // Longer text is cut to 200 characters with the cursor at the end; pasting up to 230
            // characters leaves 200. The setText call re-enters this method, but that pass sees
            // exactly 200 and changes nothing.
            if (s.length() > 200) {
                text = text.substring(0, 200);
                nameInput.setText(text);
                nameInput.setSelection(text.length());
            }
        }
    }
}
