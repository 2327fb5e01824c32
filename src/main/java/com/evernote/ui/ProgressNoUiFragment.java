package com.evernote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.evernote.asynctask.ProgressAsyncTask;

/**
 * The main fragment of a screen without a view of its own (ContractNoUiActivity): it hosts the
 * progress dialog of a ProgressAsyncTask and hands the task's result to its activity.
 */
public class ProgressNoUiFragment extends EvernoteFragment implements ProgressAsyncTask.TaskResultListener {

    /**
     * A fragment for the given screen, which gets the results of the tasks it hosts. They reach it
     * through getActivity(), so that a screen recreated meanwhile gets them too.
     */
    public static ProgressNoUiFragment newInstance(ProgressAsyncTask.TaskResultListener activity) {
        ProgressNoUiFragment fragment = new ProgressNoUiFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected String getFragmentName() {
        return "ProgressNoUiFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view: the screen shows only the progress dialog.
        return null;
    }

    @Override
    public void onTaskFinished(Object result, boolean cancelled) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressAsyncTask.TaskResultListener) {
            ((ProgressAsyncTask.TaskResultListener) activity).onTaskFinished(result, cancelled);
        }
    }
}
