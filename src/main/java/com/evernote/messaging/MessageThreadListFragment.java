/*
 * Screen fragment that lists chat threads, optionally scoped to a note or notebook named in the
 * launching intent. onCreateView builds a ListView with a search header and a presence header over
 * a CompositeAdapter, then reloadThreads runs a ThreadLoader on a background thread; its
 * ThreadListUpdater fills the section adapters on the UI thread and calls back into
 * restoreListSelection and updateEmptyView. Sync broadcasts, account changes, resume and
 * search-text changes all trigger reloads. Selection is kept as a list position plus the selected
 * thread's id, flag and section, so the same thread can be found again after the rows change; taps
 * and context-menu actions open the message composer through startMessageComposer.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.adapter.CompositeAdapter;
import com.evernote.client.Account2;
import com.evernote.client.MessageSyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.notesoverview.RightDrawerMessageNotesOverviewActivity;
import com.evernote.messaging.notesoverview.SharedWithMeActivity;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.ToolbarSearchController;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.ui.widget.LabeledViewPresenceLayout;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.HomeShortcuts;
import com.evernote.util.CollectionUtil;
import com.evernote.util.TabletUtils;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;
import com.obnevio.login.LoginHelper;
import com.obnevio.profile.db.ProfileDbMaintenance;
import selection.SelectionState;
import com.obnevio.websocket.service.WebSocketService;
import contacts.ContactSource;
import debug.DebugLogger;
import app.ext.ContextExtKt;
import logging2.Logger2;
import messaging.AttachmentType;
import suggestions.PeopleSuggestionAdapter;
import app.sync.NoteLockManager;
import app.sync.SyncResult2;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MessageThreadListFragment extends EvernoteFragment
        implements ViewTreeObserver.OnGlobalLayoutListener, AbsListView.OnScrollListener, SelectionState.ActionListener {
    protected static final Logger2 LOG = Logger2.forTag("MessageThreadListFragment");
    protected View rootView;
    protected View emptyStateView;
    LabeledViewPresenceLayout presenceLayout;
    private ViewStub emptyStateStub;
    /**
     * ThreadLoader writes all three: threads holds the normal threads matching the search,
     * allThreads the suggested threads for the note or notebook, and blockedThreads the blocked
     * ones.
     */
    protected List<ThreadSummary> threads, allThreads, blockedThreads;
    /**
     * selectedPosition is a ListView position that counts header views, with -1 meaning none.
     * pendingPosition keeps the last requested position, so onFocusChanged can reapply it after
     * setSelectedPosition has reset selectedPosition to -1.
     */
    protected int selectedPosition = -1;
    private int pendingPosition = -1;
    /**
     * setSelectedPosition records which thread is selected, so restoreListSelection can find the
     * same thread after the list is rebuilt. selectedThreadFlag2 records whether that row sat in
     * the all-threads section.
     */
    private long selectedThreadId = -1;
    private boolean selectedThreadFlag = false;
    private boolean selectedThreadFlag2 = false;
    protected View searchButton;
    protected View emptyStateButton;
    protected View newThreadButton;
    ToolbarSearchController searchController;
    protected MessageThreadListAdapter allThreadsAdapter, suggestedAdapter, blockedAdapter;
    protected CompositeAdapter adapter;
    protected SuggestedPeopleAdapter suggestedPeopleAdapter;
    /**
     * onCreateView sets this true for a note or notebook context. It gates suggested threads in
     * ThreadLoader and the suggested sections in ThreadListUpdater.
     */
    protected boolean suggestedEnabled = false;
    private View emptyListView;
    protected ListView listView;
    protected ViewGroup fleCardContainer;
    /**
     * onCreateView fills these from the launching intent extras, and each composer intent forwards
     * them. contextType is -1 when the extra is absent.
     */
    protected int contextType;
    protected String noteGuid;
    protected String notebookGuid;
    private String threadTitle;
    private boolean isLinked;
    private boolean isBusiness;
    /**
     * The long-click listener sets these before the context menu opens. contextMenuItem decides
     * whether a menu is inflated; contextThreadId and contextThreadFlag feed the thread-info
     * action and the delete dialog.
     */
    protected Object contextMenuItem;
    protected long contextThreadId;
    protected boolean contextThreadFlag;
    /**
     * Holds the trimmed search text. The watcher compares new input against it, so a reload runs
     * only on a real change.
     */
    protected String searchText = "";
    /**
     * Mirrors the focus state passed to onFocusChanged. While it is false, setSelectedPosition
     * clears the selection instead of keeping it.
     */
    private boolean choiceMode;
    private int lastWidth;
    protected View.OnClickListener newChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.trackEvent("share_note", "new_chat", "", null);
            // A new chat needs a verified identity. Once verified, the selection is cleared and
            // the composer opens a new chat with no thread id and no preset recipient.
            LoginHelper.checkIdentityVerified(getHostActivity(), new LoginHelper.VerificationCallback() {
                @Override
                public void onVerified() {
                    setSelectedPosition(-1);
                    startMessageComposer(true, 0, false, null, false);
                }

                @Override
                public void onUnverified() {
                    LoginHelper.showWorkChatBindMobileDialog(getHostActivity()); // the work-chat text
                }
            });
        }
    };
    TextWatcher searchWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String newSearchText = editable.toString().trim();
            if (!newSearchText.equals(searchText)) {
                searchText = newSearchText;
                // The false argument means participants are not fetched again for a search; only
                // the thread lists are re-read.
                reloadThreads(false);
            }

        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
            openThreadAt(position);
        }
    };
    protected View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Presence avatars carry their AvatarEntry in the view tag, and that entry becomes the
            // only preset recipient of a new chat.
            if (v != null && v.getTag() instanceof AvatarEntry) {
                startMessageComposer(true, 0, false, (AvatarEntry) v.getTag(), false);
            }

        }
    };
    private final NoteLockManager.LockCallback threadUpdateListener = new NoteLockManager.LockCallback() {
        @Override
        public void onResult(final SyncResult2 result) {
            // The lock result can arrive after the fragment has left its activity. Attachment is
            // therefore checked before posting and again on the UI thread, where presenceLayout is
            // touched.
            if (!isAttachedToActivity()) {
                return;
            }

            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (isAttachedToActivity()) {
                        presenceLayout.setViewers(result.avatars, avatarClickListener);
                    }

                }
            });
        }
    };
    private ListView.OnItemLongClickListener itemLongClickListener = new ListView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows whose item is a ThreadSummary get a context menu. Any other row returns
            // false, so the long click is not consumed.
            Object contextItem = listView.getItemAtPosition(position);
            contextMenuItem = contextItem;
            if (contextItem instanceof ThreadSummary) {
                ThreadSummary thread = (ThreadSummary) contextItem;
                contextThreadId = thread.threadId;
                // A thread that is selected but not visible is treated as one to join.
                // openThreadAt passes the same expression as needsJoin, and the delete task
                // receives this value.
                contextThreadFlag = thread.selected && !thread.visible;
                listView.showContextMenu();
                return true;
            }
            return false;
        }
    };
    protected ActionMode actionMode;

    /**
     * Rebuilds a ListView position by walking allThreads, then threads. It starts after the header
     * views, adds one header row for each non-empty section, then adds one per thread passed over.
     * Example: 2 header views, 3 suggested threads, target is the second normal thread: 2 + 1 + 3
     * + 1 + 1 = 8. It returns -1 when the id is in neither list; blocked threads are not searched.
     */
    private int findThreadPosition(long threadId) {
        boolean found = false;
        int pos = listView.getHeaderViewsCount();
        if (!CollectionUtil.isCollectionEmpty(allThreads)) {
            pos++;  // Account for the section header
            for (ThreadSummary thread : allThreads) {
                if (thread.threadId == threadId) {
                    found = true;
                    break;
                }

                pos++;
            }

        }

        if (!found && !CollectionUtil.isCollectionEmpty(threads)) {
            pos++;  // Account for the section header
            for (ThreadSummary thread : threads) {
                if (thread.threadId == threadId) {
                    found = true;
                    break;
                }

                pos++;
            }

        }

        if (!found) {
            pos = -1;
        }

        return pos;
    }

    public static MessageThreadListFragment newInstance(Toolbar toolbar) {
        MessageThreadListFragment f = new MessageThreadListFragment();
        // The toolbar is stored on the instance before any lifecycle callback runs.
        f.toolbar = toolbar;
        return f;
    }

    /**
     * Converts a ListView position to a CompositeAdapter position by subtracting the header views,
     * then checks which section key owns that row.
     */
    private boolean isAllThreadsPosition(int pos) {
        int headerCount = listView.getHeaderViewsCount();
        Object sectionKey = adapter.getSectionKey(pos - headerCount);
        return "ALL_THREADS_ADAPTER".equals(sectionKey);
    }

    @Override
    public int getProgressEndOffset() {
        int offset = 0;
        // At the top of the list, the spinner ends at one and a half times the measured
        // search-header height, but never below the default. Example: a 100 px header gives 150
        // px. Once the list has scrolled, the default is used.
        if (listView != null && listView.getFirstVisiblePosition() == 0) {
            // move animation to bottom of header
            offset = ViewUtil2.measureHeight(searchHeaderView) * 3 / 2;
            if (offset < CustomSwipeRefreshLayout.DEFAULT_END_OFFSET) {
                offset = CustomSwipeRefreshLayout.DEFAULT_END_OFFSET;
            }
        } else {
            offset = CustomSwipeRefreshLayout.DEFAULT_END_OFFSET;
        }
        return offset;
    }

    private View searchHeaderView;
    View searchBar;

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        // Any intent counts as handled while the fragment is live, including actions it ignores.
        // Only the three actions registered in configureSyncIntentFilter reload the list, with
        // participants refreshed.
        if (intent != null && !mbIsExited) {
            final String action = intent.getAction();
            if ("com.obnevio.action.MESSAGE_SYNC_DONE".equals(action)
                    || "com.obnevio.action.MESSAGE_SEND_STARTED".equals(action)
                    || "com.obnevio.action.THREAD_STATE_UPDATED".equals(action)) {
                reloadThreads(true);
                onSyncFinished(intent.getStringExtra("message"));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the composer intent for every entry point. newChat skips to a new conversation,
     * threadId picks an existing one, needsJoin marks an outbound thread, and the launching
     * intent's note or notebook context is always attached. A given avatar becomes the single
     * preset recipient, and showSummary opens the summary tab. Tracking fires only for new chats,
     * labelled by context type.
     */
    protected void startMessageComposer(boolean newChat, long threadId, boolean needsJoin, AvatarEntry avatar, boolean showSummary) {
        RecipientItem[] autoRecipients = null;
        if (avatar != null) {
            autoRecipients = new RecipientItem[]{new RecipientItem(avatar)};
        }

        MessageComposerIntent.MessageComposerIntentBuilder intentBuilder = new MessageComposerIntent.MessageComposerIntentBuilder(this.mActivity);
        intentBuilder.setSkipThread(newChat);
        intentBuilder.setThreadId(threadId);
        intentBuilder.setOutboundThread(needsJoin);
        intentBuilder.setAttachmentType(this.contextType);
        intentBuilder.setAttachmentGuid(noteGuid);
        intentBuilder.setNotebookGuid(notebookGuid);
        intentBuilder.setLinked(this.isLinked);
        intentBuilder.setBusiness(this.isBusiness);
        intentBuilder.setAttachmentTitle(this.threadTitle);
        intentBuilder.setJumpToSummaryTab(showSummary);
        intentBuilder.setRecipients(autoRecipients);
        intentBuilder.setFragmentId(3825);
        Intent intent = intentBuilder.build();
        if (newChat) {
            if (contextType == AttachmentType.NOTE.getValue()) {
                Tracker.trackEvent("workChat", "new_chat", "share_note ", 0L);
            } else if (contextType == AttachmentType.NOTEBOOK.getValue()) {
                Tracker.trackEvent("workChat", "new_chat", "share_notebook ", 0L);
            } else {
                Tracker.trackEvent("workChat", "new_chat", "no_content ", 0L);
            }
        }

        intent.addFlags(65536);
        this.startIntent(intent);
    }

    protected void openThreadAt(int position) {
        Object item = listView.getItemAtPosition(position);
        // The position becomes the selection even when the row is not a thread. Only ThreadSummary
        // rows open the composer; for example, a row with selected true and visible false opens
        // with needsJoin true.
        setSelectedPosition(position);

        if (item instanceof ThreadSummary) {
            ThreadSummary thread = (ThreadSummary) item;
            startMessageComposer(false, thread.threadId, thread.selected && !thread.visible, null, false);

        }
    }

    public void openThreadById(long threadId) {
        // Translates the id into a list position, then opens that row as a tap would.
        int position = findThreadPosition(threadId);
        openThreadAt(position);
    }

    public void updateEmptyView() {
        // This covers only the search case: a search is active and found no normal and no blocked
        // threads. ThreadListUpdater handles the empty state when no search is running. On tablets
        // whose configuration orientation equals 2 the view stays hidden; onConfigurationChanged
        // re-runs this check on tablets.
        boolean showEmpty = !TextUtils.isEmpty(this.searchText) && (
                this.threads == null || this.threads.isEmpty()) &&
                (this.blockedThreads == null || this.blockedThreads.isEmpty());
        if (showEmpty && (!TabletUtils.isTablet() || this.mActivity.getResources().getConfiguration().orientation != 2)) {
            // The stub is inflated and its texts set on the first empty search only. Later calls
            // just toggle its visibility.
            if (this.emptyListView == null) {
                this.emptyListView = this.emptyStateStub.inflate();
                ((TextView) this.emptyListView.findViewById(R.id.empty_list_icon)).setText(R.string.puck_search);
                ((TextView) this.emptyListView.findViewById(R.id.empty_list_title)).setText(R.string.help_no_chat_title);
                ((TextView) this.emptyListView.findViewById(R.id.empty_list_text)).setText(R.string.help_no_chat_text);
            }

            this.emptyListView.setVisibility(0);
        } else if (this.emptyListView != null) {
            this.emptyListView.setVisibility(8);
        }
    }

    /**
     * Each call starts a separate thread, so loads triggered close together each post their own UI
     * update.
     */
    protected void reloadThreads(boolean refresh) {
        (new Thread(new ThreadLoader(this, refresh))).start();
    }

    /**
     * Works in two modes. Without choice mode, and outside the dual-pane tablet layout, it only
     * acts on a one-shot EXTRA_AUTO_SELECT_THREAD_ID from the pending intent. Otherwise it keeps
     * the selection on the same thread after a reload: first by id and flag, then the same or
     * previous position in the same section, then the first thread or a new chat. A true searching
     * argument skips those fallbacks.
     */
    protected void restoreListSelection(boolean searching) {
        boolean updateAdapterSelection = false;
        boolean selectFirstChat = false;
        int position = -1;
        boolean isTablet = TabletUtils.isTablet() && this.adapter != null && this.mActivity instanceof TabletMainActivity && ((TabletMainActivity) this.mActivity).isDualPane();
        if (!this.choiceMode && !isTablet) {
            if (this.pendingIntent.hasExtra("EXTRA_AUTO_SELECT_THREAD_ID")) {
                long autoSelectThreadId = this.pendingIntent.getExtras().getLong("EXTRA_AUTO_SELECT_THREAD_ID");
                LOG.debug("updateListSelection - EXTRA_AUTO_SELECT_THREAD_ID exists = " + autoSelectThreadId, (Throwable) null);
                int position2 = this.findThreadPosition(autoSelectThreadId);
                if (position2 == -1) {
                    LOG.warn("updateListSelection - unable to find position of thread in ListView", (Throwable) null);
                } else {
                    LOG.debug("updateListSelection - position in ListView of thread to be auto-selected = " + position2, (Throwable) null);
                    this.openThreadAt(position2);
                }

                // The extra is removed whether or not the thread was found, so the auto-select
                // fires at most once.
                this.pendingIntent.removeExtra("EXTRA_AUTO_SELECT_THREAD_ID");
            }
        } else {
            Object thread = null;
            if (this.selectedPosition >= 0 && this.selectedPosition < this.listView.getCount()) {
                thread = this.listView.getItemAtPosition(this.selectedPosition);
            }

            if (this.selectedPosition != -1) {
                updateAdapterSelection = true;
            }

            if (thread instanceof ThreadSummary) {
                ThreadSummary selected = (ThreadSummary) thread;
                // The row at selectedPosition still holds the remembered thread, so the selection
                // is left as it is.
                if (selected.selected == this.selectedThreadFlag && selected.threadId == this.selectedThreadId) {
                    updateAdapterSelection = false;
                }
            }

            if (isTablet) {
                updateAdapterSelection = true;
            }

            if (updateAdapterSelection) {
                int matchedPosition = -1;
                for (int i = 0; i < this.listView.getCount(); ++i) {
                    Object item = this.listView.getItemAtPosition(i);
                    if (item instanceof ThreadSummary) {
                        // Remembers the first thread row seen, as the last fallback target.
                        if (position == -1) {
                            position = i;
                        }

                        ThreadSummary threadSummary = (ThreadSummary) item;
                        if (threadSummary.visible == this.selectedThreadFlag && threadSummary.threadId == this.selectedThreadId) {
                            selectFirstChat = true;
                            matchedPosition = i;
                            break;
                        }
                    }
                }

                if (selectFirstChat) {
                    this.setSelectedPosition(matchedPosition);
                } else if (!searching) {
                    boolean selected = false;
                    // Tries the old position, then the row above it, in case the selected row was
                    // removed. A candidate counts only if it is in the same section as before.
                    // Example: selectedPosition 7 was in all threads; row 7 now belongs to another
                    // section but row 6 is in all threads, so row 6 opens.
                    int[] positions = new int[]{this.selectedPosition, this.selectedPosition - 1};

                    for (int positionx : positions) {
                        if (positionx >= 0 && positionx < this.listView.getCount()) {
                            Object item = this.listView.getItemAtPosition(positionx);
                            if (item instanceof ThreadSummary && this.selectedThreadFlag2 == this.isAllThreadsPosition(positionx)) {
                                this.openThreadAt(positionx);
                                selected = true;
                                break;
                            }
                        }
                    }

                    if (!selected) {
                        // No candidate matched. An empty normal list opens a new-chat composer;
                        // otherwise the first thread row found by the loop opens.
                        if (this.threads.isEmpty()) {
                            this.startMessageComposer(true, 0, false, null, false);
                        } else {
                            this.openThreadAt(position);
                        }
                    }
                }

            }
        }
    }

    /**
     * In choice mode, the list selects the row and the thread's id, visibility flag and section
     * are saved for restoreListSelection. Out of choice mode, choices are cleared, the choice mode
     * is switched on a later UI pass, and selectedPosition returns to -1 while pendingPosition
     * keeps the request. Both paths notify the adapter so getView redraws the highlight.
     */
    protected void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.pendingPosition = position;
        if (this.listView != null) {

            if (this.choiceMode) {
                this.listView.setChoiceMode(1);
                Object item = null;

                if (selectedPosition > 0 && selectedPosition < listView.getCount()) {
                    item = this.listView.getItemAtPosition(this.selectedPosition);
                }

                // When the position holds no thread, the previously saved id and flags stay
                // unchanged.
                if (item instanceof ThreadSummary) {
                    ThreadSummary thread = (ThreadSummary) item;
                    this.selectedThreadId = thread.threadId;
                    this.selectedThreadFlag = thread.visible;
                    this.selectedThreadFlag2 = this.isAllThreadsPosition(this.selectedPosition);
                    this.adapter.notifyDataSetChanged();
                }
            } else {
                this.listView.clearChoices();
                this.listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setChoiceMode(0);
                    }
                });
                this.adapter.notifyDataSetChanged();
                this.selectedPosition = -1;
            }
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 3751:
                int count = 1;
                if (allThreadsAdapter != null) {
                    long threadId = contextThreadId;
                    Map<Long, List<MessagingRecipient>> participantsMap = allThreadsAdapter.participants;
                    if (participantsMap != null) {
                        List<MessagingRecipient> participants = participantsMap.get(threadId);
                        if (participants != null) {
                            count = participants.size();
                        }
                    }
                }

                String message;
                if (count > 1) {
                    message = this.mActivity.getResources().getString(R.string.message_thread_delete_group_chat_message, new Object[]{Integer.toString(count)});
                } else {
                    message = this.mActivity.getResources().getString(R.string.message_thread_delete_chat_message);
                }

                return (new AlertDialog.Builder(this.mActivity)).setMessage(message).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is removed first. The delete task then runs asynchronously
                        // with the id and flag set by the most recent long click.
                        betterRemoveDialog(3751);
                        (new MessageUtil.DeleteThreadTask(mActivity, getAccount(), contextThreadId, contextThreadFlag)).execute(new Void[0]);
                    }

                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(3751);
                    }

                }).create();
            default:
                return null;
        }
    }

    @Override
    public void handleClose() {
        super.handleClose();
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back collapses an open search first. Otherwise false lets the host handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchController != null && searchController.collapseSearch()) {
            return true;
        }

        return false;
    }

    @Override
    protected void startManualSync() {
        // Manual sync and pull-to-refresh both start the message sync service for the current
        // account.
        MessageSyncService.startSync(getAccount());
    }

    @Override
    protected void startPullToRefreshSync() {
        MessageSyncService.startSync(getAccount());
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account2 newAccount) {
        // Reloads with participants for the new account and drops the remembered selection.
        this.reloadThreads(true);
        this.setSelectedPosition(-1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title follows the same DebugLogger flag that decides, in onCreateView, whether the
        // layout's own toolbar is shown.
        if (DebugLogger.isProfileMessageEnabled(getAccount())) {
            setToolbarTitle(this.mActivity.getString(R.string.profile_my_message));
        } else {
            this.setToolbarTitle(this.mActivity.getString(R.string.work_chat));
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets re-check, because updateEmptyView depends on orientation there.
        if (TabletUtils.isTablet()) {
            updateEmptyView();
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.thread_info:
                startMessageComposer(false, contextThreadId, false, null, true);
                return true;
            case R.id.delete_chat_thread:
                this.betterShowDialog(3751);
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Inflates a menu only for thread rows, matching the long-click listener that set
        // contextMenuItem.
        if (contextMenuItem instanceof ThreadSummary) {
            this.mActivity.showingContextMenu(this);
            this.mActivity.getMenuInflater().inflate(R.menu.message_thread_context, menu);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The pending intent falls back to the activity's intent. It supplies the context extras
        // here and, later, the auto-select thread id read by restoreListSelection.
        if (this.pendingIntent == null) {
            this.pendingIntent = this.mActivity.getIntent();
        }

        if (this.pendingIntent != null) {
            this.contextType = this.pendingIntent.getIntExtra("EXTRA_CONTEXT_TYPE", -1);
            this.noteGuid = this.pendingIntent.getStringExtra("EXTRA_NOTE_GUID");
            this.notebookGuid = this.pendingIntent.getStringExtra("EXTRA_NOTEBOOK_GUID");
            this.threadTitle = this.pendingIntent.getStringExtra("EXTRA_TITLE");
            this.isLinked = this.pendingIntent.getBooleanExtra("EXTRA_IS_LINKED", false);
            this.isBusiness = this.pendingIntent.getBooleanExtra("EXTRA_IS_BUSINESS", false);
        }

        this.rootView = inflater.inflate(R.layout.message_thread_list_layout, container, false);
        // With the profile-message flag off, the layout toolbar is shown and set up and the
        // ProfileDbMaintenance cleanup runs. With the flag on, the toolbar is hidden.
        if (!DebugLogger.isProfileMessageEnabled(getAccount())) {
            rootView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            setupToolbar((Toolbar) rootView.findViewById(R.id.toolbar));
            ProfileDbMaintenance.INSTANCE.cleanUpMessages();
        } else {
            rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
        setupSwipeRefresh((SwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh_container), this);
        this.listView = (ListView) this.rootView.findViewById(R.id.thread_list_list_view);
        this.listView.setOnScrollListener(this);
        this.emptyStateStub = (ViewStub) this.rootView.findViewById(R.id.msg_thread_list_empty_state_view_stub);
        boolean wasSearching = false;
        if (savedInstanceState != null) {
            wasSearching = savedInstanceState.getBoolean("MLSavedSearching", false);
            this.searchText = savedInstanceState.getString("MLSavedSearchString");
        }

        this.searchBar = inflater.inflate(R.layout.messaging_search_button_layout, null, false);
        ((TextView) this.searchBar.findViewById(R.id.search_hint)).setText(R.string.message_search_hint);
        this.searchButton = searchBar.findViewById(R.id.search_button);
        newThreadButton = searchBar.findViewById(R.id.new_thread_button);
        // This controller and searchBar belong to the list header. When the list is empty,
        // ThreadListUpdater may replace both with ones inside the empty-state view.
        searchController = new ToolbarSearchController(mActivity, this, mActivity.getString(R.string.message_search_hint), searchWatcher, searchBar, searchButton, listView);
        // Uses the same offsets as SearchSizeCallback: 25 dp at the top, 0 at the bottom.
        searchController.setOffsetProvider(new ToolbarSearchController.OffsetProvider() {
            @Override
            public int getTopOffset() {
                return DisplayUtils.dpToPx(25.0F);
            }

            @Override
            public int getBottomOffset() {
                return 0;
            }

        });
        searchController.setCloseCallback(new Runnable() {
            @Override
            public void run() {
                // After search closes, the list scrolls back to its first row once queued layout
                // work has run.
                if (listView != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(0);
                        }

                    });
                }
            }

        });
        // While the search action mode is open, the fragment records it and enables refresh;
        // ending the mode clears both. ActionModeCallback does the same for the empty-state
        // controller.
        searchController.setActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                mActivity.setActionMode(mode);
                MessageThreadListFragment.this.setRefreshEnabled(true);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
                mActivity.setActionMode(null);
                MessageThreadListFragment.this.setRefreshEnabled(false);
            }

        });
        searchButton.setOnClickListener(searchController);
        // A saved search is restored after the button has been laid out. The action mode reopens
        // with the saved text, and the search button's parent is hidden.
        if (wasSearching) {
            searchButton.post(new Runnable() {
                @Override
                public void run() {
                    searchController.startSearchActionMode(searchText);
                    ((View) searchButton.getParent()).setVisibility(View.GONE);
                }

            });
        }

        // Every layout of the search bar recomputes the spinner's end offset, because that offset
        // depends on the header's measured height.
        ViewUtil2.addOnGlobalLayoutListener(searchBar, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onRefreshFinished();
            }

        });
        searchHeaderView = searchBar;
        // The search bar becomes the first header view and the presence frame the second.
        // findThreadPosition, isAllThreadsPosition and the row highlight count both through
        // getHeaderViewsCount.
        listView.addHeaderView(searchHeaderView);

        suggestedEnabled = (contextType == AttachmentType.NOTE.getValue()
                || contextType == AttachmentType.NOTEBOOK.getValue());

        presenceLayout = new LabeledViewPresenceLayout(this.mActivity, getAccount());
        // The presence layout starts hidden. It is wrapped in a FrameLayout with list layout
        // params so it can serve as a list header.
        presenceLayout.setVisibility(View.GONE);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        FrameLayout frameLayout = new FrameLayout(this.mActivity);
        frameLayout.setLayoutParams(lp);
        frameLayout.addView(presenceLayout);
        listView.addHeaderView(frameLayout);

        // The highlight is decided here rather than in the section adapters. A row is selected
        // when its adapter position equals selectedPosition minus the header views; for example,
        // selectedPosition 5 with 2 headers highlights adapter row 3.
        this.adapter = new CompositeAdapter(this.mActivity) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View ret = super.getView(position, convertView, parent);
                View itemLayout = ret.findViewById(R.id.item_layout);

                if (itemLayout != null) {
                    itemLayout.setSelected(position == selectedPosition - listView.getHeaderViewsCount());
                }

                return ret;
            }

        };

        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setOnItemLongClickListener(this.itemLongClickListener);
        this.registerForContextMenu(this.listView);
        // Viewers are requested only for a note context. The result arrives through
        // threadUpdateListener, which fills presenceLayout.
        if (this.contextType == AttachmentType.NOTE.getValue()) {
            this.getAccount().getCacheManager().verifyLock(this.noteGuid, this.isLinked, this.isBusiness, this.threadUpdateListener);
        }

        this.newThreadButton.setOnClickListener(this.newChatClickListener);
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // The first load fetches participants. No row is selected until focus or an auto-select
        // sets one.
        this.reloadThreads(true);
        this.setSelectedPosition(-1);
        if (this.contextType == AttachmentType.NOTE.getValue()) {
            Tracker.trackPageView("/workChat_note");
        } else if (this.contextType == AttachmentType.NOTEBOOK.getValue()) {
            Tracker.trackPageView("/workChat_notebook");
        } else {
            Tracker.trackPageView("/workChat");
        }
        // Opening the list resets the socket service's unread count to zero.
        WebSocketService.setUnreadCount(0);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Finishing the mode runs onDestroyActionMode, which clears actionMode and turns refresh
        // off.
        if (actionMode != null) {
            actionMode.finish();
        }

        try {
            this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } catch (Exception e) {
            LOG.error("Couldn't remove global layout listener", e);
        }
        // The search header's layout listener is read back from a view tag and removed from the
        // header's own observer.
        Object globalLayoutListener = searchHeaderView.getTag(R.id.tag_view_tree_observer_on_global_layout_listener);
        ViewTreeObserver viewTreeObserver = searchHeaderView.getViewTreeObserver();

        viewTreeObserver.removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) globalLayoutListener);

    }

    @Override
    public void onGlobalLayout() {
        // Only tablets track width. lastWidth changes only when the root width differs from the
        // last value seen.
        if (!TabletUtils.isTablet() || listView == null || rootView == null) {
            return;
        }

        int width = rootView.getWidth();
        if (width == lastWidth) {
            return;
        }

        lastWidth = width;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.create_android_shortcut:
                Tracker.trackEvent("internal_android_option", "MessageThreadList", "createShortcut", 0L);
                intent = (new Intent("com.obnevio.action.VIEW_MESSAGE_HOME")).addFlags(335544320);
                HomeShortcuts.createShortcut(this.getAccount(), this.mActivity.getString(R.string.work_chat),
                        intent, R.drawable.ic_launcher_work_chat_shortcut);
                return true;
            case R.id.settings:
                intent = new Intent(this.mActivity, EvernotePreferenceActivity.class);
                this.startActivity(intent);
                return true;
            case R.id.shared_notes:
                // Tablets open the shared-notes overview in the right-drawer activity and phones
                // in SharedWithMeActivity. Both are started for a result with request code -1.
                Class<? extends Activity> c = TabletUtils.isTablet() ? RightDrawerMessageNotesOverviewActivity.class :
                        SharedWithMeActivity.class;
                IntentBuilder intentBuilder = new IntentBuilder(c);
                intentBuilder.addFlags(65536);
                intentBuilder.putSerializableExtra("FRAGMENT_ID", 4050);
                intent = intentBuilder.getIntent();
                this.startIntentForResult(intent, -1);
                return true;
            case R.id.sync:
                // The menu sync item starts the refresh animation and logs a tracking event.
                this.beginRefreshAnimation();
                Tracker.trackEvent("internal_android_click", "MessageThreadFragment", "sync", 0L);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbar();
        // Every resume reloads with participants. The read and view timestamps and the new-chat
        // notification dismissal run on a separate thread, off the UI thread.
        this.reloadThreads(true);
        (new Thread(new Runnable() {
            public void run() {
                long currentTimeMillis = getAccount().getMessageUtil().getCurrentTime();
                getAccount().getStatsTracker().messageReadTime.set(currentTimeMillis);
                getAccount().getStatsTracker().messageViewTime.set(currentTimeMillis);
                MessageManager.getInstance().dismissMessage(MessageThreadListFragment.this.getAccount(), MessageCard.NotificationType.NEW_CHAT_MESSAGE);
            }
        })).start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Search counts as active when the controller says so or, if there is no controller, when
        // search text remains.
        if (searchController != null && searchController.isSearchActive()
                || (searchController == null && !TextUtils.isEmpty(searchText))) {
            outState.putBoolean("MLSavedSearching", true);
            outState.putString("MLSavedSearchString", searchText);
        }
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scrolling can move the header off screen, so every scroll callback recomputes the
        // spinner end offset.
        onRefreshFinished();
    }

    @Override
    public void configureSyncIntentFilter(@NonNull IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE");
        intentFilter.addAction("com.obnevio.action.MESSAGE_SEND_STARTED");
        intentFilter.addAction("com.obnevio.action.THREAD_STATE_UPDATED");
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return TabletUtils.isTablet();
    }

    @Override
    public void onRefreshFinished() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setProgressViewEndTarget(true, getProgressEndOffset());
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        // Focus switches choice mode on or off and reapplies the last requested position. Example:
        // regaining focus after a tap on row 4 highlights row 4 again.
        this.choiceMode = hasFocus;
        this.setSelectedPosition(this.pendingPosition);
    }

    @Override
    public String getScreenName() {
        return "MessageThreadList";
    }

    @Override
    public int getOptionsMenuResId() {
        return R.menu.messages_home_activity;
    }

    @Override
    public int getDialogId() {
        return 3750;
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadListFragment";
    }

    /**
     * Puts a header row at position 0 and caps the suggestions at five. Example: 8 suggestions
     * give a count of 6 (header plus 5); no suggestions give 0, so the header disappears as well.
     */
    public static class SuggestedPeopleAdapter extends PeopleSuggestionAdapter {
        protected Activity activity;

        public SuggestedPeopleAdapter(Activity activity) {
            super(activity, ContactSource.RelatedPeople, new HashSet<>(), R.layout.message_recipient_item);
            this.activity = activity;
        }

        public int getCount() {
            int count = super.getCount();
            return count == 0 ? 0 : 1 + Math.min(count, 5);
        }

        public Object getItem(int position) {
            // Shifting by one skips the header, so positions 0 and 1 both map to the first
            // suggestion.
            return super.getItem(position == 0 ? 0 : position - 1);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                View header = this.activity.getLayoutInflater().inflate(R.layout.message_thread_list_header_item, parent, false);
                ((TextView) header.findViewById(R.id.title)).setText(R.string.suggested_people);
                header.setBackgroundResource(R.drawable.bg_header_snippet);
                return header;
            } else {
                View itemView = super.getView(position - 1, convertView, parent);
                itemView.setBackgroundResource(ContextExtKt.resolveThemeAttr(context, R.attr.bgPrimaryDrawable));
                return itemView;
            }
        }

        public boolean isEnabled(int position) {
            // The header row cannot be selected or clicked.
            return position != 0;
        }

    }

}
