/*
 * Lists an account's tags as a tree browsed through breadcrumbs, filterable by text,
 * multi-selectable to open a combined note list, or, with extra_from_nr_settings, used to pick tag
 * names for the caller. loadData is the one data path: it snapshots filter and selection state,
 * builds a TagTreeCursor on a background task, then swaps it into queryResult, creates or rebinds
 * the adapter and picks an empty state. Breadcrumb, search, action-mode and back-key handlers
 * change the shared fields filterMode, multiSelectMode, selectedItems and breadcrumbStack, then
 * either re-run loadData or only switch the adapter's flat mode.
 */
package com.evernote.ui.tags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.font.EvernoteFont;
import com.evernote.android.room.types.ItemType;
import com.evernote.asynctask.CallableTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.ui.fragment.TaskViewClickListener;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.ToolbarSearchController;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.TagNoteCountHelper;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesHost;
import com.evernote.ui.skittles.SkittlesManager;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.ui.widget.EditTextContainerView;
import com.evernote.ui.widget.EvernoteHorizontalScrollView;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.ActivityUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.TabletUtils;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.ShortcutUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil2;
import com.evernote.util.shortcuts.ShortcutDeletionTask;
import com.obnevio.R;
import logging2.Logger2;
import selection.SelectionState;
import app.clicklisteners.TagTreeCursor;
import app.clicklisteners.ViewClickDispatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Several callbacks are implemented here directly: ActionMode.Callback drives the multi-select
 * action bar, OnGlobalLayoutListener resizes the filter footer when the window height changes, and
 * ShortcutsListener turns the spinner off once a shortcut task reports back.
 */
public class TagsListFragment extends EvernoteFragment
		implements ShortcutUtil.ShortcutsListener, ActionMode.Callback, AbsListView.OnScrollListener,
		SelectionState.ActionListener, ViewTreeObserver.OnGlobalLayoutListener {

	protected static final Logger2 logger = Logger2.forTag("TagsListFragment");
	/**
	 * Keys written in onSaveInstanceState; onCreate reads each one back into the field of the same
	 * meaning.
	 */
	private static final String SI_DIRTY = "SI_DIRTY";
	private static final String SI_SELECTED_STATE_ENABLED = "SI_SELECTED_STATE_ENABLED";
	private static final String SI_ITEM_IN_NOTELIST = "SI_ITEM_IN_NOTELIST";
	private static final String SI_SELECTED_ITEMS = "SI_SELECTED_ITEMS";
	private static final String SI_IS_MULTISELECT_MODE = "SI_IS_MULTISELECT_MODE";
	private static final String SI_SORT_ORDER = "SI_SORT_ORDER";
	private static final String SI_FILTER_MODE = "SI_FILTER_MODE";
	private static final String SI_FILTER_TEXT = "SI_FILTER_TEXT";
	private static final String SI_PARENT_GUID = "SI_PARENT_GUID";
	private static final String SI_LIST_POSITION = "SI_LIST_POSITION";
	/**
	 * Sent as FILTER_BY for personal tags; openTagNoteList replaces it with 10 for business or
	 * shared tags.
	 */
	private static final int FILTER_BY_TAG = 1;
	/**
	 * Dialog ids handled by onCreateDialog; the same id is passed to betterRemoveDialog once the
	 * user answers.
	 */
	private static final int DIALOG_SORT_ORDER = 227;
	private static final int DIALOG_TOO_MANY_SHORTCUTS = 228;
	private ViewGroup searchLayout;
	private EditTextContainerView editTextContainer;
	private EditText searchEditText;
	private View searchButton;
	ListView listView;
	private TextView nrsHeaderTitle;
	private ViewGroup listFrame;
	/**
	 * Names of every tag in the current cursor, replaced by setInitialTags after each successful
	 * load; select-all and toggleTagSelection compare against it.
	 */
	private List<String> initialTags;
	/**
	 * Restored from saved state; onResume clears it and reloads once when it is true.
	 */
	boolean dirty;
	private TagsListAdapter listAdapter;
	private TagTreeCursor queryResult;
	private EvernoteHorizontalScrollView breadcrumbScrollView;
	private boolean filterMode;
	private String filterText;
	/**
	 * Main-thread handler used to post list scrolls and selections so they run after the adapter
	 * has redrawn.
	 */
	private Handler handler;
	/**
	 * Guid of the restored top crumb; cleared once loadData uses it.
	 */
	private String parentGuid;
	/**
	 * First visible position waiting to be applied after the first load; -1 means none.
	 */
	private int listPosition;
	private LinearLayout breadcrumbLayout;
	private ViewStub emptyStateViewStub;
	/**
	 * Sort order read from the TAG_SORT_BY_NEW preference with default 3 and passed to every
	 * provider query; value 3 also makes loadData and the text watcher filter the existing tree
	 * cursor in place instead of querying a new list.
	 */
	private int sortOrder;
	/**
	 * True once the default business notebook screen has been launched; openNewNote then runs the
	 * prompt check again instead of opening a note.
	 */
	private boolean businessNotebookPrompted;
	/**
	 * Last decor view height seen by onGlobalLayout, so the footer is resized only when that
	 * height changes.
	 */
	private int lastWindowHeight;
	private View footerView;
	private ToolbarSearchController searchController;
	private SkittlesController skittlesController;
	private View topOfTreeButton;
	private ViewGroup topView;
	private FrameLayout breadcrumbsFrame;
	private boolean destroyed;
	private ImageView emptyImageView;
	private TextView emptyTitleView;
	private TextView emptyTextView;
	private ContentObserver contentObserver;
	private View emptyView;
	/**
	 * Clone of the tag whose note list was opened last; getNoteListItem returns it only while
	 * selectedStateEnabled is true.
	 */
	private TagsListAdapter.TagItem noteListItem;
	private boolean selectedStateEnabled;
	/**
	 * Tags picked in multi-select, keyed by guid and stored as clones, so each guid appears once;
	 * created in onCreate before any other use.
	 */
	private Map<String, TagsListAdapter.TagItem> selectedItems;
	private boolean multiSelectMode;
	private ActionMode actionMode;
	public boolean fromNrSettings;
	/**
	 * Tag names chosen in picker mode, seeded from the extra_select_item argument and returned in
	 * the result intent.
	 */
	private List<String> selectedTags;
	/**
	 * Picker select-all state; while it is true, setInitialTags copies every loaded name into
	 * selectedTags.
	 */
	private boolean allItemsSelected;

	/**
	 * Runs after every edit of the search text. With a ToolbarSearchController (phones) filter
	 * mode stays on even for empty text, while the tablet's inline field turns it off when
	 * cleared. When filtering is off, sort order is 3 and a cursor exists, the tree cursor is
	 * refiltered in place and redrawn as a tree without a new query; every other case goes through
	 * loadData. Failures are logged instead of being thrown back into the text field.
	 */
	private TextWatcher searchTextWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
			logger.debug("dsfs afterTextChanged: " + (editable == null ? "" : editable.toString()), (Throwable) null);
			// Text typed during multi-select is not kept as a filter, so the next load still
			// queries by the selected guids.
			if (TagsListFragment.this.multiSelectMode) {
				TagsListFragment.this.filterText = null;
				logger.debug("dsfs afterTextChanged: multiselect mode", (Throwable) null);
				return;
			}
			try {
				TagsListFragment.this.filterText = editable.toString();
				logger.debug("dsfs afterTextChanged: " + TagsListFragment.this.filterText, (Throwable) null);
				if (TextUtils.isEmpty(TagsListFragment.this.filterText) && TagsListFragment.this.searchController == null) {
					TagsListFragment.this.setFilterMode(false);
				} else {
					TagsListFragment.this.setFilterMode(true);
				}
				if (!TagsListFragment.this.filterMode && TagsListFragment.this.sortOrder == 3
						&& TagsListFragment.this.queryResult != null) {
					logger.debug("dsfs afterTextChanged: refresh the adapter", (Throwable) null);
					TagsListFragment.this.queryResult.refilter();
					if (TagsListFragment.this.listAdapter != null) {
						TagsListFragment.this.listAdapter.setFlatMode(false);
						TagsListFragment.this.listAdapter.notifyDataSetChanged();
					}
				} else {
					logger.debug("dsfs afterTextChanged: loadData", (Throwable) null);
					TagsListFragment.this.loadData();
				}
			} catch (Throwable th) {
				logger.error("dsfs error: ", th);
			}
		}
	};

	/**
	 * Set on the skittles controller only for business accounts in onStart; each picked note type
	 * opens a new note from the tapped view.
	 */
	protected SkittlesController.NoteTypeSelectionListener skittlesClickListener = new SkittlesController.NoteTypeSelectionAdapter() {
		@Override
		public void onNoteTypeSelected(@NonNull View view, @NonNull Skittle skittle) {
			TagsListFragment.this.openNewNote(TagsListFragment.this.mActivity, view, true, skittle);
		}
	};

	/**
	 * listPosition starts at -1 so no scroll is restored unless onCreate reads one; keyboard
	 * events are requested only on tablets.
	 */
	public TagsListFragment() {
		handler = new Handler();
		noteListItem = null;
		breadcrumbScrollView = null;
		breadcrumbLayout = null;
		topOfTreeButton = null;
		listPosition = -1;
		initialTags = null;
		mInterestedInKeyboardEvents = TabletUtils.isTablet();
	}

	/**
	 * Shows or hides the first child of searchLayout, the search row. While the toolbar search is
	 * open the row stays hidden whatever z says and the skittles slide out; otherwise the row
	 * follows z and the skittles slide back in.
	 */
	public void setSearchBarVisible(boolean z) {
		if (this.searchController != null && this.searchController.isSearchActive()) {
			this.searchLayout.getChildAt(0).setVisibility(8);
			if (this.skittlesController != null) {
				this.skittlesController.slideOut();
			}
		} else {
			this.searchLayout.getChildAt(0).setVisibility(z ? 0 : 8);
			if (this.skittlesController != null) {
				this.skittlesController.slideIn();
			}
		}
	}

	private boolean isTabletLandscape() {
		// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; in tablet landscape a selection
		// opens the note list directly instead of starting the selection action bar.
		if (!TabletUtils.isTablet() || this.mActivity.getResources().getConfiguration().orientation != 2) {
			return false;
		}
		return true;
	}

	/**
	 * Flips the picker's select-all state. Selecting all fills selectedTags from initialTags, or
	 * from the cursor when no load has set initialTags yet; deselecting clears the list. Example:
	 * with tags a, b and c loaded and allItemsSelected false, the call leaves selectedTags as [a,
	 * b, c] and allItemsSelected true, and the header label switches to unselect-all.
	 */
	public static void toggleSelectAll(TagsListFragment tagsListFragment, View view) {
		if (tagsListFragment.allItemsSelected) {
			if (tagsListFragment.selectedTags != null) {
				tagsListFragment.selectedTags.clear();
				tagsListFragment.listAdapter.setSelectedTags(tagsListFragment.selectedTags);
			}
		} else {
			if (tagsListFragment.selectedTags == null) {
				tagsListFragment.selectedTags = new ArrayList();
			} else {
				tagsListFragment.selectedTags.clear();
			}
			tagsListFragment.selectedTags.addAll(
					tagsListFragment.initialTags == null ? tagsListFragment.collectTagNames() : tagsListFragment.initialTags);
			tagsListFragment.listAdapter.setSelectedTags(tagsListFragment.selectedTags);
		}
		tagsListFragment.allItemsSelected = !tagsListFragment.allItemsSelected;
		tagsListFragment.updateSelectAllText();
	}

	/**
	 * Finishes the picker with result code -1, the chosen names under extra_select_item and the
	 * select-all flag, but only when validateNrsSelection accepts the selection.
	 */
	public static void returnSelectedTags(TagsListFragment tagsListFragment, View view) {
		if (tagsListFragment.validateNrsSelection()) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("extra_select_item", (ArrayList) tagsListFragment.selectedTags);
			intent.putExtra("extra_all_select_items", tagsListFragment.allItemsSelected);
			tagsListFragment.storeResult(-1, intent);
			tagsListFragment.finishActivity();
		}
	}

	/**
	 * Launches the default business notebook screen at most once per fragment instance, and only
	 * for a business user on a non-public-share account that has no default business notebook,
	 * unless the test preference suppresses it.
	 */
	private void showDefaultBusinessNotebookPrompt() {
		if (!this.businessNotebookPrompted && isAttachedToActivity() && !getAccount().isPublicShareAccount()
				&& getAccount().info().getDefaultBusinessNotebookGuid() == null && getAccount().info().isBusinessUser()
				&& !AppPrefs.TestPrefs.neverShowDefaultBusinessNotebookDialog.getValue()) {
			startIntentForResult(new Intent(this.mActivity, DefaultBusinessNotebookActivity.class), -1);
			this.businessNotebookPrompted = true;
		}
	}

	@Override
	public void onFocusChanged(boolean z) {
		this.selectedStateEnabled = z;
		refreshAdapter();
	}

	private void startMultiSelectActionMode() {
		// The fragment itself is the callback, so onCreateActionMode, onPrepareActionMode,
		// onActionItemClicked and onDestroyActionMode below drive the bar.
		getToolbar().startActionMode(this);
	}

	private void refreshSearchVisibility() {
		if (this.multiSelectMode) {
			setSearchBarVisible(false);
		} else {
			setSearchBarVisible(true);
		}
	}

	/**
	 * Shows the no-tags empty state, inflating the stub on first use and reusing the view
	 * afterwards, and hides the search layout until hideEmptyView shows it again. Picker mode gets
	 * its own description text.
	 */
	static void showEmptyTagsView(TagsListFragment tagsListFragment) {
		if (tagsListFragment.emptyView == null) {
			tagsListFragment.emptyView = tagsListFragment.emptyStateViewStub.inflate();
		}
		tagsListFragment.emptyImageView = (ImageView) tagsListFragment.emptyView.findViewById(R.id.empty_list_image_view);
		tagsListFragment.emptyTitleView = (TextView) tagsListFragment.emptyView.findViewById(R.id.empty_list_title);
		tagsListFragment.emptyTextView = (TextView) tagsListFragment.emptyView.findViewById(R.id.empty_list_text);
		tagsListFragment.emptyView.setVisibility(0);
		tagsListFragment.emptyImageView.setVisibility(0);
		tagsListFragment.emptyTitleView.setVisibility(0);
		tagsListFragment.emptyImageView.setImageResource(R.drawable.empty_list_for_no_tags);
		tagsListFragment.emptyTitleView.setText(R.string.redesign_empty_tags);
		tagsListFragment.emptyTextView.setText(tagsListFragment.fromNrSettings ? R.string.nrs_no_tag : R.string.redesign_empty_tags_desc);
		if (tagsListFragment.searchLayout != null) {
			tagsListFragment.searchLayout.setVisibility(8);
		}
	}

	/**
	 * level is the number of crumbs after this one; rebuildBreadcrumbs gives the outermost crumb
	 * size minus one and the last crumb 0. A click pops that many entries so the clicked crumb
	 * becomes the top, scrolls to the position saved when the popped level was entered, and
	 * redraws the bar. Example: with crumbs A > B > C, clicking A pops C and B.
	 */
	private class BreadcrumbClickListener implements View.OnClickListener {
		private int level = 0;

		public BreadcrumbClickListener(int i2) {
			this.level = i2;
		}

		@Override
		public void onClick(View view) {
			TagsListFragment.logger.debug("onClick levels=" + this.level, (Throwable) null);
			if (!TagsListFragment.this.breadcrumbStack.isEmpty()) {
				int position = TagsListFragment.this.popBreadcrumbs(this.level);
				if (!TagsListFragment.this.destroyed && TagsListFragment.this.listAdapter != null
						&& TagsListFragment.this.queryResult != null) {
					TagsListFragment.this.listView.setSelection(position);
					TagsListFragment.this.listAdapter
							.setFlatMode(TagsListFragment.this.filterMode && TagsListFragment.this.breadcrumbStack.isEmpty());
					TagsListFragment.this.listAdapter.notifyDataSetChanged();
					TagsListFragment.this.rebuildBreadcrumbs();
				}
			}
		}
	}

	/**
	 * One level of the opened path: the tag and the list's first visible position at the moment it
	 * was opened, used to restore the scroll when the level is popped.
	 */
	private static class BreadcrumbEntry {
		TagNoteCountHelper.NotebookEntry tagItem;
		int listPosition;

		public BreadcrumbEntry(TagNoteCountHelper.NotebookEntry notebookEntry, int i2) {
			this.tagItem = notebookEntry;
			this.listPosition = i2;
		}
	}

	/**
	 * Path from the outermost opened tag at the bottom to the current level at the top; Stack
	 * iterates bottom to top, which rebuildBreadcrumbs uses for left-to-right order.
	 */
	private Stack<BreadcrumbEntry> breadcrumbStack = new Stack<>();

	@Override
	@Deprecated
	public View getSecondaryToolbarView() {
		return null;
	}

	/**
	 * Reloads on a tag deletion for non-business accounts only, on a note save, and on a sync
	 * completion, which also reports the sync message. Message sync and thread state updates
	 * trigger no reload. The method returns true for every intent it receives.
	 */
	@Override
	public boolean handleSyncEvent(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.obnevio.action.MESSAGE_SYNC_DONE".equals(action)
				&& !"com.obnevio.action.THREAD_STATE_UPDATED".equals(action)) {
			if (!"com.obnevio.action.TAG_DELETED".equals(action)) {
				if (isSyncCompletionIntent(intent)) {
					onSyncFinished(intent.getStringExtra("message"));
					refreshForAccountChange();
					return true;
				} else if ("com.obnevio.action.SAVE_NOTE_DONE".equals(action)) {
					refreshForAccountChange();
				}
			} else if (!isCustomBackHandled()) {
				refreshForAccountChange();
			}
		}
		return true;
	}

	@Override
	public void onShortcutsChanged() {
		setProgressWhenFocused(false);
		if (this.actionMode != null) {
			this.actionMode.invalidate();
		}
	}

	/**
	 * The skittles controller gets the first chance at any key. Key code 4 is
	 * KeyEvent.KEYCODE_BACK; back undoes one thing in this order: collapse the toolbar search,
	 * clear the tablet filter text, leave multi-select, pop one crumb. Returning false lets the
	 * host handle back when nothing applies or before the first load has finished.
	 */
	@Override
	public boolean handleKeyDown(int i2, KeyEvent keyEvent) {
		logger.debug("onKeyDown() keyCode: " + i2 + " keyEvent: " + keyEvent, (Throwable) null);
		if (this.skittlesController != null && this.skittlesController.onKeyDown(i2, keyEvent)) {
			return true;
		}
		if (i2 == 4) {
			boolean z;
			if (this.destroyed || this.listAdapter == null || this.queryResult == null) {
				z = false;
			} else if (this.searchController != null && this.searchController.collapseSearch()) {
				z = true;
			} else if (this.searchController == null && this.searchEditText != null && this.filterMode) {
				// Clearing the text fires searchTextWatcher, which turns filter mode off and
				// reloads.
				this.searchEditText.setText((CharSequence) null);
				z = true;
			} else if (exitMultiSelect()) {
				z = true;
			} else if (this.breadcrumbStack.isEmpty()) {
				z = false;
			} else {
				// The scroll to the popped crumb's saved position is posted so it runs after
				// notifyDataSetChanged has redrawn the rows.
				int pop = popBreadcrumbs(1);
				this.listAdapter.setFlatMode(this.filterMode && this.breadcrumbStack.isEmpty());
				this.listAdapter.notifyDataSetChanged();
				logger.debug("Trying to set position: " + pop, (Throwable) null);
				this.handler.post(new ScrollToPositionRunnable(this, pop));
				rebuildBreadcrumbs();
				z = true;
			}
			if (z) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onSkittleOpened(@NonNull SkittlesController skittlesController2) {
		this.skittlesController = skittlesController2;
		onSoftKeyboardStateChanged(this.mActivity.isSoftKeyboardVisible());
	}

	@Override
	public void onSwipeRefreshChanged(boolean z) {
		if (!isTabletLandscape() && z && this.selectedItems != null && !this.selectedItems.isEmpty() && this.multiSelectMode) {
			startMultiSelectActionMode();
		} else if (isTabletLandscape() && z) {
			exitMultiSelect();
		}
	}

	/**
	 * If the business notebook prompt was launched earlier, this tap resets the flag and runs the
	 * prompt check again instead of opening a note; when the account now has a default notebook
	 * nothing opens this time and the next tap creates the note. Otherwise SkittlesManager builds
	 * the intent for the picked type, the account is attached and the activity starts animated
	 * from the tapped view.
	 */
	public void openNewNote(Activity activity, View view, boolean z, Skittle skittle) {
		logger.info("handleNewNoteClick() - " + skittle, (Throwable) null);
		if (skittle != null && activity != null) {
			if (this.businessNotebookPrompted) {
				Tracker.trackEvent("internal_android_click", "TagsFragment", "addBusinessNoteDefaultNoteSetup", 0);
				this.businessNotebookPrompted = false;
				showDefaultBusinessNotebookPrompt();
				return;
			}
			Intent intent = new Intent();
			Intent createIntent = SkittlesManager.createIntent(this.mActivity, intent, skittle, z, isCustomBackHandled());
			AccountUtils.accountManager().putAccountInIntent(createIntent, getAccount());
			if (createIntent != null) {
				ActivityUtils.startActivityWithAnimation(activity, createIntent, view);
			}
		}
	}

	/**
	 * Places the pull-to-refresh spinner below the search header while the list is at its top.
	 * Example: a 120 px search layout gives 120 * 5 / 3 = 200, used only if it exceeds
	 * CustomSwipeRefreshLayout.DEFAULT_END_OFFSET; once the list has scrolled, or before it
	 * exists, the default is used.
	 */
	@Override
	public int getProgressEndOffset() {
		return (this.listView == null || this.listView.getFirstVisiblePosition() > 0)
				? CustomSwipeRefreshLayout.DEFAULT_END_OFFSET
				: Math.max((ViewUtil2.measureHeight(this.searchLayout) * 5) / 3, CustomSwipeRefreshLayout.DEFAULT_END_OFFSET);
	}

	/**
	 * Sets the picker state of one tag name to z and ignores empty names; adding a present name or
	 * removing an absent one changes nothing, so duplicates can't build up. allItemsSelected is
	 * then recomputed by size alone: with 4 loaded tags it is true only when selectedTags holds 4
	 * names, and it is false whenever no tags were loaded.
	 */
	public void toggleTagSelection(String str, boolean z) {
		boolean z2 = false;
		if (!TextUtils.isEmpty(str)) {
			if (this.selectedTags == null) {
				this.selectedTags = new ArrayList();
			}
			if (this.selectedTags.contains(str) && !z) {
				this.selectedTags.remove(str);
			} else if (!this.selectedTags.contains(str) && z) {
				this.selectedTags.add(str);
			}
			this.listAdapter.setSelectedTags(this.selectedTags);
			int size = this.initialTags == null ? 0 : this.initialTags.size();
			if (size > 0 && size == this.selectedTags.size()) {
				z2 = true;
			}
			this.allItemsSelected = z2;
			updateSelectAllText();
		}
	}

	@Override
	public int getOptionsMenuResId() {
		return this.fromNrSettings ? R.menu.tag_activity_nrs : R.menu.tag_activity;
	}

	/**
	 * Undoes both empty states and brings back the search layout that showEmptyTagsView hid.
	 */
	protected void hideEmptyView() {
		if (this.emptyView != null) {
			this.emptyView.setVisibility(8);
		}
		if (this.searchLayout != null) {
			this.searchLayout.setVisibility(0);
		}
	}

	public boolean isMultiSelectMode() {
		return this.multiSelectMode;
	}

	/**
	 * Starts a multi-selection with one tag. The item is cloned into selectedItems even in picker
	 * mode, but only outside it does the fragment switch modes: toolbar search collapses, the
	 * action bar starts unless in tablet landscape, and the tree returns to its top level because
	 * loadData now queries by the selected guids. In tablet landscape the note list opens at once.
	 * A call while already multi-selecting is ignored.
	 */
	public void enterMultiSelect(TagsListAdapter.TagItem tagItem) {
		if (this.multiSelectMode) {
			return;
		}
		this.selectedItems.put(tagItem.tagGuid, tagItem.clone());
		if (!this.fromNrSettings && !this.multiSelectMode) {
			this.multiSelectMode = true;
			if (!isTabletLandscape()) {
				if (this.searchController != null && this.searchController.isSearchActive()) {
					this.searchController.collapseSearch();
				}
				startMultiSelectActionMode();
			}
			goToTopLevel();
			refreshSearchVisibility();
		}
		if (isTabletLandscape()) {
			openTagNoteList(this.selectedItems.values());
		}
		loadData();
	}

	@Override
	public String getToolbarTitle() {
		return this.mActivity.getString(R.string.tags);
	}

	/**
	 * Sort opens the dialog built in onCreateDialog; ids not handled here go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.search:
				openSearch();
				return true;
			case R.id.settings:
				startActivity(new Intent(this.mActivity, EvernotePreferenceActivity.class));
				return true;
			case R.id.sort_options:
				Tracker.trackEvent("internal_android_option", "TagsFragment", "sort", 0);
				betterShowDialog(DIALOG_SORT_ORDER);
				return true;
			case R.id.sync:
				startManualSync();
				Tracker.trackEvent("internal_android_click", "TagsFragment", "sync", 0);
				return true;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * Opens one tag level. A null entry is only logged, and an entry with an empty guid or the
	 * same guid as the current top is ignored, so repeated opens don't stack duplicates. The
	 * cursor is pointed at the entry before any push. On an empty stack with a tag that has a
	 * parent, as when a nested tag is opened by guid, the whole ancestor path is pushed, each
	 * entry recording the same current scroll position.
	 */
	protected void pushBreadcrumb(TagNoteCountHelper.NotebookEntry notebookEntry) {
		if (notebookEntry == null) {
			logger.error("Couldn't load tag item", (Throwable) null);
		} else if (!TextUtils.isEmpty(notebookEntry.guid)
				&& (this.breadcrumbStack.isEmpty() || !notebookEntry.guid.equals(this.breadcrumbStack.peek().tagItem.guid))) {
			this.queryResult.setSelectedTag(notebookEntry);
			if (this.breadcrumbStack.isEmpty() && notebookEntry.parentGuid != null) {
				TagNoteCountHelper.NotebookEntry notebookEntry2 = notebookEntry;
				// Rebuild the whole path up to the root, outermost entry first
				do {
					// Inserting at index 0 puts each parent below the entries already added; the
					// loop ends when getTagInfo finds no further parent.
					this.breadcrumbStack.add(0, new BreadcrumbEntry(notebookEntry2, this.listView.getFirstVisiblePosition()));
					notebookEntry2 = this.queryResult.getTagInfo(notebookEntry2.parentGuid);
				} while (notebookEntry2 != null);
				// Returns here because the opened tag was already added as the first entry of the
				// loop.
				return;
			}
			this.breadcrumbStack.push(new BreadcrumbEntry(notebookEntry, this.listView.getFirstVisiblePosition()));
		}
	}

	/**
	 * filterMode, filterText, multiSelectMode and a copy of the selected items are captured before
	 * the task starts, so call() uses these values even if the fields change while it runs;
	 * sortOrder and queryResult are still read from the fields.
	 */
	protected void loadData() {
		final boolean z = this.filterMode;
		final String str = this.filterText;
		final boolean z2 = this.multiSelectMode;
		final Collection<TagsListAdapter.TagItem> selection = this.selectedItems == null ? null
				: new ArrayList<TagsListAdapter.TagItem>(this.selectedItems.values());
		logger.debug("dsfs loadData() filterMode: " + z + " filterText: " + str + " multiSelectMode: " + z2, (Throwable) null);
		new GenericAsyncTask(new CallableTask() {
			// Applies the cursor from call(). Nothing happens once the fragment has left its
			// activity. An exception from call() hides the search bar and is rethrown into the
			// outer catch, which logs it and shows an operation-failed toast, as it does for any
			// other failure here.
			@Override
			public void onPostExecute(Exception exc, Object result) {
				TagTreeCursor tagTreeCursor = (TagTreeCursor) result;
				try {
					if (TagsListFragment.this.isAttachedToActivity() && TagsListFragment.this.getAccount().info() != null) {
						TagsListFragment.logger.debug("dsfs result = " + tagTreeCursor, (Throwable) null);
						if (exc != null) {
							TagsListFragment.this.setSearchBarVisible(false);
							throw exc;
						}
						if (tagTreeCursor != null) {
							if (TagsListFragment.this.queryResult != null) {
								// In sort order 3 the open crumb's tag is looked up in the old
								// cursor and set as the new cursor's selection, so a reload stays
								// in the same level; the old cursor is closed only after that
								// lookup.
								if (TagsListFragment.this.sortOrder == 3 && !TagsListFragment.this.breadcrumbStack.isEmpty()) {
									TagNoteCountHelper.NotebookEntry entry = TagsListFragment.this.queryResult
											.getTagInfo(TagsListFragment.this.breadcrumbStack.peek().tagItem.guid);
									if (entry != null) {
										tagTreeCursor.setSelectedTag(entry);
									}
								}
								TagsListFragment.this.queryResult.close();
							}
							TagsListFragment.this.queryResult = tagTreeCursor;
							// Every new cursor refreshes initialTags, which feeds select-all in
							// picker mode.
							TagsListFragment.this.setInitialTags(TagsListFragment.this.collectTagNames());
							// First load: build the adapter and apply the guid and scroll position
							// restored in onCreate. Each is cleared before its runnable is posted,
							// so later loads don't apply it again.
							if (TagsListFragment.this.listAdapter == null) {
								TagsListFragment.logger.debug("dsfs mListViewAdapter == null", (Throwable) null);
								TagsListFragment.this.setProgressWhenFocused(false);
								TagsListFragment.this.listView.setVisibility(0);
								BetterFragmentActivity activity = TagsListFragment.this.mActivity;
								TagsListFragment.this.listAdapter = new TagsListAdapter(activity,
										((EvernoteFragmentActivity) activity).getAccount(), TagsListFragment.this,
										TagsListFragment.this.queryResult, TagsListFragment.this.sortOrder,
										TagsListFragment.this.filterMode, TagsListFragment.this.fromNrSettings);
								TagsListFragment.this.listAdapter.setSelectedTags(TagsListFragment.this.selectedTags);
								TagsListFragment.this.listView.setAdapter(TagsListFragment.this.listAdapter);
								if (TagsListFragment.this.parentGuid != null) {
									String guid = TagsListFragment.this.parentGuid;
									TagsListFragment.this.parentGuid = null;
									TagsListFragment.this.handler.post(new SelectTagRunnable(TagsListFragment.this, guid));
								}
								if (TagsListFragment.this.listPosition >= 0) {
									int position = TagsListFragment.this.listPosition;
									TagsListFragment.this.listPosition = -1;
									TagsListFragment.this.handler.post(new SetListSelectionRunnable(TagsListFragment.this, position));
								}
								TagsListFragment.logger.debug("adapter set", (Throwable) null);
							} else {
								TagsListFragment.logger.debug("dsfs notify data set changed", (Throwable) null);
								TagsListFragment.this.setProgressWhenFocused(false);
								// Later loads hand the new cursor to the existing adapter with the
								// current sort order and filter mode.
								TagsListFragment.this.listAdapter.changeCursor(TagsListFragment.this.queryResult,
										TagsListFragment.this.sortOrder, TagsListFragment.this.filterMode);
							}
							// An empty cursor picks the empty state: with a filter, the no-match
							// view; without one, any multi-selection is ended before the no-tags
							// view shows.
							if (TagsListFragment.this.filterMode && TagsListFragment.this.queryResult.getCount() == 0) {
								TagsListFragment.this.showFilterEmptyState();
							} else if (TagsListFragment.this.queryResult.getCount() == 0) {
								TagsListFragment.logger.debug("loadData/result - multiselect mode with result of 0 tags; exiting multiselect mode", (Throwable) null);
								TagsListFragment.this.exitMultiSelect();
								TagsListFragment.showEmptyTagsView(TagsListFragment.this);
							} else {
								TagsListFragment.this.hideEmptyView();
							}
						} else {
							// call() returns null when it applied the filter to the existing tree
							// cursor in place; that cursor is rebuilt and redrawn instead of
							// replaced.
							TagsListFragment.logger.debug("dsfs mQueryResult == null", (Throwable) null);
							if (TagsListFragment.this.queryResult != null) {
								TagsListFragment.this.queryResult.rebuild();
							}
							TagsListFragment.this.setProgressWhenFocused(false);
							TagsListFragment.this.listAdapter.setFlatMode(TagsListFragment.this.filterMode);
							TagsListFragment.this.listAdapter.notifyDataSetChanged();
							TagsListFragment.this.hideEmptyView();
						}
						// The search bar returns only for loads started outside multi-select,
						// judged from the captured flag rather than the current field.
						if (!z2) {
							TagsListFragment.this.setSearchBarVisible(true);
						}
						// On a dual-pane tablet the first row's click handling runs after each
						// load, so the other pane follows the list.
						if (TagsListFragment.this.listAdapter != null && TabletUtils.isTablet()) {
							BetterFragmentActivity activity = TagsListFragment.this.mActivity;
							if (activity instanceof TabletMainActivity && ((TabletMainActivity) activity).isDualPane()
									&& TagsListFragment.this.listAdapter.getCount() > 0) {
								TagsListFragment.this.listAdapter.getView(0, null, null).performClick();
							}
						}
					} else {
						TagsListFragment.logger.debug("activity gone", (Throwable) null);
					}
				} catch (Throwable th) {
					TagsListFragment.logger.error("", th);
					ToastUtils.show(R.string.operation_failed, 1, 0);
				}
			}

			// Picks the query from the captured values: multi-select with a selection queries by
			// the selected guids, filter mode queries by text, and otherwise a business account
			// lists linked tags and any other account lists all tags. Each branch logs its query
			// time and row count, and settings are refreshed before any query.
			@Override
			public Object call() throws Exception {
				TagsListFragment.logger.debug("dsfs doInBackground()", (Throwable) null);
				TagsListFragment.this.getAccount().getSettingsProvider().refresh(false);
				boolean business = true;
				TagTreeCursor cursor;
				// personal and linked are overwritten on each pass, so the query kind follows the
				// last item the map yields; if that item is neither personal nor business or
				// shared, call() throws IllegalStateException.
				if (z2 && selection != null && selection.size() > 0) {
					long currentTimeMillis = System.currentTimeMillis();
					Collection<TagsListAdapter.TagItem> values = selection;
					ArrayList<String> arrayList = new ArrayList<>(values.size());
					boolean personal = false;
					boolean linked = false;
					for (TagsListAdapter.TagItem tagItem : values) {
						personal = tagItem.isPersonal;
						linked = tagItem.isBusiness || tagItem.isShared;
						arrayList.add(tagItem.tagGuid);
					}
					if (personal) {
						cursor = TagsListFragment.this.getAccount().getDataProvider().listTagsForNotes(arrayList, TagsListFragment.this.sortOrder);
					} else {
						if (!linked) {
							throw new IllegalStateException("tags must be either linked or personal");
						}
						cursor = TagsListFragment.this.getAccount().getDataProvider().listLinkedTagsForNotes(arrayList, TagsListFragment.this.sortOrder);
					}
					long currentTimeMillis2 = System.currentTimeMillis();
					if (cursor != null) {
						TagsListFragment.logger.debug("dsfs query-biz-tags: time = " + (currentTimeMillis2 - currentTimeMillis)
								+ " count = " + cursor.getCount(), (Throwable) null);
					}
				} else if (z) {
					long currentTimeMillis3 = System.currentTimeMillis();
					// business is true only for a business account whose user is a business user,
					// and it selects linked tags over all tags.
					if (!TagsListFragment.this.isCustomBackHandled() || !TagsListFragment.this.getAccount().info().isBusinessUser()) {
						business = false;
					}
					// Sort order 3 keeps the tree cursor: an existing one takes the new filter in
					// place and null is returned; otherwise a fresh list is queried, filtered and
					// rebuilt before being returned.
					if (TagsListFragment.this.sortOrder == 3) {
						if (TagsListFragment.this.queryResult != null) {
							TagsListFragment.this.queryResult.setFilter(TagsListFragment.this.getAccount(), str, business);
							cursor = null;
						} else {
							if (business) {
								cursor = TagsListFragment.this.getAccount().getDataProvider().listLinkedTags(TagsListFragment.this.sortOrder);
							} else {
								cursor = TagsListFragment.this.getAccount().getDataProvider().listAllTags(TagsListFragment.this.sortOrder);
							}
							if (cursor != null) {
								cursor.setFilter(TagsListFragment.this.getAccount(), str, business);
								cursor.rebuild();
							}
						}
					} else {
						TagUtil tagUtil = TagsListFragment.this.getAccount().getDataProvider();
						int order = TagsListFragment.this.sortOrder;
						// Other sort orders query a filtered list directly while holding the
						// provider's monitor.
						synchronized (tagUtil) {
							cursor = tagUtil.listTagsFiltered(str, order, business, false);
						}
					}
					long currentTimeMillis4 = System.currentTimeMillis();
					if (cursor != null) {
						TagsListFragment.logger.debug("dsfs query-filter-tags: time = " + (currentTimeMillis4 - currentTimeMillis3)
								+ " count = " + cursor.getCount(), (Throwable) null);
					}
				} else if (TagsListFragment.this.isCustomBackHandled()) {
					long currentTimeMillis5 = System.currentTimeMillis();
					cursor = TagsListFragment.this.getAccount().getDataProvider().listLinkedTags(TagsListFragment.this.sortOrder);
					long currentTimeMillis6 = System.currentTimeMillis();
					if (cursor != null) {
						TagsListFragment.logger.debug("dsfs query-biz-tags: time = " + (currentTimeMillis6 - currentTimeMillis5)
								+ " count = " + cursor.getCount(), (Throwable) null);
					}
				} else {
					long currentTimeMillis7 = System.currentTimeMillis();
					cursor = TagsListFragment.this.getAccount().getDataProvider().listAllTags(TagsListFragment.this.sortOrder);
					long currentTimeMillis8 = System.currentTimeMillis();
					if (cursor != null) {
						TagsListFragment.logger.debug("dsfs query-pers-tags time = :" + (currentTimeMillis8 - currentTimeMillis7)
								+ " count = " + cursor.getCount(), (Throwable) null);
					}
				}
				TagsListFragment.logger.debug("dsfs result = " + cursor, (Throwable) null);
				return cursor;
			}

			@Override
			public void onPreExecute() {
			}
		}).execute(null);
	}

	/**
	 * Restores search visibility for the restored mode and restarts the selection action bar when
	 * saved selections exist outside tablet landscape and a toolbar is available.
	 */
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		refreshSearchVisibility();
		if ((this.selectedItems == null || this.selectedItems.isEmpty() || isTabletLandscape() || getToolbar() == null)) {
		} else {
			startMultiSelectActionMode();
		}
	}

	public TagsListAdapter.TagItem getNoteListItem() {
		if (this.selectedStateEnabled) {
			return this.noteListItem;
		}
		return null;
	}

	/**
	 * When a tablet turns landscape during multi-select, the action bar is finished with
	 * ACTION_MSG_FINISH_ONLY so onDestroyActionMode keeps the selection, and the selection's note
	 * list opens instead. This work is posted to the handler rather than run inside the callback.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		if (TabletUtils.isTablet() && configuration.orientation == 2 && this.actionMode != null && this.multiSelectMode && this.selectedItems.size() > 0) {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					if (TagsListFragment.this.actionMode != null) {
						TagsListFragment.this.actionMode.setTag("ACTION_MSG_FINISH_ONLY");
					}
					TagsListFragment.this.openTagNoteList(TagsListFragment.this.selectedItems.values());
					if (TagsListFragment.this.actionMode != null) {
						TagsListFragment.this.actionMode.finish();
					}
				}
			});
		}
		if (this.skittlesController != null) {
			this.skittlesController.onConfigurationChanged(configuration);
		}
	}

	/**
	 * Outside multi-select a tap opens that tag's note list. Inside it, a tap adds or removes the
	 * tag, then the bar title is refreshed, or in tablet landscape the note list reopens for the
	 * new set, and loadData runs for the new selection.
	 */
	public void toggleTagItem(TagsListAdapter.TagItem tagItem) {
		if (this.multiSelectMode) {
			if (tagItem != null) {
				if (this.selectedItems.containsKey(tagItem.tagGuid)) {
					// When the last selected tag is being removed it is kept as noteListItem, so
					// it stays highlighted after the removal empties the set and exitMultiSelect
					// runs.
					if (this.selectedItems.size() == 1) {
						TagsListAdapter.TagItem next = this.selectedItems.values().iterator().next();
						if (next.tagGuid != null) {
							this.noteListItem = next.clone();
							if (this.selectedStateEnabled) {
								refreshAdapter();
							}
						}
					}
					this.selectedItems.remove(tagItem.tagGuid);
					if (this.selectedItems.isEmpty()) {
						exitMultiSelect();
					} else if (isTabletLandscape()) {
						openTagNoteList(this.selectedItems.values());
					} else if (this.actionMode != null) {
						this.actionMode.invalidate();
					}
				} else {
					this.selectedItems.put(tagItem.tagGuid, tagItem.clone());
					if (this.actionMode != null) {
						this.actionMode.invalidate();
					}
					if (isTabletLandscape()) {
						openTagNoteList(this.selectedItems.values());
					}
				}
				loadData();
			}
		} else {
			ArrayList<TagsListAdapter.TagItem> list = new ArrayList<>();
			list.add(tagItem);
			openTagNoteList(list);
			refreshAdapter();
		}
	}

	/**
	 * selectedItems is created before anything reads it, then filled from saved bundles, skipping
	 * any that TagItem.fromBundle can't read. Launch arguments are read after saved state, so when
	 * they exist selectedTags and allItemsSelected come from them even after recreation.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.selectedItems = new HashMap();
		if (bundle != null) {
			this.dirty = bundle.getBoolean(SI_DIRTY);
			this.selectedStateEnabled = bundle.getBoolean(SI_SELECTED_STATE_ENABLED, false);
			Bundle bundle2 = bundle.getBundle(SI_ITEM_IN_NOTELIST);
			if (bundle2 != null) {
				this.noteListItem = TagsListAdapter.TagItem.fromBundle(bundle2);
			}
			Parcelable[] parcelableArray = bundle.getParcelableArray(SI_SELECTED_ITEMS);
			if (parcelableArray != null) {
				for (Parcelable parcelable : parcelableArray) {
					TagsListAdapter.TagItem fromBundle = TagsListAdapter.TagItem.fromBundle((Bundle) parcelable);
					if (fromBundle != null) {
						this.selectedItems.put(fromBundle.tagGuid, fromBundle);
					}
				}
			}
			this.multiSelectMode = bundle.getBoolean(SI_IS_MULTISELECT_MODE);
			this.sortOrder = bundle.getInt(SI_SORT_ORDER);
			this.filterMode = bundle.getBoolean(SI_FILTER_MODE);
			this.filterText = bundle.getString(SI_FILTER_TEXT);
			this.parentGuid = bundle.getString(SI_PARENT_GUID);
			this.listPosition = bundle.getInt(SI_LIST_POSITION);
		}
		Bundle arguments = getArguments();
		if (arguments != null) {
			this.fromNrSettings = arguments.getBoolean("extra_from_nr_settings", false);
			this.allItemsSelected = arguments.getBoolean("extra_all_select_items", false);
			this.selectedTags = arguments.getStringArrayList("extra_select_item");
		}
	}

	/**
	 * Builds the list with the search layout as its first header row. Tablets get an inline text
	 * field wired straight to searchTextWatcher; phones get a ToolbarSearchController whose
	 * callbacks switch filter and flat mode. The sort order is read from preferences before the
	 * first load starts, and one content observer is registered on four tag and note URIs.
	 */
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		LayoutInflater systemService = (LayoutInflater) createThemedContext().getSystemService("layout_inflater");
		ViewGroup viewGroup2 = (ViewGroup) systemService.inflate(R.layout.tags_list_layout, viewGroup, false);
		SwipeRefreshLayout swipeRefreshLayout2 = (SwipeRefreshLayout) viewGroup2.findViewById(R.id.pull_to_refresh_container);
		setupSwipeRefresh(swipeRefreshLayout2, this);
		// Without an activity the inflated layout is returned unwired and no load starts.
		if (this.mActivity == null) {
			return viewGroup2;
		}
		this.listFrame = (ViewGroup) viewGroup2.findViewById(R.id.tags_list_frame);
		this.topView = (ViewGroup) viewGroup2.findViewById(R.id.top_view);
		Toolbar toolbar = (Toolbar) viewGroup2.findViewById(R.id.toolbar);
		setupToolbar(toolbar);
		this.topView.setTransitionGroup(true);
		ViewUtil2.setupStatusBarPadding(this.mActivity, this.topView, !TabletUtils.isTablet());
		this.breadcrumbsFrame = (FrameLayout) this.topView.findViewById(R.id.tag_breadcrumbs);
		this.breadcrumbScrollView = (EvernoteHorizontalScrollView) this.breadcrumbsFrame.findViewById(R.id.tag_tree_header_scroll_view);
		this.breadcrumbLayout = (LinearLayout) viewGroup2.findViewById(R.id.tag_tree_crumb_layout);
		this.topOfTreeButton = viewGroup2.findViewById(R.id.top_of_tree_button);
		this.topOfTreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TagsListFragment.this.goToTopLevel();
			}
		});
		this.sortOrder = AppPreferences.getAppPreferences(this.mActivity).getInt("TAG_SORT_BY_NEW", 3);
		this.listView = (ListView) this.listFrame.findViewById(R.id.list);
		swipeRefreshLayout2.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
			@Override
			public boolean canChildScrollUp(@NonNull SwipeRefreshLayout swipeRefreshLayout, @Nullable View view) {
				// Swipe refresh starts only when neither the given child nor the list can scroll
				// further up.
				return view != null && view.canScrollVertically(-1) ? true : TagsListFragment.this.listView.canScrollVertically(-1);
			}
		});
		Context context = Evernote.getAppContext();
		if (TabletUtils.isTablet()) {
			View decorView = this.mActivity.getWindow().getDecorView();
			decorView.getWidth();
			decorView.getHeight();
			context.getResources().getDimension(R.dimen.max_general_list_width);
		}
		context.getResources().getDimension(R.dimen.notebook_tag_view_pager_padding);
		this.listView.setFooterDividersEnabled(false);
		if (TabletUtils.isTablet()) {
			this.searchLayout = (ViewGroup) systemService.inflate(R.layout.list_search_layout_tags_tablet, this.listView, false);
			this.editTextContainer = (EditTextContainerView) this.searchLayout.findViewById(R.id.edit_text_container_view);
			this.editTextContainer.setUpLayout();
			this.editTextContainer.setUpEditText();
			this.editTextContainer.setBackgroundColor(getResources().getColor(R.color.yxcommon_day_ffffffff));
			this.editTextContainer.setText(this.filterText);
			this.searchEditText = this.editTextContainer.getEditText();
			this.searchEditText.setHint(searchHint());
			this.searchEditText.addTextChangedListener(this.searchTextWatcher);
		} else {
			this.searchLayout = (ViewGroup) systemService.inflate(R.layout.list_search_layout_tags, this.listView, false);
			this.searchButton = this.searchLayout.findViewById(R.id.search_button);
			((TextView) this.searchLayout.findViewById(R.id.search_hint)).setText(searchHint());
			this.searchController = new ToolbarSearchController(this.mActivity, this, searchHint(), this.searchTextWatcher, this.searchLayout, this.searchButton, this.listView);
			// Business users get fixed search offsets of 24 dp at the top and -44 dp at the
			// bottom.
			if (getAccount().info().isBusinessUser()) {
				this.searchController.setOffsetProvider(new ToolbarSearchController.OffsetProvider() {
					@Override
					public int getTopOffset() {
						return DisplayUtils.dpToPx(24.0f);
					}

					@Override
					public int getBottomOffset() {
						return -DisplayUtils.dpToPx(44.0f);
					}
				});
			}
			// The adapter switches to flat mode as soon as the toolbar search starts opening,
			// before the opened callback turns filter mode on.
			this.searchController.setOpenStartCallback(new Runnable() {
				@Override
				public void run() {
					if (TagsListFragment.this.listAdapter != null) {
						TagsListFragment.this.listAdapter.setFlatMode(true);
						TagsListFragment.this.listAdapter.notifyDataSetChanged();
					}
				}
			});
			this.searchController.setOpenedCallback(new Runnable() {
				@Override
				public void run() {
					// Posted so isSearchActive is checked after the controller finishes opening;
					// if search closed meanwhile, filter mode stays as it was.
					TagsListFragment.this.handler.post(new Runnable() {
						@Override
						public void run() {
							if (TagsListFragment.this.searchController.isSearchActive()) {
								TagsListFragment.this.setFilterMode(true);
								TagsListFragment.this.setSearchBarVisible(false);
							}
						}
					});
				}
			});
			this.searchController.setCloseCallback(new Runnable() {
				@Override
				public void run() {
					// Closing search during multi-select leaves the selection view alone.
					// Otherwise filter mode is forced off so the footer goes even if filterMode
					// was already false, the tree reloads, and the list scrolls to its top after
					// its next layout.
					if (TagsListFragment.this.multiSelectMode) {
						return;
					}
					TagsListFragment.this.setFilterModeForced(false, true);
					TagsListFragment.this.setSearchBarVisible(true);
					if (TagsListFragment.this.listAdapter != null) {
						TagsListFragment.this.listAdapter.setFlatMode(false);
						TagsListFragment.this.loadData();
					}
					if (TagsListFragment.this.listView != null) {
						TagsListFragment.this.listView.post(new Runnable() {
							@Override
							public void run() {
								TagsListFragment.this.listView.setSelection(0);
							}
						});
					}
				}
			});
			// Callback for the toolbar search's own action mode, separate from the fragment's
			// multi-select callback; it stores the mode in the same actionMode field and turns
			// filter mode on when created.
			this.searchController.setActionModeCallback(new ActionMode.Callback() {
				@Override
				public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
					TagsListFragment.this.actionMode = actionMode;
					TagsListFragment.this.mActivity.setActionMode(actionMode);
					TagsListFragment.this.setRefreshEnabled(true);
					TagsListFragment.this.setFilterMode(true);
					return true;
				}

				@Override
				public void onDestroyActionMode(ActionMode actionMode) {
					TagsListFragment.this.actionMode = null;
					TagsListFragment.this.mActivity.setActionMode(null);
					TagsListFragment.this.setRefreshEnabled(false);
				}

				@Override
				public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
					return false;
				}
			});
			this.searchButton.setOnClickListener(this.searchController);
			// After a recreation during filtering, the toolbar search reopens with the saved text
			// once the button is laid out, and the button's parent row is hidden.
			if (this.filterMode && !this.multiSelectMode) {
				this.searchButton.post(new Runnable() {
					@Override
					public void run() {
						TagsListFragment.this.searchController.startSearchActionMode(TagsListFragment.this.filterText);
						((View) TagsListFragment.this.searchButton.getParent()).setVisibility(8);
					}
				});
			}
		}
		// The select-all header is used only when the inflated layout has it, and it is shown only
		// in picker mode.
		this.nrsHeaderTitle = (TextView) this.searchLayout.findViewById(R.id.tag_nrs_header_title);
		if (this.nrsHeaderTitle != null) {
			this.nrsHeaderTitle.setVisibility(this.fromNrSettings ? 0 : 8);
			updateSelectAllText();
			this.nrsHeaderTitle.setOnClickListener(new TaskViewClickListener(this, 1));
		}
		// Each layout pass of the search header recomputes the spinner offset, which depends on
		// the header's measured height.
		ViewUtil2.addOnGlobalLayoutListener(this.searchLayout, new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				TagsListFragment.this.onRefreshFinished();
			}
		});
		this.listView.addHeaderView(this.searchLayout);
		this.emptyStateViewStub = (ViewStub) this.listFrame.findViewById(R.id.empty_state_view_stub);
		// The spinner stays on until onPostExecute turns it off.
		setProgressWhenFocused(true);
		loadData();
		this.listFrame.getViewTreeObserver().addOnGlobalLayoutListener(this);
		showDefaultBusinessNotebookPrompt();
		// An observer from an earlier view creation is unregistered first, so recreating the view
		// doesn't leave two observers triggering reloads.
		if (this.contentObserver != null) {
			this.mActivity.getContentResolver().unregisterContentObserver(this.contentObserver);
		}
		this.contentObserver = new TagsContentObserver(this, this.handler);
		this.mActivity.getContentResolver().registerContentObserver(ProviderContract.Tags.CONTENT_URI, true, this.contentObserver);
		this.mActivity.getContentResolver().registerContentObserver(ProviderContract.LinkedTags.CONTENT_URI, true, this.contentObserver);
		this.mActivity.getContentResolver().registerContentObserver(ProviderContract.Notes.CONTENT_URI, true, this.contentObserver);
		this.mActivity.getContentResolver().registerContentObserver(ProviderContract.LinkedNotes.CONTENT_URI, true, this.contentObserver);
		return viewGroup2;
	}

	/**
	 * Opens DrawerNoteListActivity through handleFragmentAction; a null or empty collection does
	 * nothing and exceptions are logged. Example: if business tag work comes before personal tag
	 * home, the intent gets NAME "work, home", TAG_LIST with both guids joined by a comma,
	 * FILTER_BY 10 from the first item, and IS_BUSINESS_TAG false because not every item is
	 * business.
	 */
	protected void openTagNoteList(Collection<TagsListAdapter.TagItem> collection) {
		if (collection != null && !collection.isEmpty()) {
			try {
				Intent intent = new Intent();
				intent.setClass(this.mActivity, DrawerNoteListActivity.class);
				intent.putExtra("FILTER_BY", FILTER_BY_TAG);
				if (collection.size() > 1) {
					StringBuilder sb = new StringBuilder();
					StringBuilder sb2 = new StringBuilder();
					Iterator<TagsListAdapter.TagItem> it = collection.iterator();
					TagsListAdapter.TagItem next = it.next();
					if (next.isBusiness || next.isShared) {
						intent.putExtra("FILTER_BY", 10);
					}
					sb2.append(next.tagGuid);
					sb.append(next.tagName);
					boolean z = next.isBusiness;
					while (it.hasNext()) {
						TagsListAdapter.TagItem next2 = it.next();
						sb2.append(",");
						sb2.append(next2.tagGuid);
						sb.append(", ");
						sb.append(next2.tagName);
						z &= next2.isBusiness;
					}
					intent.putExtra("IS_BUSINESS_TAG", z);
					intent.putExtra("NAME", sb.toString());
					intent.putExtra("TAG_LIST", sb2.toString());
				} else {
					TagsListAdapter.TagItem next3 = collection.iterator().next();
					// Only a tag with a guid becomes the highlighted noteListItem; a business or
					// shared tag also sends its notebook guid as LINKED_NB.
					if (next3.tagGuid != null) {
						this.noteListItem = next3.clone();
						if (this.selectedStateEnabled) {
							refreshAdapter();
						}
					}
					intent.putExtra("NAME", next3.tagName);
					intent.putExtra("KEY", next3.tagGuid);
					if (next3.isBusiness || next3.isShared) {
						intent.putExtra("FILTER_BY", 10);
						intent.putExtra("LINKED_NB", next3.notebookGuid);
					}
					intent.putExtra("IS_BUSINESS_TAG", next3.isBusiness);
				}
				handleFragmentAction(this, intent, -1, null);
			} catch (Exception e) {
				logger.error("Exception when opening note list!", e);
			}
		}
	}

	/**
	 * destroyed is set first so late async results, breadcrumb clicks and back presses see it and
	 * stop. The adapter drops the cursor before the cursor is closed, so it doesn't read a closed
	 * cursor; each step logs and continues on failure so super.onDestroy and observer removal
	 * still run.
	 */
	@Override
	public void onDestroy() {
		this.destroyed = true;
		try {
			if (this.listAdapter != null) {
				this.listAdapter.changeCursor(null, 0, this.filterMode);
			}
			if (!(this.queryResult == null || !this.queryResult.hasCursor())) {
				try {
					this.queryResult.close();
				} catch (Throwable th) {
					logger.error("", th);
				}
			}
		} catch (Throwable th2) {
			logger.error("", th2);
		}
		super.onDestroy();
		if (this.contentObserver != null) {
			this.mActivity.getContentResolver().unregisterContentObserver(this.contentObserver);
			this.contentObserver = null;
		}
	}

	/**
	 * Starts a background deletion of the tag's shortcut; business and shared tags also pass their
	 * notebook guid. onShortcutsChanged turns the spinner off.
	 */
	public void removeTagShortcut(TagsListAdapter.TagItem tagItem) {
		boolean z = tagItem.isBusiness | tagItem.isShared;
		Tracker.trackEvent("internal_android_option", "TagsFragment", "removeShortcut" + ItemType.TAG.getValue(), 0);
		setProgressWhenFocused(true);
		new ShortcutDeletionTask(this.mActivity.getApplicationContext(), getAccount(), ItemType.TAG, tagItem.tagGuid, z ? tagItem.notebookGuid : null, z, this).execute(new Void[0]);
	}

	/**
	 * Only the guid of the top crumb is saved, not the whole path. onCreate restores it into
	 * parentGuid, and loadData hands it to SelectTagRunnable once the adapter exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putBoolean(SI_DIRTY, this.dirty);
		bundle.putBoolean(SI_SELECTED_STATE_ENABLED, this.selectedStateEnabled);
		if (this.noteListItem != null) {
			Bundle bundle2 = new Bundle();
			this.noteListItem.toBundle(bundle2);
			bundle.putBundle(SI_ITEM_IN_NOTELIST, bundle2);
		}
		// Each selected item goes into its own Bundle, saved as a Parcelable array that onCreate
		// reads back with TagItem.fromBundle.
		if (this.selectedItems != null) {
			Collection<TagsListAdapter.TagItem> values = this.selectedItems.values();
			Bundle[] bundleArr = new Bundle[values.size()];
			int i2 = 0;
			for (TagsListAdapter.TagItem next : values) {
				bundleArr[i2] = new Bundle();
				next.toBundle(bundleArr[i2]);
				i2++;
			}
			bundle.putParcelableArray(SI_SELECTED_ITEMS, bundleArr);
		}
		bundle.putInt(SI_SORT_ORDER, this.sortOrder);
		bundle.putBoolean(SI_FILTER_MODE, this.filterMode);
		bundle.putString(SI_FILTER_TEXT, this.filterText);
		if (!this.breadcrumbStack.isEmpty()) {
			bundle.putString(SI_PARENT_GUID, this.breadcrumbStack.peek().tagItem.guid);
		}
		if (this.listView != null) {
			bundle.putInt(SI_LIST_POSITION, this.listView.getFirstVisiblePosition());
		}
		bundle.putBoolean(SI_IS_MULTISELECT_MODE, this.multiSelectMode);
		super.onSaveInstanceState(bundle);
	}

	// Adds a footer half the window high while filtering so results can scroll above the keyboard
	protected void updateFooterSpace(boolean b) {
		if (this.listView != null) {
			// Example: a 1600 px decor view gives an 800 px footer. The footer is added once, not
			// selectable, and only resized on later calls; turning filtering off removes it.
			if (b) {
				View decorView = this.mActivity.getWindow().getDecorView();
				int height = decorView != null ? decorView.getHeight() / 2 : 0;
				if (this.footerView == null) {
					this.footerView = new View(this.mActivity);
					this.footerView.setMinimumHeight(height);
					this.listView.addFooterView(this.footerView, null, false);
				} else {
					this.footerView.setMinimumHeight(height);
				}
				// Once the footer has layout params their height is set too, since a minimum
				// height alone never makes a view smaller than its laid-out height.
				ViewGroup.LayoutParams layoutParams = this.footerView.getLayoutParams();
				if (layoutParams != null) {
					layoutParams.height = height;
					this.footerView.invalidate();
					this.footerView.requestLayout();
				}
			} else if (this.footerView != null) {
				this.listView.removeFooterView(this.footerView);
				this.footerView = null;
			}
			this.listView.invalidateViews();
		}
	}

	/**
	 * Redraws the crumb bar from breadcrumbStack. With no crumbs the bar hides and the search row
	 * returns; otherwise the search row hides and one button per entry is added, root first, each
	 * clickable one followed by a > divider. The bar scrolls to its right end (66 is
	 * View.FOCUS_RIGHT) after a 50 ms delay, once the new buttons have been laid out.
	 */
	protected void rebuildBreadcrumbs() {
		if (this.breadcrumbStack.isEmpty()) {
			setSearchBarVisible(true);
			if (this.breadcrumbLayout != null) {
				setBreadcrumbsVisible(false);
				this.breadcrumbLayout.removeAllViews();
				return;
			}
			setBreadcrumbsVisible(false);
			return;
		}
		setSearchBarVisible(false);
		setBreadcrumbsVisible(true);
		this.breadcrumbLayout.removeAllViews();
		int size = this.breadcrumbStack.size() - 1;
		Iterator<BreadcrumbEntry> it = this.breadcrumbStack.iterator();
		while (true) {
			int i2 = size;
			if (it.hasNext()) {
				Button button = new Button(this.mActivity);
				BreadcrumbEntry next = it.next();
				button.setText(next.tagItem.title);
				button.setTextAppearance(this.mActivity, R.style.breadcrumb_text);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -1);
				layoutParams.gravity = 16;
				this.breadcrumbLayout.addView(button, layoutParams);
				// i2 counts down from size minus one, so it equals the number of crumbs after this
				// one; 0 marks the current level, which has no background and no listener.
				if (i2 != 0) {
					button.setBackgroundResource(R.drawable.background_selector);
					button.setOnClickListener(new BreadcrumbClickListener(i2));
					TextView textView = new TextView(this.mActivity);
					textView.setTypeface(EvernoteFont.PUCK.getTypeface(getContext()));
					textView.setText(">");
					textView.setTextAppearance(this.mActivity, R.style.breadcrumb_divider);
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
					layoutParams2.gravity = 16;
					this.breadcrumbLayout.addView(textView, layoutParams2);
					size = i2 - 1;
				} else {
					ViewUtil2.setBackground(button, null);
					size = i2 - 1;
				}
			} else {
				this.breadcrumbScrollView.postDelayed(new Runnable() {
					@Override
					public void run() {
						TagsListFragment.this.getBreadcrumbScrollView().fullScroll(66);
					}
				}, 50);
				return;
			}
		}
	}

	/**
	 * Runs for every end of the selection action bar. A mode tagged ACTION_MSG_FINISH_ONLY only
	 * closes the bar; any other end leaves multi-select. actionMode is cleared before
	 * exitMultiSelect, so that call takes its direct branch instead of finishing the mode again.
	 */
	@Override
	public void onDestroyActionMode(ActionMode actionMode2) {
		if (this.mActivity != null) {
			this.mActivity.setActionMode(null);
		}
		setRefreshEnabled(false);
		if (actionMode2 != null) {
			this.actionMode = null;
			if (isAttachedToActivity() && (actionMode2.getTag() == null || !actionMode2.getTag().equals("ACTION_MSG_FINISH_ONLY"))) {
				exitMultiSelect();
			}
		}
	}

	@Override
	protected String getFragmentName() {
		return "TagsListFragment";
	}

	/**
	 * The action bar is finished with ACTION_MSG_FINISH_ONLY, so tearing down the view doesn't
	 * clear the selection.
	 */
	@Override
	public void onDestroyView() {
		if (this.searchLayout != null) {
			ViewUtil2.removeOnGlobalLayoutListener(this.searchLayout);
		}
		try {
			if (this.searchEditText != null) {
				this.searchEditText.removeTextChangedListener(this.searchTextWatcher);
			}
		} catch (Exception e) {
			logger.error("Couldn't remove removeTextChangedListener", e);
		}
		super.onDestroyView();
		if (this.actionMode != null) {
			this.actionMode.setTag("ACTION_MSG_FINISH_ONLY");
			this.actionMode.finish();
		}
	}

	/**
	 * Acts only when the decor height changes, such as when the keyboard opens or closes. Resizing
	 * the footer causes another layout pass, and the stored height keeps that pass from resizing
	 * again.
	 */
	@Override
	public void onGlobalLayout() {
		if (this.listView == null) {
			return;
		}
		View decorView = this.mActivity.getWindow().getDecorView();
		int height = 0;
		if (decorView != null) {
			height = decorView.getHeight();
		}
		if (height == this.lastWindowHeight) {
			return;
		}
		this.lastWindowHeight = height;
		updateFooterSpace(this.filterMode);
	}

	/**
	 * Opens the children of the row at i2: the cursor expands that tag, a crumb records the
	 * current scroll, the adapter returns to tree mode and the list jumps to its top after the
	 * redraw.
	 */
	public void showSubTags(int i2) {
		logger.info("showSubTags()::pos=" + i2, (Throwable) null);
		TagNoteCountHelper.NotebookEntry item = this.listAdapter.getItem(i2);
		if (item == null) {
			logger.error("Couldn't load tag item", (Throwable) null);
			return;
		}
		this.queryResult.expandTag(item.guid);
		pushBreadcrumb(item);
		this.listAdapter.setFlatMode(false);
		this.listAdapter.notifyDataSetChanged();
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				TagsListFragment.this.listView.setSelection(0);
			}
		});
		rebuildBreadcrumbs();
		logger.info("Show tags under tag: " + item.title + " guid=" + item.guid, (Throwable) null);
	}

	/**
	 * Pops i2 levels and returns the scroll position saved in the last entry popped, or 0 when
	 * nothing was popped. The new top, if any, is popped and pushed back only to read it and point
	 * the cursor at it; an empty stack clears the cursor's selection. Example: with A(3) > B(7) >
	 * C(0), popBreadcrumbs(2) pops C then B, returns 7 and selects A.
	 */
	protected int popBreadcrumbs(int i2) {
		int i3 = 0;
		for (int i4 = 0; i4 < i2; i4++) {
			if (!this.breadcrumbStack.isEmpty()) {
				i3 = this.breadcrumbStack.pop().listPosition;
			}
		}
		if (this.breadcrumbStack.isEmpty()) {
			this.queryResult.setSelectedTag(null);
		} else {
			BreadcrumbEntry pop = this.breadcrumbStack.pop();
			TagNoteCountHelper.NotebookEntry entry = pop.tagItem;
			if (this.breadcrumbStack.isEmpty()) {
				this.queryResult.setSelectedTag(entry);
			} else {
				this.queryResult.setSelectedTag(entry);
			}
			this.breadcrumbStack.push(pop);
		}
		return i3;
	}

	/**
	 * Called after every load with the loaded names; while select-all is on the selection is
	 * replaced by the full list, so tags added since are selected too.
	 */
	public void setInitialTags(List<String> list) {
		this.initialTags = list;
		if (this.allItemsSelected) {
			if (this.selectedTags == null) {
				this.selectedTags = new ArrayList();
			} else {
				this.selectedTags.clear();
			}
			this.selectedTags.addAll(list);
		}
		updateSelectAllText();
	}

	/**
	 * Registers the four actions handled in handleSyncEvent plus the base class's sync actions.
	 */
	@Override
	public void configureSyncIntentFilter(@NonNull IntentFilter intentFilter) {
		intentFilter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE");
		intentFilter.addAction("com.obnevio.action.THREAD_STATE_UPDATED");
		intentFilter.addAction("com.obnevio.action.TAG_DELETED");
		intentFilter.addAction("com.obnevio.action.SAVE_NOTE_DONE");
		addSyncActions(intentFilter);
	}

	/**
	 * Shows the spinner, which onPostExecute turns off, and reloads.
	 */
	@Override
	public void refreshForAccountChange() {
		setProgressWhenFocused(true);
		loadData();
	}

	/**
	 * Pops every crumb and scrolls to the position saved in the outermost one.
	 */
	void goToTopLevel() {
		if (!this.breadcrumbStack.isEmpty()) {
			final int a = popBreadcrumbs(this.breadcrumbStack.size());
			if (!this.destroyed && this.listAdapter != null && this.queryResult != null) {
				// With no crumbs left, flat mode follows filterMode alone.
				this.listAdapter.setFlatMode(this.filterMode);
				this.listAdapter.notifyDataSetChanged();
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						TagsListFragment.this.listView.setSelection(a);
					}
				});
				rebuildBreadcrumbs();
			}
		}
	}

	/**
	 * Labels the picker header unselect-all when allItemsSelected is set or every loaded row is
	 * selected, else select-all. Example: 5 rows and 5 selected names show unselect-all even with
	 * the flag false; with 0 rows only the flag can give unselect-all.
	 */
	private void updateSelectAllText() {
		if (this.nrsHeaderTitle != null) {
			this.nrsHeaderTitle.setText(this.allItemsSelected ? R.string.ocr_toolbar_btn_unselect_all : R.string.select_all);
			int f = this.queryResult != null ? this.queryResult.getCount() : 0;
			int size = this.selectedTags != null ? this.selectedTags.size() : 0;
			this.nrsHeaderTitle.setText(this.allItemsSelected ? R.string.ocr_toolbar_btn_unselect_all : (this.allItemsSelected || (f > 0 && f == size)) ? R.string.ocr_toolbar_btn_unselect_all : R.string.select_all);
		}
	}

	/**
	 * Refuses at 250 or more existing shortcuts and shows DIALOG_TOO_MANY_SHORTCUTS; otherwise
	 * starts a background addition, passing the notebook guid for business or shared tags, and
	 * onShortcutsChanged turns the spinner off.
	 */
	public void addTagShortcut(TagsListAdapter.TagItem tagItem) {
		boolean z = tagItem.isBusiness | tagItem.isShared;
		Map<String, Boolean> d = getAccount().getSettingsProvider().getShortcuts();
		if (d.size() >= 250) {
			Tracker.trackEvent("internal_android_option", "TagsFragment", "tooManyShortcuts", 0);
			this.mActivity.showDialog(DIALOG_TOO_MANY_SHORTCUTS);
			return;
		}
		logger.debug("current shortcuts: " + d.size(), (Throwable) null);
		Tracker.trackEvent("internal_android_option", "TagsFragment", "addShortcut" + ItemType.TAG.getValue(), 0);
		setProgressWhenFocused(true);
		new ShortcutAdditionTask(this.mActivity.getApplicationContext(), getAccount(), ItemType.TAG, tagItem.tagGuid, z ? tagItem.notebookGuid : null, z, this).execute(new Void[0]);
	}

	/**
	 * Pushes a crumb for a tag found by guid in the current cursor and shows its level; an unknown
	 * guid reaches pushBreadcrumb as null and is only logged.
	 */
	protected void openTagByGuid(String str) {
		if (this.queryResult != null) {
			pushBreadcrumb(this.queryResult.getTagInfo(str));
			this.listAdapter.setFlatMode(false);
			this.listAdapter.notifyDataSetChanged();
			rebuildBreadcrumbs();
		}
	}

	/**
	 * Blocks only a picker with nothing chosen while tags exist, asking for at least one tag. A
	 * picker with no tags at all shows a no-tags toast but passes, and outside picker mode the
	 * check always passes.
	 */
	public boolean validateNrsSelection() {
		if (this.fromNrSettings && (this.selectedTags == null || this.selectedTags.size() == 0)) {
			if (this.initialTags != null && this.initialTags.size() != 0) {
				ToastUtils.show(getString(R.string.nrs_choose_at_lease_one, getString(R.string.tag)), 0);
				return false;
			}
			ToastUtils.show(getString(R.string.nrs_no_tag), 0);
		}
		return true;
	}

	/**
	 * Closing is held back when validateNrsSelection refuses, so the picker stays open.
	 */
	@Override
	public void handleClose() {
		if (validateNrsSelection()) {
			super.handleClose();
		}
	}

	public void refreshAdapter() {
		if (this.listAdapter != null) {
			this.listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs again after every invalidate, so the title keeps the current selection count.
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode actionMode2, Menu menu) {
		setupActionMenu(actionMode2, menu);
		return true;
	}

	/**
	 * The mode is stored before the emptiness check; returning false with no selection makes
	 * Android cancel the mode, which still calls onDestroyActionMode.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode actionMode2, Menu menu) {
		if (this.mActivity != null) {
			this.mActivity.setActionMode(actionMode2);
		}
		setRefreshEnabled(true);
		this.actionMode = actionMode2;
		if (this.selectedItems == null || this.selectedItems.isEmpty()) {
			return false;
		}
		actionMode2.getMenuInflater().inflate(R.menu.cm_tag_list, menu);
		setupActionMenu(actionMode2, menu);
		return true;
	}

	/**
	 * View notes opens the combined note list; on a portrait tablet the bar is then finished with
	 * ACTION_MSG_FINISH_ONLY so the selection is kept. Shortcut actions apply only with exactly
	 * one tag selected; other items with one tag go to onContextItemSelected, and everything else
	 * is consumed.
	 */
	@Override
	public boolean onActionItemClicked(ActionMode actionMode2, MenuItem menuItem) {
		if (this.selectedItems != null && !this.selectedItems.isEmpty()) {
			if (menuItem.getItemId() == R.id.view_notes) {
				openTagNoteList(this.selectedItems.values());
				if (this.actionMode != null && TabletUtils.isTablet()
						&& this.mActivity.getResources().getConfiguration().orientation == 1) {
					this.actionMode.setTag("ACTION_MSG_FINISH_ONLY");
					this.actionMode.finish();
				}
				return true;
			}
			if (this.selectedItems.size() == 1) {
				TagsListAdapter.TagItem tagItem = this.selectedItems.values().iterator().next();
				int itemId = menuItem.getItemId();
				if (itemId != R.id.create_shortcut) {
					if (itemId != R.id.remove_shortcut) {
						return super.onContextItemSelected(menuItem);
					}
					removeTagShortcut(tagItem);
					return true;
				}
				addTagShortcut(tagItem);
			}
		}
		return true;
	}

	/**
	 * The sort dialog's row index and sortOrder differ by one: rows 0, 1 and 2 mean orders 1, 2
	 * and 3. The checked row is sortOrder minus one for 2 and 3 and row 0 otherwise. Example:
	 * choosing row 2 calls setSortOrder(3); an unexpected row passes -1.
	 */
	@Override
	public Dialog onCreateDialog(int i2) {
		switch (i2) {
			case DIALOG_SORT_ORDER:
				int i3 = 0;
				switch (this.sortOrder) {
					case 2:
						i3 = 1;
						break;
					case 3:
						i3 = 2;
						break;
				}
				return new AlertDialog.Builder(this.mActivity).setTitle(R.string.sort_tags_by).setSingleChoiceItems(R.array.tags_sort_by, i3, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						int i2;
						switch (i) {
							case 0:
								i2 = 1;
								break;
							case 1:
								i2 = 2;
								break;
							case 2:
								i2 = 3;
								break;
							default:
								i2 = -1;
								break;
						}
						TagsListFragment.this.setSortOrder(i2);
						TagsListFragment.this.betterRemoveDialog(DIALOG_SORT_ORDER);
					}
				}).create();
			case DIALOG_TOO_MANY_SHORTCUTS:
				return new AlertDialog.Builder(this.mActivity).setTitle(R.string.shortcuts_too_many_title).setMessage(R.string.shortcuts_too_many_description).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						TagsListFragment.this.betterRemoveDialog(DIALOG_TOO_MANY_SHORTCUTS);
					}
				}).create();
			default:
				return super.onCreateDialog(i2);
		}
	}

	/**
	 * A new value is saved to TAG_SORT_BY_NEW, the adapter is set on the list again, the tablet
	 * search field is reset, and the data reloads from the top level; an equal value does nothing.
	 */
	public void setSortOrder(int i2) {
		if (i2 != this.sortOrder) {
			this.sortOrder = i2;
			AppPreferences.getAppPreferences(this.mActivity).edit().putInt("TAG_SORT_BY_NEW", this.sortOrder).apply();
			setProgressWhenFocused(true);
			this.listView.setAdapter(this.listAdapter);
			if (this.editTextContainer != null) {
				this.editTextContainer.reset();
			}
			loadData();
			goToTopLevel();
		}
	}

	@Override
	public int getDialogId() {
		return 225;
	}

	HorizontalScrollView getBreadcrumbScrollView() {
		return this.breadcrumbScrollView;
	}

	void setBreadcrumbsVisible(boolean z) {
		this.breadcrumbsFrame.setVisibility(z ? 0 : 8);
	}

	public int getTopViewId() {
		return isCustomBackHandled() ? R.id.top_view : 0;
	}

	/**
	 * Checked by async results and click handlers before they touch views; false while removing,
	 * after onDestroy, without a host activity or while it finishes.
	 */
	@Override
	@SuppressLint({"com.evernote.DangerousFragmentMethods"})
	public boolean isAttachedToActivity() {
		return !isRemoving() && !this.destroyed && getHostActivity() != null && !getHostActivity().isFinishing();
	}

	/**
	 * Colors the whole view-notes title green (33 is Spanned.SPAN_INCLUSIVE_INCLUSIVE), hides both
	 * shortcut items, and titles the bar with the selection size.
	 */
	private void setupActionMenu(ActionMode actionMode2, Menu menu) {
		MenuItem findItem = menu.findItem(R.id.view_notes);
		int color = this.mActivity.getResources().getColor(R.color.redesign_color_green);
		String charSequence = findItem.getTitle().toString();
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(color), 0, charSequence.length(), 33);
		findItem.setTitle(spannableStringBuilder);
		MenuItem findItem2 = menu.findItem(R.id.create_shortcut);
		MenuItem findItem3 = menu.findItem(R.id.remove_shortcut);
		findItem2.setVisible(false);
		findItem3.setVisible(false);
		actionMode2.setTitle(this.mActivity.getString(R.string.selected_n, new Object[]{Integer.valueOf(this.selectedItems.size())}));
	}

	/**
	 * Reads column index 2 of every cursor row, skipping empty values. A read failure stops the
	 * walk and returns the names gathered so far; no cursor or no rows gives an empty list.
	 */
	private List<String> collectTagNames() {
		ArrayList<String> arrayList = new ArrayList<>();
		if (this.queryResult != null) {
			Cursor cursor = this.queryResult.getCursor();
			if (!(cursor == null || !cursor.moveToFirst())) {
				boolean moveToNext;
				do {
					try {
						String string = cursor.getString(2);
						if (!TextUtils.isEmpty(string)) {
							arrayList.add(string);
						}
						moveToNext = cursor.moveToNext();
					} catch (Exception e) {
						logger.error("query tag cursor error:::" + e, (Throwable) null);
						return arrayList;
					}
				} while (moveToNext);
			}
		}
		return arrayList;
	}

	/**
	 * The business name goes into the hint only for a business account that has one.
	 */
	private String searchHint() {
		String z = getAccount().info().getBusinessName();
		if (!isCustomBackHandled() || z == null) {
			return this.mActivity.getString(R.string.find_tag);
		}
		return this.mActivity.getString(R.string.find_tag_business, new Object[]{z});
	}

	/**
	 * On TabletMainActivity the toolbar search item is hidden, since tablets use the inline field.
	 * A done action view, when the menu has one, gets a ViewClickDispatcher click listener.
	 */
	@Override
	public void onPrepareToolbarMenu(Menu menu) {
		if (this.mActivity instanceof TabletMainActivity) {
			MenuItem findItem = menu.findItem(R.id.search);
			if (findItem != null) {
				findItem.setVisible(false);
			}
		}
		MenuItem findItem2 = menu.findItem(R.id.action_done);
		if (findItem2 != null) {
			View actionView = findItem2.getActionView();
			if (actionView != null) {
				TextView textView = (TextView) actionView.findViewById(R.id.custom_menu_item_done);
				if (textView != null) {
					textView.setOnClickListener(new ViewClickDispatcher(this, 0));
				}
			}
		}
	}

	public boolean isSelectedStateEnabled() {
		return this.selectedStateEnabled;
	}

	/**
	 * Whether rows offer the shortcut toggle: not while picking tag names (the NRS settings list),
	 * and only for an active account, whose shortcuts ShortcutUtil can read and change.
	 */
	public boolean isShortcutEnabled() {
		Account2 account = getAccount();
		return !this.fromNrSettings && account != null && account.isActive();
	}

	/**
	 * On tablets the skittles slide out while the keyboard is up and back in when it hides; the
	 * event is never consumed.
	 */
	@Override
	public boolean onSoftKeyboardStateChanged(boolean z) {
		super.onSoftKeyboardStateChanged(z);
		if (TabletUtils.isTablet() && this.skittlesController != null) {
			if (z) {
				this.skittlesController.slideOut();
			} else {
				this.skittlesController.slideIn();
			}
		}
		return false;
	}

	/**
	 * Takes the host's skittles controller on every start. Business accounts get the business flag
	 * and this fragment's note-type listener; others get the flag cleared and the listener
	 * removed.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if ((this.mActivity instanceof SkittlesHost) && ((SkittlesHost) this.mActivity).getSkittlesController(this) != null) {
			this.skittlesController = ((SkittlesHost) this.mActivity).getSkittlesController(this);
			// As the note list and notebook screens do on taking the controller; no saved state here.
			this.skittlesController.restoreState(null);
			if (isCustomBackHandled()) {
				this.skittlesController.setBusiness(true);
				this.skittlesController.setItemClickListener(this.skittlesClickListener);
				return;
			}
			this.skittlesController.setBusiness(false);
			this.skittlesController.setItemClickListener(null);
		}
	}

	/**
	 * Every scroll recomputes the spinner offset, because getProgressEndOffset depends on the
	 * first visible row.
	 */
	@Override
	public void onScroll(AbsListView absListView, int i, int i2, int i3) {
		onRefreshFinished();
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
	}

	@Override
	public void onRefreshFinished() {
		SwipeRefreshLayout refreshLayout = this.swipeRefreshLayout;
		if (refreshLayout != null) {
			refreshLayout.setProgressViewEndTarget(true, getProgressEndOffset());
		}
	}

	/**
	 * Returns false when not multi-selecting, so back handling moves on. With an action bar open
	 * it only finishes it; onDestroyActionMode then calls back here with actionMode cleared, and
	 * that second call ends the mode, clears the selection and filter, and reloads.
	 */
	public boolean exitMultiSelect() {
		if (!this.multiSelectMode) {
			return false;
		}
		if (this.actionMode != null) {
			this.actionMode.finish();
		} else {
			this.multiSelectMode = false;
			this.selectedItems.clear();
			this.filterMode = false;
			loadData();
			refreshSearchVisibility();
		}
		return true;
	}

	public Map<String, TagsListAdapter.TagItem> getSelectedItems() {
		return this.selectedItems;
	}

	public boolean isCustomBackHandled() {
		return getAccount().isBusinessAccount();
	}

	public void onFocusChangedForSelection() {
	}

	/**
	 * The footer changes only on an actual mode change; setFilterModeForced can skip that check.
	 */
	protected void setFilterMode(boolean z) {
		if (this.filterMode != z) {
			this.filterMode = z;
			updateFooterSpace(z);
		}
	}

	/**
	 * A dirty flag restored from saved state causes one reload on resume and is then cleared.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Tracker.trackPageView("/tags");
		if (this.dirty) {
			this.dirty = false;
			refreshForAccountChange();
		}
	}

	/**
	 * Shows the no-matching-tags view only while filtering; the image follows the dark theme
	 * setting when the stub is first inflated here.
	 */
	protected void showFilterEmptyState() {
		if (this.filterMode) {
			if (this.emptyView == null) {
				this.emptyView = this.emptyStateViewStub.inflate();
				this.emptyImageView = (ImageView) this.emptyView.findViewById(R.id.empty_list_image_view);
				this.emptyTitleView = (TextView) this.emptyView.findViewById(R.id.empty_list_title);
				this.emptyTextView = (TextView) this.emptyView.findViewById(R.id.empty_list_text);
				this.emptyImageView.setImageDrawable(this.mActivity.getResources().getDrawable(AppPrefs.useDarkTheme.getValue().booleanValue() ? R.drawable.vd_empty_tags_image_dark : R.drawable.vd_empty_tags_image_light));
				this.emptyTitleView.setText(R.string.help_no_filter_tags_title);
				this.emptyTextView.setText(R.string.help_no_filter_tags_text);
			}
			this.emptyView.setVisibility(0);
		}
	}

	/**
	 * z2 forces the footer update even when the mode is unchanged, which the search close callback
	 * uses when filterMode was already false.
	 */
	protected void setFilterModeForced(boolean z, boolean z2) {
		if (this.filterMode != z || z2) {
			this.filterMode = z;
			updateFooterSpace(z);
		}
	}

	@Override
	public String getScreenName() {
		return "TagsFragment";
	}

	public boolean usesOwnToolbar() {
		return true;
	}

	@Override
	@Deprecated
	public boolean shouldToolbarCastShadow() {
		return true;
	}

	public boolean isMainScreen() {
		return true;
	}

}
