/*
 * Lets the user search notes and pick one to return. Each text change feeds the presenter's
 * search. A MultiTypeAdapter shows section titles and note results from the list the presenter
 * supplies. Choosing a note stores its guid and title as the result and finishes the activity. The
 * presenter reports back through onSyncStatusChanged, which switches between the result list and a
 * lazily inflated empty view. onResume reruns an empty search and logs a show event, and onPause
 * hides the keyboard.
 */
package com.evernote.task.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.task.model.TaskNoteSearchInfo;
import com.evernote.task.ui.binder.TaskNoteSearchItemBinder;
import com.evernote.task.ui.binder.TaskNoteSearchTitleBinder;
import com.evernote.task.ui.presenter.TaskNoteSearchPresenter;
import com.evernote.task.ui.widget.TaskNoteSearchItemDecoration;
import com.evernote.task.ui.widget.TaskTitleBar;
import com.obnevio.R;

import app.tasks.callbacks.SyncStatusListener;
import tracking.AppLogger;

import java.util.ArrayList;
import java.util.Objects;

import me.drakeet.multitype.MultiTypeAdapter;

public class TaskNoteSearchFragment extends BaseRefreshFragment
		implements SyncStatusListener,
		TaskNoteSearchItemBinder.SelectionListener,
		TextWatcher {

	/**
	 * Created in onCreateView, so it is null before the view exists. onResume checks for this.
	 */
	private TaskNoteSearchPresenter presenter;

	private AppLogger tracker = new AppLogger();

	/**
	 * Guids taken from the arguments and handed to the item binder. It stays null when there are
	 * no arguments or no such key.
	 */
	private ArrayList<String> originNoteGuids;

	EditText searchInput;
	RecyclerView resultList;

	private ImageView clearButton;
	private ViewStub emptyViewStub;
	/**
	 * Inflated from the stub on the first empty result and reused after that; null until then.
	 */
	private ViewGroup emptyView;

	private TaskTitleBar titleBar;

	private MultiTypeAdapter adapter;

	static void access$2700(TaskNoteSearchFragment fragment, int i, Intent intent) {
		fragment.storeResult(i, null);
	}

	@Override
	public void onSyncStatusChanged(boolean isDataAvailable, boolean isEmpty, boolean isFetching) {
		// The adapter is refreshed only when results are shown. A hidden list is not rebound.
		if (isDataAvailable) {
			resultList.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			resultList.setVisibility(View.GONE);
		}

		if (isEmpty) {
			// A ViewStub can be inflated only once, so the inflated view is kept and later calls
			// only toggle its visibility.
			if (emptyView == null) {
				emptyView = (ViewGroup) emptyViewStub.inflate();
				TextView icon = emptyView.findViewById(R.id.empty_list_icon);
				TextView title = emptyView.findViewById(R.id.empty_list_title);
				TextView msg = emptyView.findViewById(R.id.empty_list_text);
				icon.setText(R.string.puck_search);
				title.setText(R.string.help_no_notes_search_title);
				msg.setText(R.string.help_no_notes_search_text);
			}
			emptyView.setVisibility(View.VISIBLE);
		} else if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// TextUtils.isEmpty treats null and zero length alike, so the clear button shows only when
		// there is text.
		if (TextUtils.isEmpty(s)) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every change starts a new search with the full current text. A null sequence is passed
		// on as null.
		presenter.search(s == null ? null : s.toString());
	}

	public void returnSelectedNote(TaskNoteSearchInfo info) {
		Intent intent = new Intent();
		intent.putExtra("extra_result_note_guid", info.noteGuid);
		intent.putExtra("extra_result_note_title", info.noteTitle);
		// The result is stored before finishActivity, so it is in place when the activity closes.
		storeResult(Activity.RESULT_OK, intent);
		finishActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.task_note_search_layout, container, false);

		if (getArguments() != null) {
			// getStringArrayList returns null when the key is missing.
			originNoteGuids = getArguments().getStringArrayList("extra_origin_task_note_guid");
		}

		// setItems below reads presenter.getAdapter(), so the presenter must be built before the
		// adapter is filled.
		presenter = new TaskNoteSearchPresenter(this);
		adapter = new MultiTypeAdapter();

		titleBar = view.findViewById(R.id.task_title_bar);
		searchInput = view.findViewById(R.id.et_search_content);
		resultList = view.findViewById(R.id.rv_task_notes);
		clearButton = view.findViewById(R.id.iv_search_clear);
		emptyViewStub = view.findViewById(R.id.vs_empty_view);

		// The fragment is its own TextWatcher, so typing drives afterTextChanged and
		// onTextChanged.
		searchInput.addTextChangedListener(this);
		clearButton.setOnClickListener(new SearchClearClickListener(this));
		resultList.addOnScrollListener(new SearchScrollListener(this));

		titleBar.setLeftIconState(R.drawable.ic_task_close, new SearchCloseClickListener(this));
		titleBar.setTitleState(getString(R.string.task_detail_notes), false, null);
		titleBar.setRightMenuState(-1, -1, null, null);

		TaskNoteSearchTitleBinder titleBinder = new TaskNoteSearchTitleBinder();
		// Integer items render through the title binder and TaskNoteSearchInfo items through the
		// item binder. Items of any other type have no registered binder.
		adapter.register(Integer.class, titleBinder);
		TaskNoteSearchItemBinder itemBinder = new TaskNoteSearchItemBinder(this, originNoteGuids);
		adapter.register(TaskNoteSearchInfo.class, itemBinder);
		adapter.setItems(presenter.getAdapter());
		resultList.addItemDecoration(new TaskNoteSearchItemDecoration(getContext(), R.color.divider_primary, R.color.white, 0.5F, 17.0F, 0.0F)); // 分隔线
		resultList.setLayoutManager(new LinearLayoutManager(getContext()));
		resultList.setAdapter(adapter);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// searchInput is null before onCreateView and the context is null once detached. Either
		// case skips hiding the keyboard tied to the input's window token.
		if (getContext() != null && searchInput != null) {
			InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs an empty-string search on every resume, so the list is requested again without a
		// query. It is skipped when onCreateView has not built the presenter.
		if (presenter != null) {
			presenter.search("");
		}
		// tracker is only null-checked. The event itself goes through the static Tracker.
		Objects.requireNonNull(tracker);
		Tracker.trackEvent("task", "relate_notes", "realated_note_show", null);
	}

}
