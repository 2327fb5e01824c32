package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.LinkedNotebookCursorHelper;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteListCursor.ShareRole;
import com.evernote.ui.helper.Permissions;
import com.evernote.util.StringUtils2;
import com.obnevio.R;
import com.obnevio.peltelio.note.PelteLioFragment;
import analytics.AnalyticsDimension;
import broadcast.ContentClass;
import space.SpaceRole;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Shows a note's notebook name and tags and starts tag editing. Subclasses supply refreshUi and
 * applyTags, and must set notebookNameView, personalIcon and velviTraIcon before load runs.
 */
public abstract class AbstractNoteTagsView extends LinearLayout {

	protected EvernoteFragment fragment;

	protected Account2 account;

	protected TextView notebookNameView;

	protected ImageView velviTraIcon;

	protected ImageView personalIcon;

	protected String notebookName;

	public boolean shareEnabled;

	protected String velviTraId;

	/**
	 * Stays at no co-space role unless load gets both an intent and a cursor.
	 */
	protected int velviTraRole = SpaceRole.ROLE_NONE.getRole();

	/**
	 * Cursor over the note shown in this view.
	 */
	protected NoteListCursor noteCursor;

	protected boolean isLinkedNotebook;

	protected boolean isDirty;

	protected Permissions permissions;

	protected ContentClass contentClass;

	protected String workspaceName;

	protected boolean isPublicSharedNote;

	static {
		Logger2.forClass(AbstractNoteTagsView.class);
	}

	/**
	 * The activity where the view resides.
	 */
	protected Activity activity;

	protected String noteTitle;

	protected Set<ShareRole> recipientTypes = EnumSet.noneOf(ShareRole.class);

	/**
	 * Whether this is for editing an existing note.
	 */
	protected boolean isEditing = false;

	/**
	 * Whether the notebook has been changed in editing an existing note.
	 */
	protected boolean notebookChanged = false;

	protected int shareRole;

	/**
	 * The current list of tags.
	 */
	protected ArrayList<String> currentTags;

	/**
	 * The list of tags that will be saved. Corresponds to the tags associated with
	 * this note upon saving.
	 */
	protected ArrayList<String> tagList;

	/**
	 * The guid of the notebook to which this note belongs.
	 */
	protected String notebookGuid;

	/**
	 * The guid of this note.
	 */
	protected String noteGuid;

	/**
	 * Set to true when the tags have been changed.
	 */
	protected boolean tagsChanged = false;

	private boolean smartTagEnabled;


	public AbstractNoteTagsView(Activity activity, EvernoteFragment fragment, @NonNull Account2 account) {
		super(activity);
		this.activity = activity;
		this.fragment = fragment;
		this.account = account;
	}

	/**
	 * Initializes this view from the given cursor.
	 *
	 * @param cursor     - a NoteListCursor or one of its subclasses.
	 * @param addIntent  - the intent carrying the details of the note
	 * @param extras     - the result intent that receives the changes
	 */
	@CallSuper
	public void load(NoteListCursor cursor, Intent addIntent, Intent extras) {

		// Linked-notebook status comes first from the cursor type. The IS_LINKED_NB extra may
		// override it further down, but permissions are built before that override.
		noteCursor = cursor;
		isLinkedNotebook = cursor instanceof LinkedNotebookCursorHelper;

		if (addIntent != null) {
			// Stays false when there is no intent. Either the extra or a public note URL in the
			// intent data marks the note as public.
			isPublicSharedNote = addIntent.getBooleanExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", false) || PublicNoteUrl.isPublicNoteUrl(addIntent.getData());
		}

		contentClass = ContentClass.fromIntent(addIntent);

		// Use the permissions passed along with the intent, otherwise build them from the cursor.
		Bundle b;
		// If the extra is missing or is not a bundle, permissions are built from the cursor
		// instead.
		if (addIntent != null && addIntent.hasExtra("PERMISSIONS")
				&& (b = addIntent.getBundleExtra("PERMISSIONS")) != null) {
			permissions = Permissions.fromBundle(b);
		} else {
			// A missing or empty cursor gives all-denied permissions.
			if (this.noteCursor != null && this.noteCursor.getCount() > 0) {
				permissions = NotePermissionHelper.buildPermissions(this.noteCursor.getNoteRestrictions(0),
						isLinkedNotebook ? com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(this.noteCursor.getOffset(0)) : null, isLinkedNotebook);
			} else {
				permissions = NotePermissionHelper.buildAllDeniedPermissions();
			}
		}

		// Note details come from the intent first and fall back to row 0 of the cursor. Without
		// both an intent and a cursor, none of these fields is set.
		if (addIntent != null && noteCursor != null) {

			// Set various information about the note to be edited, including
			// its guid, title and notebook.
			if (addIntent.hasExtra("IS_LINKED_NB")) {
				isLinkedNotebook = addIntent.getBooleanExtra("IS_LINKED_NB", false);
			}

			// Holds true when the cursor has rows, so the row-0 fallbacks below run only when a
			// row exists.
			boolean isCursorEmpty = !noteCursor.isEmpty();

			String nbName = addIntent.getStringExtra("NOTEBOOK_NAME");
			if (nbName == null && isCursorEmpty) {
				nbName = noteCursor.getNotebookName(0);
			}
			// A notebookName that is already set is kept; only an empty one is filled.
			if (TextUtils.isEmpty(notebookName) && nbName != null) {
				notebookName = nbName;
			}

			workspaceName = addIntent.getStringExtra("WORKSPACE_NAME");

			noteGuid = addIntent.getStringExtra("NOTE_GUID");
			if (noteGuid == null && isCursorEmpty) {
				noteGuid = noteCursor.getGuid(0);
			}

			noteTitle = addIntent.getStringExtra("NOTE_TITLE");
			if (noteTitle == null && isCursorEmpty) {
				noteTitle = noteCursor.getTitle(0);
			}

			notebookGuid = addIntent.getStringExtra("NOTEBOOK_GUID");
			// For linked notebooks, the linked-notebook guid is used when NOTEBOOK_GUID is absent.
			if (notebookGuid == null && isLinkedNotebook) {
				notebookGuid = addIntent.getStringExtra("LINKED_NOTEBOOK_GUID");
			}
			if (notebookGuid == null && isCursorEmpty) {
				notebookGuid = noteCursor.getString(0, 15); // column 15 is notebook_guid (NoteColumns)
			}

			addIntent.getLongExtra("ExtraThreadId", -1L);

			isEditing = addIntent.getBooleanExtra("IS_EDITING", false);

			notebookChanged = addIntent.getBooleanExtra("NB_CHANGED", false);
			tagsChanged = addIntent.getBooleanExtra("TAGS_CHANGED", false);

			velviTraRole = addIntent.getIntExtra("EXTRA_SHOW_CO_SPACE_ONLY", SpaceRole.ROLE_NONE.getRole());
			velviTraId = addIntent.getStringExtra("EXTRA_CURRENT_CO_SPACE_ID");
			// The current co-space id wins. The plain co-space id is used only when it is null or
			// empty.
			if (StringUtils2.isEmpty(velviTraId)) {
				velviTraId = addIntent.getStringExtra("EXTRA_CO_SPACE_ID");
			}
		}

		// TAGS takes precedence over TAG_NAME_LIST. With no intent, tags stays null and setTags
		// falls back to the cursor or the previous list.
		ArrayList<String> tags = null;
		if (addIntent != null) {
			if (addIntent.hasExtra("TAGS")) {
				tags = addIntent.getStringArrayListExtra("TAGS");
			} else {
				tags = addIntent.getStringArrayListExtra("TAG_NAME_LIST");
			}
		}

		// False keeps the previous tagList when no tags are found elsewhere.
		setTags(tags, false);

		updateVelviTraViews();

		// Changes flagged in the incoming intent are written into extras again, so the result
		// still reports them.
		if (tagsChanged) {
			saveTags(tagList, extras);
		}
		if (notebookChanged) {
			putResultExtras(extras);
		}
		onLoaded();
	}

	void onLoaded() {
		//do nothing
	}

	/**
	 * Sets the tags for this note.
	 * <p/>
	 * If the user is currently making changes to the tags (i.e. {@link #isEditing} is true),
	 * then the given list is treated as the source of truth. Otherwise, the tags stored in
	 * the {@link #noteCursor}, if it exists, are used instead.
	 * <p/>
	 * This method will also ensure that {@link #tagList} has a non-null value.
	 *
	 * @param tags   the list of tags to set.
	 * @param always if true, the previous {@link #tagList} is not reused when no tags are found
	 */
	void setTags(ArrayList<String> tags, boolean always) {
		if (isEditing && tags != null) {
			currentTags = tags;
		} else {
			// Otherwise, get the tags from the note cursor.
			if (noteCursor != null && noteCursor.getCount() > 0) {
				currentTags = noteCursor.getTags(0);
			}
		}

		// When not editing and the cursor is empty, currentTags keeps its value from an earlier
		// call. The fallback runs only when it is null.
		if (currentTags == null) {
			if (tagList != null && !always) {
				currentTags = new ArrayList<>(tagList);
			} else {
				currentTags = new ArrayList<>();
			}
		}

		// tagList is a separate copy, so edits to it leave currentTags, the old set passed by
		// saveTags, unchanged.
		tagList = new ArrayList<>(currentTags);
		refreshUi();
	}

	protected abstract void refreshUi();

	/**
	 * True only when the note is shared with individual recipients and not through its notebook.
	 */
	public boolean isSingleRecipientShare() {
		return recipientTypes.contains(ShareRole.SINGLE_SHARE_RECIPIENT) && !recipientTypes.contains(ShareRole.NOTEBOOK_SHARE_RECIPIENT);
	}

	protected final View.OnClickListener tagEditClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (fragment instanceof PelteLioFragment) {
				Tracker.trackEvent("peltelio", "note_editor_action", "click_tag", Collections.singletonMap(AnalyticsDimension.NOTE_ID, noteGuid));
			} else {
				Tracker.trackEvent("note", "note_action", "add_tag", 0L);
			}

			// TagEditActivity gets the note guid and the tags to be saved, plus the notebook guid
			// for linked notebooks. The result comes back with request code 1.
			Intent intent = new Intent();
			intent.putExtra("GUID", noteGuid);
			intent.putExtra("TAG_LIST", tagList);

			if (isLinkedNotebook) {
				intent.putExtra("LINKED_NOTEBOOK_GUID", notebookGuid);
			}

			intent.putExtra("HAS_SMART_TAG_FEATURE", smartTagEnabled);

			intent.setClass(activity, TagEditActivity.class);

			// Starting through the fragment sends the result to the fragment; the activity is the
			// fallback.
			if (fragment != null) {
				fragment.startActivityForResult(intent, 1);
			} else {
				activity.startActivityForResult(intent, 1);
			}
		}
	};

	/**
	 * Sets the list of tags for this note.
	 *
	 * @param tags the list of tags, assumed to be in proper format.
	 */
	public boolean updateTags(ArrayList<String> tags, Intent extras) {
		// Check if the tags have actually changed.
		tagsChanged = (tagList == null)
				? tags != null
				: (tags == null || !tagList.containsAll(tags) || !tags.containsAll(tagList));

		// The comparison above ignores order and duplicates, so [a, b] and [b, a, a] count as
		// unchanged. A null list counts as changed unless tagList is also null.
		if (tagsChanged) {
			saveTags(tags, extras);
		}

		return tagsChanged;
	}

	/**
	 * Reports the notebook choice back to the caller as RESULT_OK.
	 */
	protected void putResultExtras(Intent intent) {
		intent.putExtra("NB_CHANGED", notebookChanged);
		intent.putExtra("EXTRA_NB_GUID", notebookGuid);
		intent.putExtra("EXTRA_IS_LINKED_NB", isLinkedNotebook);
		intent.putExtra("EXTRA_NB_TITLE", notebookName);
		activity.setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * While editing, the change only goes back through the activity result. Otherwise the note's
	 * tags are written at once, passing currentTags and tagList.
	 */
	protected void saveTags(ArrayList<String> newTags, Intent extras) {
		applyTags(newTags);

		if (isEditing) {
			if (extras != null) {
				extras.putExtra("TAGS_CHANGED", true);
				extras.putStringArrayListExtra("TAGS", tagList);
			}
			// RESULT_OK is set even when extras is null.
			activity.setResult(Activity.RESULT_OK, extras);
		} else {
			// Save the changes made if we're not editing an existing note.
			account.getDataProvider().sendUpdateTagsIntent(activity, noteGuid, currentTags, tagList, isLinkedNotebook ? notebookGuid : null);
		}
	}

	abstract void applyTags(ArrayList<String> newTags);

	/**
	 * With a notebook name, exactly one of the personal and co-space icons is shown, chosen by
	 * whether velviTraId is empty.
	 */
	protected void updateVelviTraViews() {
		if (!StringUtils2.isEmpty(notebookName)) {
			notebookNameView.setText(notebookName);
			notebookNameView.setVisibility(View.VISIBLE);

			personalIcon.setVisibility(TextUtils.isEmpty(velviTraId) ? View.VISIBLE : View.GONE);
			velviTraIcon.setVisibility(TextUtils.isEmpty(velviTraId) ? View.GONE : View.VISIBLE);
			velviTraIcon.setImageResource(R.drawable.ic_velvitra);
		} else {
			notebookNameView.setVisibility(View.GONE);
		}
	}

	public void setIsEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	public void setSmartTagEnable(boolean enable) {
		smartTagEnabled = enable;
	}
}
