/*
 * Runs a batch operation on several notes in the background and reports the outcome in a snackbar.
 * Subclasses fill a TaskSummary with the GUIDs that succeeded or failed, along with the total
 * count. The summary picks a plural string template from its TaskMode and from whether any item
 * failed, formats it and shows it on a root view. ProgressAsyncTask supplies the progress dialog
 * and result delivery, and executeMultiNoteTask starts the work.
 */
package com.evernote.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.client.Account2;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

import app.component.ComponentResolver;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiNoteAsyncTask extends ProgressAsyncTask<Void, Void, MultiNoteAsyncTask.TaskSummary>{
	
	protected static final Logger2 LOG2 = Logger2.forTag("MultiNoteAsyncTask");
	protected Account2 account;

	public MultiNoteAsyncTask(Fragment fragment, @NonNull Account2 account) {
		super(fragment);
		this.account = account;
	}
		
	/**
	 * Simple post execution summary of the task, includes the mode, the succeeded and failed items and details for the UI
	 */
	public static class TaskSummary{
		protected final Account2 account;
		
		protected final TaskMode mode;
		
		/**
		 * Total number of items the task was asked to process. It fills the ALL placeholder, while
		 * N comes from the number of succeeded GUIDs.
		 */
		protected int count;
		
		private final List<String> succeededItems;
		
		private final List<String> failedItems;
		
		public TaskSummary(@NonNull Account2 account, @NonNull TaskMode mode, int count){
			this.account = account;
			this.mode = mode;
			this.count = count;
			
			this.succeededItems = new ArrayList<String>();
			this.failedItems = new ArrayList<String>();
		}
		
		protected void addFailedItem(String guid){
			this.failedItems.add(guid);
		}
		
		protected void addSucceededItem(String guid){
			this.succeededItems.add(guid);
		}
		
		/**
		 * Uses rootView when given. When it is null, it falls back to the current activity's root
		 * view, but only if that activity is a BetterFragmentActivity. With no view at all it logs
		 * an error and returns null, so callers must handle a null snackbar. The action is
		 * attached only when both its text and its listener are non-null.
		 */
		protected Snackbar showSnackbar2 (View rootView, CharSequence text, @Nullable CharSequence actionText, @Nullable View.OnClickListener actionListener, int duration) {
			if(rootView == null) {
				Activity act = AccountUtils.visibility().getCurrentActivity();
				if(act instanceof BetterFragmentActivity) {
					rootView = ((BetterFragmentActivity)act).getRootView();
				}
			}
			if(rootView != null) {
				Snackbar snackbar = Snackbar.make(rootView, text, duration);
				if(actionText != null && actionListener != null) {
					snackbar.setAction(actionText, actionListener);
				}
				snackbar.show();
				return snackbar;
			}
			LOG2.error("showSnackbar(): failed to show snackbar, activity is null.", null);
			return null;
		}
		
		/**
		 * Returns null here, so the summary snackbar has no action unless a subclass overrides
		 * both this and getActionListener.
		 */
		@Nullable
		protected String getActionText() {
			return null;
		}

		@Nullable
		protected View.OnClickListener getActionListener() {
			return null;
		}
		/**
		 * The success template is chosen only when failedItems is empty. For example, count 5 with
		 * three successes and two failures selects the failure template, formatted with N = "3"
		 * and ALL = "5". Duration 0 equals Snackbar.LENGTH_LONG.
		 */
		public Snackbar showSummarySnackbar(Context context, @Nullable View rootView){
			final int template = getPlurrTemplateForMode(mode, this.failedItems.isEmpty());

			Snackbar snackbar = showSnackbar2(rootView, ComponentResolver.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter().format(template,
				"N", Integer.toString(this.succeededItems.size()),
				"ALL", Integer.toString(this.count)),
				getActionText(), getActionListener(), 0);
			return snackbar;
		}
		
		public int getCount() {
			return count;
		}
		
		public TaskMode getMode() {
			return mode;
		}

		public List<String> getSucceededItems() {
			return succeededItems;
		}
	}
	
	/**
	 * DELETE and EXPUNGE share the deleted templates. CREATE_HOME_SHORTCUTS and UNDO_MOVE have no
	 * case and throw IllegalStateException, so a summary with either mode cannot show its
	 * snackbar.
	 */
	public static int getPlurrTemplateForMode(TaskMode mode, boolean allSucceeded){
		int template = 0;
		
		switch (mode) {
		case DELETE:
		case EXPUNGE:
			template = allSucceeded ? R.string.plural_x_notes_deleted_success : R.string.plural_x_notes_deleted_failure;
			break;
		case RESTORE:
			template = allSucceeded ? R.string.plural_x_notes_restored_success : R.string.plural_x_notes_restored_failure;
			break;
		case DUPLICATE:
			template = allSucceeded ? R.string.plural_x_notes_duplicated_success : R.string.plural_x_notes_duplicated_failure;
			break;
		case MOVE:
			template = allSucceeded ? R.string.plural_x_notes_moved_success : R.string.plural_x_notes_moved_failure;
			break;
		case COPY_NOTE_LINKS:
			template = allSucceeded ? R.string.plural_x_notes_copied_success : R.string.plural_x_notes_copied_failure;
			break;
		case CREATE_SHORTCUTS:
			template = allSucceeded ? R.string.plural_x_shortcuts_created_success : R.string.plural_x_shortcuts_created_failure;
			break;
		case REMOVE_SHORTCUTS:
			template = allSucceeded ? R.string.plural_x_shortcuts_removed_success : R.string.plural_x_shortcuts_removed_failure;
			break;
		default:
			throw new IllegalStateException("not implemented");
		}
		
		return template;
	}

	/**
	 * Defines the supported operations for this Task
	 */
	public enum TaskMode {
		CREATE_HOME_SHORTCUTS,
		CREATE_SHORTCUTS,
		DELETE,
		RESTORE,
		DUPLICATE,
		MOVE,
		EXPUNGE,
		COPY_NOTE_LINKS,
		REMOVE_SHORTCUTS,
		UNDO_MOVE
	}

	
	/**
	 * Runs on the shared thread pool instead of AsyncTask's default serial executor, so it does
	 * not wait behind other AsyncTasks.
	 */
	public void executeMultiNoteTask() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
