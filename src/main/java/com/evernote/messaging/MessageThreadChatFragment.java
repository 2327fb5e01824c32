/*
 * Runs one chat page. It offers a composer for starting a new conversation with chosen recipients,
 * and a message list for a synced or still-outbound thread, with an optional note or notebook
 * attachment. The conversation is tracked by two ids, a synced thread id and a local outbound
 * thread id: -1 means none, and -2 means unset or keep the current value. Refresh requests go
 * through queueRefresh into a shared bundle queue, which a throttled processor drains into
 * refreshMessagesInternal; that method loads data, then blocks on a semaphore until a runnable
 * posted to the UI handler has applied it. A send passes through sendMessageText (validation plus
 * the business-sharing and privilege prompts), optionally FindThreadForRecipientsTaskImpl, then
 * sendMessage and SendMessageTask, whose outcome returns through messageSendComplete or
 * messageSendFailed. Drafts are kept per id in two shared-preference files and are saved or
 * restored on stop, start, argument changes and sends.
 */
package com.evernote.messaging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import com.google.android.material.snackbar.Snackbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.component.ComponentResolver;
import app.config2.ConfigManager;
import app.enums.ContactsSource;
import logging2.Logger2;
import messaging.AttachmentType;
import messagestore.Message2;
import messagestore.MessageAttachment;
import messagestore.MessageThreadInfo;
import messagestore.MessageThreadRequest;
import presence.NotePresence;
import presence.ViewerUpdate;
import profiles.MembershipCallback;
import providers.ProviderType;
import providers.UserProfileProvider;
import app.image.Contact2;
import app.image.ContactType;
import app.image.NotebookPermissionType;
import app.image.NotebookRestrictions;
import app.image.SharePrivilege;

import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.adapter.CompositeAdapter;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.EvernoteService;
import com.evernote.client.MessageSyncService;
import com.evernote.client.PendingMessage;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.ThrottledTaskQueue;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.CardViewCreator;
import com.evernote.messages.FLEPromotionDialogActivity;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.SmallMessageCard;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NewProfileActivity;
import com.evernote.ui.ProfileActivity;
import com.evernote.ui.UserSetupActivity;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.LinkedNotebookCursorHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.notebook.SharePermissionDialog;
import com.evernote.ui.password.SetPasswordDialogFragment;
import com.evernote.ui.widget.LabeledViewPresenceLayout;
import com.evernote.util.AccountUtils;
import com.evernote.util.HomeShortcuts;
import com.evernote.util.DialogFactory;
import com.evernote.util.EditTextUtil;
import com.evernote.util.FeatureGate;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.StatusBarUtils;
import com.evernote.util.TimeUtils;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.util.UserInfoManager;
import com.obnevio.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;
import com.evernote.ui.helper.NoteHelper;
import u7.ContactProviderType;

/**
 * The fragment acts as its own listener: SendMessageTask reports back through messageSendComplete
 * and messageSendFailed, the recipient field calls the RecipientChangeListener methods, and dialog
 * fragments answer through onDialogResult.
 */
public class MessageThreadChatFragment extends EvernotePageFragment implements ExportClickListener,
        RecipientField.RecipientChangeListener, EvernoteDialogFragment.DialogResultListener {

    /**
     * Request codes for the add- and remove-participant screens; onActivityResult has no case for
     * them, so their results reach its default branch, which defers to the superclass.
     */
    private static final int REQUEST_ADD_PEOPLE = 1;
    private static final int REQUEST_REMOVE_PEOPLE = 2;

    /**
     * Dialog ids passed to betterShowDialog and switched on in buildDialog, so each must be
     * distinct within this fragment; the public ones are also shown through the host activity, as
     * the block_contact and delete_chat_thread items do.
     */
    public static final int DIALOG_CHAT_OPTIONS = 3832;
    public static final int DIALOG_SHARE_OUTSIDE_BUSINESS = 3827;
    public static final int DIALOG_NO_VALID_RECIPIENTS = 3828;
    public static final int DIALOG_TOO_MANY_RECIPIENTS = 3836;
    public static final int DIALOG_TRYING_TO_CHAT_WITH_SELF = 3837;
    public static final int DIALOG_FAILURE_RESPONSE = 3829;
    public static final int DIALOG_UNBLOCK_FAILED_CONTACT = 3833;
    public static final int DIALOG_DELETE_CHAT = 3830;
    private static final int DIALOG_ATTACH_PERMISSIONS = 3826;
    private static final int DIALOG_PRIVILEGE_WARNING = 3834;
    public static final int DIALOG_CHANGE_TOPIC = 3838;
    public static final int DIALOG_CREATE_ANDROID_SHORTCUT = 3835;
    private static final int DIALOG_PROGRESS = 3839;
    public static final int DIALOG_PENDING_MESSAGES_BLOCK_CHAT_OPTIONS = 3841;

    /**
     * One hour in milliseconds; maybeShowPromotions waits longer than this after the stored
     * registration time before showing an invited user the add-name card.
     */
    public static final long RECENT_WINDOW_MS = TimeUtils.hoursToMillis(1);

    /**
     * Period of 60000 ms, one minute, at which refreshRunnable redraws the visible rows while the
     * fragment is resumed; it is static, so every instance shares it.
     */
    protected static int refreshIntervalMs = 60000;

    protected static final Logger2 LOG = Logger2.forTag("MessageThreadChatFragment");

    protected RecipientField recipientField;
    protected View rootView;
    protected ListView suggestionsList;
    protected ListView messageListView;
    protected LabeledViewPresenceLayout viewersLayout;
    protected ViewGroup startChatLayout;
    private FrameLayout cardViewHolder;
    protected FrameLayout fleCardLayout;
    /**
     * Cached background lookup of whether the current thread was shared with the user. setThreadId
     * builds it only while the snackbar has never been shown, and refreshMessagesInternal reads it
     * with blockingGet.
     */
    private io.reactivex.Single<Boolean> sharedWithMeFlag;
    private View bottomBar;
    private EditText composeText;
    private Button sendButton;
    protected ViewGroup attachmentLayout;
    protected TextView attachmentIconView;
    protected TextView attachmentTitleView;
    protected TextView attachmentPermissionsView;
    protected LinearLayout permissionsLayout;
    protected LinearLayout permissionsExplanationLayout;
    protected TextView permissionsExplanationText;
    protected View permissionsExplanationLine;
    /**
     * Receives focus whenever setComposerVisibility shows the composer.
     */
    private View focusStealer;
    /**
     * Built by checkAttachmentPermissions and shown by DIALOG_PRIVILEGE_WARNING; a later check
     * that finds no recipient lacking access leaves the previous text in place.
     */
    protected String privilegeWarning;

    /**
     * Read from the launch arguments together with the attachment; the linked and business flags
     * are passed to the presence tracker when note viewers are watched.
     */
    protected String notebookGuid;
    boolean isLinkedNotebook;
    boolean isBusinessNotebook;

    /**
     * Created in onCreateView on the thread that runs it; background work posts every view change
     * through this handler.
     */
    protected Handler handler;

    /**
     * Conversation state written by the refresh processor and background tasks and read on the UI
     * thread, hence volatile. The ids start at -2 (unset), and -1 means no such thread.
     */
    protected volatile String threadName;
    protected volatile long threadIdValue = -2L;
    protected volatile long outboundThreadIdValue = -2L;
    protected volatile long failedOutboundThreadId = -2L;
    /**
     * Failure state of the outbound thread, set during refresh; any value other than NONE hides
     * the bottom bar and opens DIALOG_FAILURE_RESPONSE while the composer is hidden.
     */
    protected ContactsSource threadFailType = ContactsSource.NONE;
    /**
     * User info for the current participants; its infoMap is handed to the message adapter on
     * every create or update.
     */
    protected volatile IdentityUtil.UserInfoCache threadUserInfo;
    protected List<ThreadSummary> outboundSuggestions;

    protected List<ThreadSummary> threadSuggestions;
    protected CompositeAdapter suggestionsAdapter;

    /**
     * Read only by updateEmptyState, where null or empty counts toward showing the empty-chat
     * card.
     */
    protected MessageThreadListAdapter threadListFragmentItems;
    protected MessageThreadListAdapter threadListAdapter;

    private MessageThreadFragment.MessageThreadFragmentInterface threadFragmentCallbacks;

    private boolean resumeRefresh;
    /**
     * Current recipients. refreshMessagesInternal may swap in a whole new list, while the
     * recipient callbacks add and remove entries in place.
     */
    protected volatile ArrayList<MessagingRecipient> participants = new ArrayList<>();
    /**
     * Handed to the message store and the adapter; it is reused across refreshes of the same
     * thread and replaced with a new set when the thread changes.
     */
    protected volatile Set<MessagingRecipient> participantSet = new HashSet<>();
    /**
     * Locally queued outbound messages for this thread; hasNonReshareMessages scans it to decide
     * whether participant changes are allowed.
     */
    protected ArrayList<PendingMessage> threadMessages = new ArrayList<>();
    /**
     * Attachments found in the thread, cleared and refilled on each refresh; sendMessageText uses
     * it to tell whether the current attachment was already posted.
     */
    private HashSet<MessageAttachment> threadAttachments = new HashSet<>();
    protected volatile MessageThreadAdapter messagesAdapter;

    /**
     * Blocks a second send until SendMessageTask reports completion, failure or cancellation.
     */
    protected boolean sendingInProgress;

    /**
     * Linked-notebook guid from the launch arguments; when attachmentGuid resolves to null,
     * fetchLinkedNotebookGuid uses it to find the real notebook guid.
     */
    private String attachmentLinkedNotebookGuid;
    protected AttachmentType attachmentType;
    protected volatile String attachmentGuid;
    protected String attachmentTitle;
    /**
     * Set when the user closes the attachment bar or a message is sent; checkAttachmentPermissions
     * then only hides the attachment views.
     */
    protected boolean attachmentDismissed;
    /**
     * Privileges chosen in DIALOG_ATTACH_PERMISSIONS for notebook and note attachments. Both
     * default to full access and both are saved across recreation.
     */
    protected NotebookPermissionType notebookPermission = NotebookPermissionType.FULL_ACCESS;
    protected SharePrivilege notePermission = SharePrivilege.FULL_ACCESS;

    protected boolean openNotesFullscreen;

    /**
     * Request reused across sends: the first send fixes either the recipient list or the thread
     * id, as sendMessage shows.
     */
    protected MessageThreadRequest outgoingThread;
    protected SmallMessageCard fullNameCard;
    protected View fullNameView;
    /**
     * Prefill for the change-topic dialog; cancelling that dialog resets it to null.
     */
    protected String topicText;

    /**
     * Passed as the first argument of the ThrottledTaskQueue built in onCreate.
     */
    private int maxRecentMessages = 200;

    /**
     * Merges queued refresh bundles. It is null before onCreate and after onDestroy; in that state
     * queueRefresh only leaves its bundle waiting in pendingBundles.
     */
    private ThrottledTaskQueue<Queue<Bundle>> bundleQueueProcessor;
    /**
     * Recipients from the arguments or saved state. handleArguments adds them to the recipient
     * field and then clears them.
     */
    private Parcelable[] pendingRecipients;
    /**
     * Shared by queueRefresh and the processor; both synchronize on this queue's own monitor while
     * touching it.
     */
    private final Queue<Bundle> pendingBundles = new LinkedList<>();
    private PluralFormatter pluralsFormatter;

    /**
     * Send permission and message-existence flags from the last refresh. They are kept so the next
     * refresh can tell whether canRenameThreads flipped and the toolbar must be redrawn.
     */
    private volatile boolean canSend = false;
    private volatile boolean hasExistingMessages = false;

    /**
     * Set after pending messages were sent; the next broadcast-triggered refresh is delayed
     */
    private boolean pendingRefresh;

    /**
     * Byte length of the message wrapper markup
     */
    private int messageWrapperBytes;

    /**
     * First time to check privileges
     */
    protected boolean firstTimePrivilegeCheck = true;

    /**
     * Indicates the type of text to show as a ghost text when focusing in the compose message text.
     * 0 - default text (no ghost text)
     * 1 - we received an attachment and suggest a reply
     * 2 - we are sending a note attachment
     * 3 - we are sending a notebook attachment
     */
    private int ghostTextMode;

    /**
     * Attached to the permissions row only when checkAttachmentPermissions decides the privilege
     * selector may be shown; it ignores clicks once the fragment is gone.
     */
    protected View.OnClickListener attachmentPermissionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isDestroyedOrDetached()) {
                return;
            }

            betterShowDialog(DIALOG_ATTACH_PERMISSIONS);
        }
    };

    protected AtomicReference<Intent> attachmentIntent = new AtomicReference<>();
    /**
     * When the permissions item is chosen and an intent is stored, the intent is started with the
     * account added; the click is always reported as not consumed.
     */
    protected PopupMenu.OnMenuItemClickListener popupMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.view_attachment_permissions && attachmentIntent.get() != null) {
                AccountUtils.accountManager().addAccountToIntent(attachmentIntent.get(), getAccount());
                hostActivity.startActivity(attachmentIntent.get());
            }
            return false;
        }
    };

    /**
     * Adds the viewer whose avatar was tapped as a recipient; a view without an AvatarEntry tag is
     * ignored.
     */
    protected final View.OnClickListener recipientClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view != null && view.getTag() instanceof AvatarEntry) {
                recipientField.addRecipient(new RecipientItem((AvatarEntry) view.getTag()));
            }
        }
    };

    /**
     * Viewer updates can arrive on any thread, so each one is moved to the UI thread; the check
     * inside the runnable drops the update if the fragment went away in between.
     */
    private final NotePresence.ViewersListener viewersListener = new NotePresence.ViewersListener() {
        @Override
        public void onViewersChanged(ViewerUpdate update) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyedOrDetached()) {
                        viewersLayout.setViewers(update.viewers, recipientClickListener);
                    }
                }
            });
        }
    };

    /**
     * Redraws the visible rows without reloading any data, then schedules itself again, so it
     * repeats every refreshIntervalMs until onPause removes it.
     */
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            ListView listView = messageListView;
            if (listView != null) {
                listView.invalidateViews();
            }
            handler.postDelayed(MessageThreadChatFragment.this.refreshRunnable, refreshIntervalMs);
        }
    };

    /**
     * Expresses a note privilege in notebook terms for the permission UI: read maps to
     * read-plus-activity, modify to modify-plus-activity and full to full access; any other value
     * gives null.
     */
    private NotebookPermissionType toNotebookPermission(SharePrivilege sharePrivilege) {
        switch (sharePrivilege) {
            case READ_NOTE:
                return NotebookPermissionType.READ_NOTEBOOK_PLUS_ACTIVITY;
            case MODIFY_NOTE:
                return NotebookPermissionType.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
            case FULL_ACCESS:
                return NotebookPermissionType.FULL_ACCESS;
            default:
                return null;
        }
    }

    /**
     * Fetch a notebook guid for a linked notebook attachment
     */
    private String fetchLinkedNotebookGuid() {
        // Looks up remote_notebooks by the linked-notebook guid and returns the first row's
        // notebook_guid. No row, or any exception (which is logged), gives null, so the attachment
        // stays without a guid.
        String result = null;
        try {
            final SQLiteDatabase db = getAccount().getDatabaseHelper().getWritableDatabase();
            Cursor cursor = db.query("remote_notebooks", new String[]{"notebook_guid"}, "guid=?", new String[]{attachmentLinkedNotebookGuid}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(0);
                        LOG.debug("found notebook guid for linked notebook: " + result, null);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LOG.error("Error getting linked notebook guid", e);
        }

        return result;
    }

    /**
     * Returns the text to send. In a ghost-text mode an empty field sends the hint itself, so the
     * suggested text can go out untouched. The tracker label records whether the ghost text was
     * edited or accepted, and mode 1 counts as a reply. Example: mode 2 with an empty field sends
     * the hint and logs send_attachment_accept_text.
     */
    private String currentDraftText() {
        final Editable editable = composeText.getText();
        final int textLength = editable.length();
        String message;
        String logTag;
        if (ghostTextMode != 0) {
            if (textLength != 0) {
                message = editable.toString();
                if (ghostTextMode == 1) {
                    logTag = "reply_attachment_edit_text";
                } else {
                    logTag = "send_attachment_edit_text";
                }
            } else {
                message = composeText.getHint().toString();
                if (ghostTextMode == 1) {
                    logTag = "reply_attachment_accept_text";
                } else {
                    logTag = "send_attachment_accept_text";
                }
            }
        } else {
            message = editable.toString();
            logTag = null;
        }

        if (logTag != null) {
            Tracker.trackEvent("workChat", "ghost_text", logTag, 0L);
        }

        return message;
    }

    /**
     * Reads fail_type for the outbound thread and maps it through ContactsSource.lookup; when
     * there is no row the result stays NONE. The cursor is closed in finally even when the query
     * throws.
     */
    private ContactsSource fetchThreadFailType(long mOutboundThreadId) {
        Cursor cursor = null;
        ContactsSource failType = ContactsSource.NONE;
        try {
            cursor = getAccount().getProviderClient().query(ProviderContract.OutboundThreads.CONTENT_URI,
                    new String[]{"fail_type"},
                    "id=?",
                    new String[]{Long.toString(mOutboundThreadId)},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                failType = ContactsSource.lookup.get(cursor.getInt(0));
                if (failType != ContactsSource.NONE) {
                    LOG.info("Thread is in a failed state: " + failType.name(), null);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return failType;
    }

    /**
     * True as soon as one queued outbound message is not a reshare. While this holds, the
     * add-people and remove-people items show DIALOG_PENDING_MESSAGES_BLOCK_CHAT_OPTIONS instead
     * of opening their screens.
     */
    private boolean hasNonReshareMessages() {
        boolean hasNonReshare = false;
        for (PendingMessage message : threadMessages) {
            if (!message.isReshareMessage()) {
                hasNonReshare = true;
                break;
            }
        }
        return hasNonReshare;
    }

    /**
     * Renaming and adding or removing people need a synced thread (id above -1) that can be sent
     * to and already has messages, on an account that passes the RENAME_THREADS gate. The flags
     * are parameters so a refresh can compare the old and new answers.
     */
    private boolean canRenameThreads(boolean canSend, boolean hasExistingMessages) {
        return threadIdValue > -1L && canSend && hasExistingMessages
                && AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.RENAME_THREADS, getAccount());
    }

    /**
     * Records whether the user went on with, or cancelled, sharing outside the business; a null
     * type records nothing.
     */
    public static void logShareOutsideBusiness(AttachmentType type, boolean shared) {
        if (type == null) {
            return;
        }
        Tracker.trackEvent("workChat",
                type == AttachmentType.NOTE ? "share_note_outside_business" : "share_notebook_outside_business",
                shared ? "share_outside" : "cancel", null);
    }

    /**
     * Prefers the draft stored under the thread id and falls back to the outbound-thread draft
     * only when that one is missing or empty. A found draft replaces the compose text; when
     * neither exists the field is left as it is.
     */
    private void restoreDraft() {
        String draftMessage = null;
        if (threadIdValue != -1) {
            final SharedPreferences prefs = Evernote.getAppContext().getSharedPreferences("message_drafts.pref", Context.MODE_PRIVATE);
            draftMessage = prefs.getString(Long.toString(threadIdValue), null);
        }

        if (TextUtils.isEmpty(draftMessage)) {
            if (outboundThreadIdValue != -1) {
                final SharedPreferences outboundPrefs = Evernote.getAppContext().getSharedPreferences("message_outbound_drafts.pref",
                        Context.MODE_PRIVATE);
                draftMessage = outboundPrefs.getString(Long.toString(outboundThreadIdValue), null);
            }
        }

        if (draftMessage != null) {
            composeText.setText(draftMessage);
        }
    }

    /**
     * Try to find a new thread id. See if an existing message thread exists with the "originalOutboundId".
     */
    private long findNewThreadId(long originalOutboundId) {
        // Finds the synced thread whose original_outbound_thread_id matches, which is the thread
        // created from a local outbound one. It returns -1 while sync has not produced that thread
        // yet.
        Cursor cursor = null;
        long foundThreadId = -1;
        try {
            cursor = getAccount().getProviderClient().query(ProviderContract.MessageThreads.CONTENT_URI,
                    new String[]{"message_thread_id"},
                    "original_outbound_thread_id IS NOT NULL AND original_outbound_thread_id=?",
                    new String[]{Long.toString(originalOutboundId)},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                foundThreadId = cursor.getLong(0);
                LOG.info("Found new message thread Id: " + foundThreadId, null);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return foundThreadId;
    }

    /**
     * Writes the compose text under each id other than -1. When both ids are present the text goes
     * only to the thread file and any outbound copy is removed; empty text removes both entries.
     * Example: thread 12, outbound 4 and text "hi" store key "12" in message_drafts.pref and
     * delete "4" from message_outbound_drafts.pref.
     */
    private void saveDrafts() {
        SharedPreferences.Editor prefsEditor = null;
        SharedPreferences.Editor outboundPrefsEditor = null;

        if (threadIdValue != -1) {
            final SharedPreferences prefs = Evernote.getAppContext().getSharedPreferences("message_drafts.pref",
                    Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
        }

        if (outboundThreadIdValue != -1) {
            final SharedPreferences outboundPrefs = Evernote.getAppContext().getSharedPreferences("message_outbound_drafts.pref",
                    Context.MODE_PRIVATE);
            outboundPrefsEditor = outboundPrefs.edit();
        }

        if (prefsEditor == null && outboundPrefsEditor == null) {
            return;
        }

        final String currentText = composeText.getText().toString();
        if (TextUtils.isEmpty(currentText)) {
            // Clear:
            if (prefsEditor != null) {
                prefsEditor.remove(Long.toString(threadIdValue));
            }
            if (outboundPrefsEditor != null) {
                outboundPrefsEditor.remove(Long.toString(outboundThreadIdValue));
            }
        } else {
            if (prefsEditor != null) {
                prefsEditor.putString(Long.toString(threadIdValue), currentText);
                if (outboundPrefsEditor != null) {
                    // Don't use the outbound prefs data since it's already in the existing prefs.
                    outboundPrefsEditor.remove(Long.toString(outboundThreadIdValue));
                }
            } else if (outboundPrefsEditor != null) {
                outboundPrefsEditor.putString(Long.toString(outboundThreadIdValue), currentText);
            }
        }

        if (prefsEditor != null) {
            prefsEditor.apply();
        }
        if (outboundPrefsEditor != null) {
            outboundPrefsEditor.apply();
        }
    }

    /**
     * Chooses the card body by registration path, hides the keyboard so the card can be seen, and
     * records that the card was shown; maybeShowPromotions reads that flag and does not offer the
     * card again.
     */
    private void showNameCardOrSent(boolean isInvitedUser) {
        AppPreferences.getAppPreferences(hostActivity);
        if (isInvitedUser) {
            showFullNameCard(R.string.show_name_body_not_first_msg);
        } else {
            showFullNameCard(R.string.sent_first_message);
        }
        // Hide the keyboard as the fullname card being shown
        EditText editText = composeText;
        if (editText != null) {
            KeyboardUtils.hideKeyboard(hostActivity, editText);
        }

        getAccount().getPreferences().addNameCardShown.set(Boolean.TRUE);
    }

    /**
     * Runs after each send. The reference time is the stored registration timestamp, or the
     * current time while the preference still holds its default. Invited users whose promotion is
     * not complete get the set-password dialog when a one-click password URL exists, and the
     * promotion screen otherwise. For other cases the add-name card waits more than
     * RECENT_WINDOW_MS for invited users and appears at once for others. Example: an invited user
     * with a completed promotion, no display name, and a time 90 minutes old gets the card.
     */
    private void maybeShowPromotions() {
        AppPrefs.TimestampPref userRegisteredThroughFLE = getAccount().getPreferences().fleRegistrationTime;

        final long firstNewChatMessageSentTime;
        final long userRegisteredThroughFLETimestamp = userRegisteredThroughFLE.getValue();
        if (userRegisteredThroughFLE.getDefault().longValue() == userRegisteredThroughFLETimestamp) {
            // No registration timestamp stored
            firstNewChatMessageSentTime = System.currentTimeMillis();
        } else {
            firstNewChatMessageSentTime = userRegisteredThroughFLETimestamp;
        }

        boolean hasShownAddName = getAccount().getPreferences().addNameCardShown.read();
        boolean needToShowAddNameCard = !hasShownAddName && !getAccount().getInfo().hasDisplayUsername();

        boolean isInvitedUser = getAccount().getPreferences().registeredThroughInvite.read();
        boolean hasCompleteFLECard = MessageManager.getInstance().getMessageState(MessageCard.CardShowContext.FLE_PROMOTION).equals(MessageCard.CardState.COMPLETE);

        if (isInvitedUser && !hasCompleteFLECard) {
            if (getAccount().getInfo().hasOneClickSetPasswordUrl()) {
                // Mode 2 when the account has no display name and 1 otherwise; it is passed to
                // SetPasswordDialogFragment in its arguments.
                int mode = !getAccount().getInfo().hasDisplayUsername() ? 2 : 1;

                Bundle args = new Bundle();
                args.putInt("mode", mode);
                SetPasswordDialogFragment setPasswordDialogFragment = new SetPasswordDialogFragment();
                setPasswordDialogFragment.setArguments(args);
                setPasswordDialogFragment.show(getChildFragmentManager(), "SetPasswordDialogFragment");
            } else {
                showFlePromotionDialog();
            }

            // Stores the reference time, so later runs read the saved value instead of the current
            // time.
            getAccount().getPreferences().fleRegistrationTime.set(firstNewChatMessageSentTime);
        } else if (isInvitedUser && needToShowAddNameCard && System.currentTimeMillis() - firstNewChatMessageSentTime > RECENT_WINDOW_MS) {
            showNameCardOrSent(isInvitedUser);
        } else if (!isInvitedUser && needToShowAddNameCard) {
            showNameCardOrSent(isInvitedUser);
        }
    }

    /**
     * Show the first launch experience dialog after the first new chat sent
     */
    private void showFlePromotionDialog() {
        // Three guards in turn: only invited users, only while the promotion card is not complete,
        // and never once the first-launch tutorial is done.
        if (!getAccount().getPreferences().registeredThroughInvite.read()) {
            LOG.debug("showFLEPromotionDialog(): new user not registered through invite, don't show fle promo dialog", null);
            return;
        }
        if (MessageManager.getInstance().getMessageState(MessageCard.CardShowContext.FLE_PROMOTION).equals(MessageCard.CardState.COMPLETE)) {
            LOG.debug("showFLEPromotionDialog(): fle promotion already shown, don't show fle promo dialog", null);
            return;
        }

        final Tutorial tutorial = TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialType.FIRST_LAUNCH_SKITTLE);
        if (tutorial != null && tutorial.isCompleted()) {
            LOG.debug("showFLEPromotionDialog(): user already did first launch skittle, don't show fle promo dialog", null);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(hostActivity, FLEPromotionDialogActivity.class);
        AccountUtils.accountManager().addAccountToIntent(intent, getAccount());
        intent.putExtra(FLEPromotionDialogActivity.postChatReplyExtra, true);
        startActivity(intent);
    }

    /**
     * Show a card inviting users to add full name
     */
    private void showFullNameCard(int messageBody) {
        // Builds a non-dismissible card with two actions and adds its view to cardViewHolder. The
        // CardSource gives labels by index (0 not now, 1 add name). isAvailable acts on the index
        // it receives: 1 opens the profile screen and 0 logs the decline. Either way the card is
        // removed and both references are cleared.
        LOG.debug("Setting up full name card", null);
        fullNameCard = new SmallMessageCard(hostActivity, getAccount(),
                R.string.show_your_name_when_you_chat,
                messageBody,
                R.raw.ic_setting_full_name);
        fullNameCard.setDismissible(false);
        fullNameCard.setCardActions(new CardViewCreator.CardSource() {

            @Override
            public boolean isAvailable(int index) {
                if (index == 1) {
                    // NewProfileActivity is used only when the user info manager reports a login
                    // and the discovery_homepage_visible config value is true; otherwise
                    // ProfileActivity is used.
                    Intent intent = new Intent(hostActivity,
                            UserInfoManager.isLoggedIn()
                                    && ConfigManager.getInstance().getValue("discovery_homepage_visible", Boolean.FALSE).booleanValue()
                                    ? NewProfileActivity.class : ProfileActivity.class);
                    AccountUtils.accountManager().addAccountToIntent(intent, getAccount());
                    intent.putExtra("EXTRA_GA_TRACKER_CATEGORY", "workChat");
                    startActivity(intent);
                }

                if (index == 0) {
                    Tracker.trackEvent("workChat", "set_name", "not_now", 0L);
                }

                removeFullNameCard();
                fullNameCard = null;
                fullNameView = null;

                return true;
            }

            @Override
            public String getCardId(int index) {
                switch (index) {
                    case 0:
                        return hostActivity.getString(R.string.show_name_not_now);
                    case 1:
                        return hostActivity.getString(R.string.add_name);
                }
                return null;
            }

            @Override
            public int size() {
                return 2;
            }
        });
        fullNameView = fullNameCard.createView(hostActivity, getAccount().getInfo(), null);
        cardViewHolder.addView(fullNameView);
    }

    /**
     * Removes the card view when one exists; callers clear fullNameView themselves.
     */
    protected void removeFullNameCard() {
        View view = fullNameView;
        if (view != null) {
            cardViewHolder.removeView(view);
        }
    }

    /**
     * An unchanged id returns at once. Otherwise the id is stored, and while the shared-with-me
     * snackbar has never been shown, a cached lookup for the new id is prepared on the io
     * scheduler that yields false on error. The parent learns of the new thread through the
     * callbacks, which may still be null at this point.
     */
    private void setThreadId(long newThreadId) {
        if (newThreadId == threadIdValue) {
            return;
        }
        threadIdValue = newThreadId;
        if (!AppPrefs.sharedWithMeFleShown.getValue()) {
            sharedWithMeFlag = io.reactivex.Single.fromCallable(() -> getAccount().getMessageStore().isSharedWithMe(newThreadId))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorReturnItem(Boolean.FALSE).cache();
        }
        MessageThreadFragment.MessageThreadFragmentInterface callbacks = threadFragmentCallbacks;
        if (callbacks != null) {
            callbacks.onMessageStoreNewThread(threadIdValue);
        } else {
            LOG.warn("updateThreadId - mMessageThreadFragmentInterface is null", null);
        }
    }

    /**
     * Translates a RecipientItem into a MessagingRecipient and adds it to the current participants list
     *
     * @param recipient a recipient item to add to the participants list
     */
    private void addRecipientItem(RecipientItem recipient) {
        // Turns a field recipient into a participant. For business users the contact cache decides
        // membership, and a recipient whose extra equals the business id also counts. Whenever the
        // cache says no, a membership check still runs; its callback updates the participant with
        // the same user id and refreshes the UI. Recipients without a contact id are dropped.
        ContactType contactType = recipient.mContactType;
        String name = recipient.mName;

        boolean inBusiness;
        if (getAccount().getInfo().isBusinessUser()) {
            inBusiness = getAccount().getContactCache().isBusinessContact(recipient.mContactId, recipient.mContactType);
            if (!inBusiness) {
                String businessId = String.valueOf(getAccount().getInfo().getBusinessId());
                if (!TextUtils.isEmpty(recipient.mExtra) && recipient.mExtra.equals(businessId)) {
                    inBusiness = true;
                }
                UserProfileProvider impl = ProviderType.UserProfiles.getProvider();
                impl.checkBusinessMembership(getAccount(), recipient.mContactId, new MembershipCallback() {
                    @Override
                    public void onMembershipResult(RecipientItem recipient, boolean accepted) {
                        // The callback can arrive after participants changed, so it searches the
                        // current list and updates only the first participant of that contact type
                        // with a matching user id.
                        for (MessagingRecipient mparticipant : participants) {
                            if (mparticipant.contact.getType() == ContactType.EVERNOTE &&
                                    mparticipant.userId == recipient.mUserId) {
                                mparticipant.inSameBusiness = accepted;
                                refreshUi();
                                break;
                            }
                        }
                    }
                });
            }
        } else {
            inBusiness = false;
        }

        String id = recipient.mContactId;
        if (!TextUtils.isEmpty(id)) {
            Contact2 contact = new Contact2();
            contact.setName(name);
            contact.setId(id);
            contact.setType(contactType);
            MessagingRecipient mr = new MessagingRecipient(contact);
            mr.inSameBusiness = inBusiness;
            // Only this contact type stores a numeric user id in its contact id; a non-numeric id
            // is logged and userId keeps its default.
            if (contact.getType() == ContactType.EVERNOTE) {
                try {
                    mr.userId = Integer.parseInt(id);
                } catch (NumberFormatException nfe) {
                    LOG.warn("Tried to add non notewise user to chat", nfe);
                }
            }
            participants.add(mr);
            refreshActionBarTitle();
        }
    }

    /**
     * Returns {business, non-business} counts. Participants are counted by their inSameBusiness
     * flag; with no participants yet, the field's items are classified through the contact cache
     * instead. Example: two colleagues and one outside address give {2, 1}.
     */
    public int[] countRecipients() {
        int businessCount = 0;
        int nonBusinessCount = 0;
        if (!participants.isEmpty()) {
            for (MessagingRecipient recipient : participants) {
                if (recipient.inSameBusiness) {
                    businessCount++;
                } else {
                    nonBusinessCount++;
                }
            }
        } else {
            List<RecipientItem> items = recipientField.getRecipients();
            if (!items.isEmpty()) {
                for (RecipientItem item : items) {
                    if (getAccount().getContactCache().isBusinessContact(item.mContactId, item.mContactType)) {
                        businessCount++;
                    } else {
                        nonBusinessCount++;
                    }
                }
            }
        }
        return new int[]{businessCount, nonBusinessCount};
    }

    /**
     * Looks up an existing thread for a recipient list, then either refreshes or rolls back. The
     * result applies only if participants still equal the searched list; otherwise participants
     * are rebuilt from the field. onComplete runs in both cases, which is how sendMessageText
     * continues with the send.
     */
    private class FindThreadForRecipientsTaskImpl extends FindThreadTask {

        private Runnable onComplete;

        protected FindThreadForRecipientsTaskImpl(List<MessagingRecipient> recipients, Runnable onComplete) {
            super(MessageThreadChatFragment.this.getAccount(), recipients);
            this.onComplete = onComplete;
        }

        @Override
        protected void onPostExecute(Void ignored) {
            if (isDestroyedOrDetached()) {
                return;
            }

            if (recipients.equals(participants)) {
                FindThreadTask.LOG.debug("FindThreadTask requesting refreshMessages() : threadId = "
                        + threadId + ", outboundThreadId = " + outboundThreadId, null);
                // Refreshes onto the found ids and marks the request as coming from the recipient
                // field, so the refresh keeps the field's contents and refreshes the UI elements.
                queueRefresh(false, threadId, outboundThreadId, true, true);
            } else {
                resetRecipients();
                refreshUi();
            }

            Runnable runnable = onComplete;
            if (runnable != null) {
                runnable.run();
            }
        }

    }

    /**
     * Queues one message in the background. It captures outboundThreadIdValue at construction, so
     * onPostExecute can tell whether this send created a new outbound thread.
     */
    private class SendMessageTask extends AsyncTask<Boolean, Void, Long> {

        Message2 message;
        ExportClickListener listener;
        long outboundThreadId;

        public SendMessageTask(Message2 message, ExportClickListener listener) {
            this.message = message;
            this.listener = listener;
            this.outboundThreadId = outboundThreadIdValue;
        }

        @Override
        protected void onCancelled() {
            if (isDestroyedOrDetached()) {
                return;
            }

            sendingInProgress = false;
        }

        @Override
        protected Long doInBackground(Boolean... addAttachment) {
            try {
                // The Boolean argument says whether to attach; a null attachmentType attaches
                // nothing even when it is true.
                if (addAttachment != null && addAttachment.length > 0 && addAttachment[0] && attachmentType != null) {
                    MessageSyncService.PermissionException permission = new MessageSyncService.PermissionException();
                    permission.setGuid(attachmentGuid);
                    permission.setType(attachmentType);
                    permission.setTitle(attachmentTitle);

                    // The chosen privilege is copied according to the attachment type: the note
                    // privilege for notes and the notebook privilege for notebooks.
                    if (permission.getType() == AttachmentType.NOTE && notePermission != null) {
                        permission.privilege = notePermission.getValue();
                    } else if (permission.getType() == AttachmentType.NOTEBOOK && notePermission != null) {
                        permission.privilege = notebookPermission.getValue();
                    }

                    // The message store fills in the remaining attachment fields. The attachment
                    // is added only if both a user id and a shard id came back; otherwise the
                    // message goes without it.
                    if (attachmentType == AttachmentType.NOTE) {
                        getAccount().getMessageStore().fillNoteAttachment(permission, attachmentGuid);
                    } else if (attachmentType == AttachmentType.NOTEBOOK) {
                        getAccount().getMessageStore().fillNotebookAttachment(permission, attachmentGuid);
                    } else {
                        LOG.error("Don't know how to attach type: " + attachmentType, null);
                    }

                    if (permission.isSetUserId() && permission.isSetShardId()) {
                        message.addToAttachments(permission);
                    } else {
                        LOG.error("Couldn't attach to message because didn't find the shard id", null);
                    }
                }

                // With no synced thread but an existing outbound thread, the message joins that
                // outbound thread; every other case goes through outgoingThread, which holds
                // either the recipients or the thread id.
                final long messageId;
                if (threadIdValue < 0 && outboundThreadIdValue >= 0) {
                    messageId = MessageSyncService.queueMessageToThread(getAccount(),
                            message,
                            outboundThreadIdValue);
                } else {
                    messageId = MessageSyncService.queueMessageToRecipients(getAccount(),
                            message,
                            outgoingThread);
                }

                // An outbound id of -1 means this send created a new outbound thread. Its id is
                // read back from the outbound message row so the refresh can switch to it; a
                // failure here is only logged and the message id is still returned.
                if (threadIdValue < 0 && outboundThreadIdValue == -1) {
                    // We've sent to a new thread
                    LOG.debug("We sent to a new outbound thread... let's get the outbound thread...", null);
                    Cursor cursor = null;
                    try {
                        cursor = getAccount().getProviderClient().query(ProviderContract.OutboundMessages.CONTENT_URI,
                                new String[]{"outbound_message_thread_id"},
                                "id=?",
                                new String[]{Long.toString(messageId)},
                                null);
                        if (cursor != null && cursor.moveToFirst()) {
                            outboundThreadId = cursor.getLong(0);
                            LOG.debug("... Found it :" + outboundThreadId, null);
                        } else {
                            LOG.error("Couldn't query the outbound thread id!", null);
                        }
                    } catch (Exception e) {
                        LOG.error("Couldn't query the outbound thread id!", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                return messageId;
            } catch (Exception e) {
                LOG.error("Failed sending message", e);
                listener.messageSendFailed(e);
                if (messagesAdapter == null) {
                    threadUserInfo = getAccount().getContactCache().getUserInfo(participants, IdentityUtil.UserInfoMode.FULL, true);
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(Long messageId) {
            if (isDestroyedOrDetached()) {
                return;
            }

            // When a new outbound thread was found, the view refreshes onto it and keeps the
            // current thread id.
            if (outboundThreadId != outboundThreadIdValue) {
                queueRefreshForThread(false, threadIdValue, outboundThreadId);
            }

            if (messageId == null) {
                listener.messageSendFailed(null);
                return;
            }
            listener.messageSendComplete(messageId, message);
        }
    }

    /**
     * Checks whether the recipients are allowed to receive the attachment and updates the attachment views.
     *
     * @return true if at least one recipient has no permissions on the shared note.
     */
    protected boolean checkAttachmentPermissions() {
        // Both callers, startPermissionCheck and the AsyncTask in sendMessageText, run this off
        // the UI thread, because it queries the database and blocks on notebook restrictions. All
        // view changes are posted to the handler. With no attachment, or a dismissed one, it only
        // hides the views and reports no warning.
        if (attachmentGuid == null || attachmentDismissed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity()) {
                        attachmentLayout.setVisibility(View.GONE);
                        permissionsExplanationLayout.setVisibility(View.GONE);
                    }
                }
            });
            return false;
        }

        String attachmentTypeTitle = null;
        if (attachmentType != null) {
            switch (attachmentType) {
                case NOTE:
                    attachmentTypeTitle = hostActivity.getString(R.string.puck_attachment_note);
                    break;
                case NOTEBOOK:
                    attachmentTypeTitle = hostActivity.getString(R.string.puck_attachment_notebook);
                    break;
                default:
                    break;
            }
        }

        // A note's privilege is shown in notebook terms through toNotebookPermission; a notebook
        // uses the stored notebook privilege directly.
        final NotebookPermissionType notebookPermissionType =
                attachmentType == AttachmentType.NOTE
                        ? toNotebookPermission(notePermission)
                        : notebookPermission;

        // Label for the permissions row; a privilege outside the three cases leaves it null.
        String privilege = null;
        switch (notebookPermissionType) {
            case FULL_ACCESS:
                privilege = hostActivity.getString(R.string.can_edit_and_invite);
                break;
            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                privilege = hostActivity.getString(R.string.can_edit);
                break;
            case READ_NOTEBOOK_PLUS_ACTIVITY:
                privilege = hostActivity.getString(R.string.can_view);
                break;
            default:
                break;
        }

        // canShare starts true and drops when the user may not share this content; only then are
        // the recipients checked one by one.
        boolean canShare = true;
        boolean shouldPromptForNotePrivileges = false;

        try {
            final SQLiteDatabase writableDatabase = getAccount().getDatabaseHelper().getWritableDatabase();
            String sharedNotebookGuid;
            // A note is looked up in linked notes first, then in the account's own notes. Its
            // share right and notebook guid come from the first row, and that notebook's
            // restrictions are then read.
            if (attachmentType == AttachmentType.NOTE) {
                NoteListCursor cursor = new LinkedNotebookCursorHelper(getAccount());
                cursor.load(ProviderContract.LinkedNotes.forGuid(attachmentGuid));
                if (cursor.getCount() == 0) {
                    cursor = new NoteListCursor(getAccount());
                    cursor.load(ProviderContract.Notes.forGuid(attachmentGuid));
                }
                if (cursor.getCount() == 0) {
                    LOG.error("Couldn't find note in either LinkedNotes or Notes", null);
                    sharedNotebookGuid = null;
                    canShare = false;
                } else {
                    canShare = cursor.canShare(0);
                    sharedNotebookGuid = cursor.getGuid(0);
                    // Does the notebook have restrictions preventing sharing?
                    NotebookRestrictions restrictions = NotePermissionHelper.getNotebookRestrictions(getAccount(), sharedNotebookGuid).blockingGet();
                    if (restrictions != null) {
                        canShare = canShare || !restrictions.isNoShareNotes();
                    }
                }
            } else {
                // For a notebook, sharing is refused when the linked notebook's restrictions
                // forbid sharing notes; without a linked guid canShare stays true.
                sharedNotebookGuid = attachmentLinkedNotebookGuid;
                if (sharedNotebookGuid != null
                        && NotePermissionHelper.getNotebookRestrictions(getAccount(), attachmentLinkedNotebookGuid).blockingGet().isNoShareNotes()) {
                    canShare = false;
                }
            }

            // Each participant who lacks access is collected. For a note, a shared_notes row for
            // the recipient's identity with privilege of at least READ_NOTE grants access.
            // Otherwise a recipient already counts as shared when they appear in the notebook's
            // shared user ids, or when a message_attachments row exists for this guid and user.
            if (!canShare) {

                LOG.debug("User doesn't have permissions to invite these notes, let's check if the recipients are privileged to receive it.", null);

                // Get the users that can't receive the notes
                List<MessagingRecipient> usersThatCantReceiveNotes = new ArrayList<>(participants.size());

                // Built once and reused for every participant; the left join ties each share to
                // its identity's contact type and contact id.
                final String findSharedQuery = SQLiteQueryBuilder.buildQueryString(
                        false,
                        "shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id",
                        new String[]{"privilege"},
                        "shared_notes.note_guid=? AND identities.contact_type=? AND identities.contact_id=?",
                        null, null, null, null);
                for (MessagingRecipient recipient : participants) {
                    boolean userIsPrivilegedToRead = false;
                    if (attachmentType == AttachmentType.NOTE) {
                        Cursor cursor = null;
                        try {
                            cursor = writableDatabase.rawQuery(findSharedQuery, new String[]{
                                    attachmentGuid,
                                    String.valueOf(recipient.contact.getType().getValue()),
                                    recipient.contact.getId()});
                            // No row, or any query error, counts as no access.
                            userIsPrivilegedToRead = cursor != null && cursor.moveToFirst()
                                    && cursor.getInt(0) >= SharePrivilege.READ_NOTE.getValue();
                        } catch (Exception e) {
                            LOG.error("Error querying share note privilege", e);
                            userIsPrivilegedToRead = false;
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }

                    // Has the user already granted the recipient access to the note/notebook
                    if (!userIsPrivilegedToRead) {
                        // For a notebook attachment the note query above is skipped, so only this
                        // share list and the attachment table decide.
                        boolean alreadyShared = getAccount().getNotebookHelper().getNotebookSharedUserIds(sharedNotebookGuid).contains(recipient.userId);

                        if (!alreadyShared) {
                            Cursor cursor = null;
                            try {
                                cursor = writableDatabase.query("message_attachments",
                                        new String[]{"id"},
                                        "guid=? AND user_id=?",
                                        new String[]{attachmentGuid, Integer.toString(recipient.userId)},
                                        null, null, null, null);
                                // Any earlier message attachment row for this guid and user counts
                                // as already shared.
                                alreadyShared = cursor != null && cursor.getCount() > 0;
                            } catch (Exception e) {
                                LOG.error("Couldn't get message attachments from DB", e);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }

                        if (!alreadyShared) {
                            usersThatCantReceiveNotes.add(recipient);
                        }
                    }
                }

                // The warning names one or two people and uses the group text for three or more.
                // Each name falls back to the contact id and is trimmed. Example: two recipients
                // without access give the two-name string with both names filled in.
                if (!usersThatCantReceiveNotes.isEmpty()) {
                    // Display a different message depending on how many recipients can't receive the notes
                    Contact2 recipient0 = usersThatCantReceiveNotes.get(0).contact;
                    String name0 = ((recipient0.getName() == null) ? recipient0.getId() : recipient0.getName()).trim();
                    if (usersThatCantReceiveNotes.size() == 1) {
                        privilegeWarning = hostActivity.getResources().getString(R.string.msg_attachment_does_not_have_permission_one, name0);
                    } else if (usersThatCantReceiveNotes.size() == 2) {
                        Contact2 recipient1 = usersThatCantReceiveNotes.get(1).contact;
                        String name1 = ((recipient1.getName() == null) ? recipient1.getId() : recipient1.getName()).trim();
                        privilegeWarning = hostActivity.getResources().getString(R.string.msg_attachment_does_not_have_permission_two, name0, name1);
                    } else if (usersThatCantReceiveNotes.size() > 2) {
                        privilegeWarning = hostActivity.getResources().getString(R.string.msg_attachment_does_not_have_permission_group);
                    }
                    usersThatCantReceiveNotes.size();
                    participants.size();
                    shouldPromptForNotePrivileges = true;
                }
            }
        } catch (Exception e) {
            LOG.error("Cannot get Notewise database!", e);
            shouldPromptForNotePrivileges = false;
        }

        // An email-shaped address still being typed counts as a recipient, so the selector can
        // appear before the address is committed.
        String recipientFieldText = recipientField.getCurrentText();
        boolean hasRecipientListText = !TextUtils.isEmpty(recipientFieldText) &&
                Patterns.EMAIL_ADDRESS.matcher(recipientFieldText).matches();

        // The permission selector is only offered when the user can share and there is a recipient
        boolean showRemove = canShare && (!participants.isEmpty() || hasRecipientListText);
        final String finalPrivilegeDescription = privilege;
        final String finalAttachmentTypeTitle = attachmentTypeTitle;
        final boolean finalShouldPromptForNotePrivileges = shouldPromptForNotePrivileges;
        final boolean finalShowRemove = showRemove;
        // The results are copied into finals and applied on the UI thread; the runnable changes
        // nothing if the fragment is no longer attached.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAttachedToActivity()) {
                    // A missing title shows the generic unknown label.
                    if (attachmentTitle == null) {
                        attachmentTitleView.setText(hostActivity.getString(R.string.unknown));
                    } else {
                        attachmentTitleView.setText(attachmentTitle);
                    }
                    attachmentIconView.setText(finalAttachmentTypeTitle);
                    attachmentPermissionsView.setText(finalPrivilegeDescription);
                    attachmentLayout.setVisibility(View.VISIBLE);

                    permissionsExplanationText.setText(privilegeWarning);
                    permissionsExplanationLayout.setVisibility(finalShouldPromptForNotePrivileges ? View.VISIBLE : View.GONE);
                    permissionsExplanationLine.setVisibility(finalShouldPromptForNotePrivileges ? View.VISIBLE : View.GONE);
                    permissionsLayout.setVisibility((finalShowRemove) ? View.VISIBLE : View.GONE);
                    permissionsLayout.setOnClickListener((finalShowRemove) ? attachmentPermissionsClickListener : null);
                }
            }
        });

        return shouldPromptForNotePrivileges;
    }

    /**
     * Load all parameters of the fragment from the arguments (bundle provided on creation of the fragment).
     * This method can also be called to reuse the fragment with another arguments bundle.
     *
     * @param args       Bundle with parameters
     * @param reloadMode true to queue a refresh of the messages instead of only setting the thread ids
     */
    public void handleArguments(Bundle args, boolean reloadMode) {

        // Saves the draft under the current ids before they are replaced, so the old conversation
        // keeps its text.
        if (composeText != null) {
            saveDrafts();
        }

        long newThreadId;
        long newOutboundId;
        if (args != null) {
            // Clear the old conversation when a new thread is loaded
            long oldThreadId = threadIdValue;
            // A missing id defaults to -1 (none).
            newThreadId = args.getLong("ExtraThreadId", -1L);
            // Moving from a real thread to a different id drops the adapter and the outgoing
            // request, so the next refresh and send build fresh ones for the new thread.
            if (oldThreadId > 0 && oldThreadId != newThreadId && messageListView != null) {
                messageListView.setAdapter(null);
                messagesAdapter = null;
                outgoingThread = null;
            }

            if (composeText != null) {
                // Replaces the compose text with any pre-typed answer, or empties it.
                composeText.setText(args.getString("EXTRA_PRETYPED_ANSWER", ""));
            }

            openNotesFullscreen = args.getBoolean("EXTRA_OPEN_NOTES_IN_FULLSCREEN", false);

            newOutboundId = args.getLong("ExtraOutboundThreadId", -1L);

            final int attachmentTypeInt = args.getInt("ExtraAttachmentType", -1);
            // Attachment fields are read only when a type is given; without one the previous
            // attachment values stay.
            if (attachmentTypeInt >= 0) {
                this.attachmentType = AttachmentType.findByValue(attachmentTypeInt);
                if (attachmentType == AttachmentType.NOTEBOOK) {
                    attachmentLinkedNotebookGuid = args.getString("ExtraAttachmentLinkedNBGuid");
                }
                attachmentGuid = args.getString("ExtraAttachmentGuid");
                attachmentTitle = args.getString("ExtraAttachmentTitle");

                isLinkedNotebook = args.getBoolean("EXTRA_IS_LINKED", false);
                isBusinessNotebook = args.getBoolean("EXTRA_IS_BUSINESS", false);
                notebookGuid = args.getString("EXTRA_NOTEBOOK_GUID");
            }

            // Add the users to the list of recipients
            pendingRecipients = args.getParcelableArray("EXTRA_RECIPIENTS");

            // A view_new_message event is logged only for a real thread id.
            if (newThreadId > 0 && args.containsKey("view_new_message")) {
                Tracker.trackEvent("workChat", "view_new_message", args.getString("view_new_message"), 0L);
            }
        } else {
            // With no arguments, all attachment state is cleared and both ids fall back to -1.
            attachmentType = null;
            attachmentGuid = null;
            attachmentTitle = null;
            notebookGuid = null;
            isLinkedNotebook = false;
            isBusinessNotebook = false;
            newOutboundId = -1L;
            newThreadId = -1L;
        }

        // Process the pending recipient list
        if (pendingRecipients != null) {
            // Each parcel is added to the field as a RecipientItem. The array is then cleared so
            // the same recipients are not added a second time.
            for (Parcelable parcel : pendingRecipients) {
                RecipientItem recipient = (RecipientItem) parcel;
                recipientField.addRecipient(recipient);
            }
            pendingRecipients = null;
        }

        // Without reloadMode the ids are set directly and nothing is queued, which is what the
        // first creation needs; reloadMode queues a refresh instead and does nothing while there
        // is no view.
        if (!reloadMode) {
            setThreadId(newThreadId);
            outboundThreadIdValue = newOutboundId;
        } else if (rootView != null) { // don't refresh before the fragment view is created
            queueRefreshForThread(false, newThreadId, newOutboundId);
        }
    }

    /**
     * Set up the suggestions list for a new chat, or hide the composer for an existing thread.
     */
    protected void setupSuggestions() {
        // Gives the recipient field the attachment guid as context.
        if (attachmentGuid != null) {
            recipientField.setContextGuid(attachmentGuid);
        }

        // Both ids below zero mean a new chat, so the composer and suggestions are shown. The
        // viewers header, and the suggestions adapter with its click listener, are each created
        // once and reused on later calls.
        if (threadIdValue < 0 && outboundThreadIdValue < 0) {
            setComposerVisibility(View.VISIBLE);
            suggestionsList.setVisibility(View.VISIBLE);

            if (viewersLayout == null) {
                viewersLayout = new LabeledViewPresenceLayout(hostActivity, getAccount());
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                FrameLayout frame = new FrameLayout(hostActivity);
                frame.setLayoutParams(lp);
                frame.addView(viewersLayout);
                suggestionsList.addHeaderView(frame);
            }
            viewersLayout.setVisibility(View.GONE);

            if (suggestionsAdapter == null) {
                suggestionsAdapter = new CompositeAdapter(hostActivity);
                suggestionsList.setAdapter(suggestionsAdapter);
                suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        final Object clicked = suggestionsList.getItemAtPosition(i);
                        if (clicked instanceof ThreadSummary) {
                            ThreadSummary threadSummary = (ThreadSummary) clicked;
                            // A summary that is selected but not visible is opened as an outbound
                            // thread, keeping the current thread id; any other summary is opened
                            // as a synced thread, keeping the current outbound id.
                            if (threadSummary.selected && !threadSummary.visible) {
                                queueRefreshForThread(true, threadIdValue, threadSummary.threadId);
                            } else {
                                queueRefreshForThread(true, threadSummary.threadId, outboundThreadIdValue);
                            }
                            setComposerVisibility(View.GONE);
                            suggestionsList.setVisibility(View.GONE);
                        } else if (clicked instanceof RecipientItem) {
                            recipientField.addRecipient((RecipientItem) clicked);
                        }
                    }
                });
            }

            // Runs an EditorIntentFactory for this fragment on a separate thread.
            new Thread(new EditorIntentFactory(this)).start();

            // If we have a note attachment, listen for the viewers of the note
            if (attachmentType == AttachmentType.NOTE) {
                // Only note attachments are watched; updates arrive through viewersListener.
                getAccount().getPresenceTracker().watchNoteViewers(attachmentGuid, isLinkedNotebook, isBusinessNotebook, viewersListener);
            }
        } else if (startChatLayout != null) {
            // An existing thread hides the composer. The draft is restored only on this path,
            // because a new chat has no id under which a draft could be stored.
            setComposerVisibility(View.GONE);
            suggestionsList.setVisibility(View.GONE);

            // Restore the compose draft
            restoreDraft();
        }

        refreshUi();
    }

    /**
     * True for a business account that has at least one recipient outside the business.
     */
    public boolean canShareAttachment() {
        final int[] counts = countRecipients();
        return (getAccount().isBusinessAccount() && counts[1] > 0);
    }

    /**
     * Handles the toolbar items and returns true for each id it knows. Home first lets the parent
     * fragment handle back, and finishes the activity if the parent does not.
     */
    public boolean handleOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (parentFragment == null || !parentFragment.handleBackPressed()) finishActivity();
                return true;
            case R.id.add_people: {
                // Add people is refused while non-reshare messages are pending; otherwise the add
                // screen receives the thread id and the current participant count.
                if (hasNonReshareMessages()) {
                    betterShowDialog(DIALOG_PENDING_MESSAGES_BLOCK_CHAT_OPTIONS);
                } else {
                    Intent intent = new Intent(mActivity, AddParticipantActivity.class);
                    AccountUtils.accountManager().addAccountToIntent(intent, getAccount());
                    intent.putExtra("ExtraThreadId", threadIdValue);
                    intent.putExtra("EXTRA_PARTICIPANTS_COUNT", participants.size());
                    startActivityForResult(intent, REQUEST_ADD_PEOPLE);
                }
                return true;
            }
            case R.id.block_contact:
                // Shown through the host activity's dialog mechanism, unlike the fragment-level
                // dialogs in this class.
                hostActivity.betterShowDialog(DIALOG_CHAT_OPTIONS);
                return true;
            case R.id.change_topic:
                betterShowDialog(DIALOG_CHANGE_TOPIC);
                return true;
            case R.id.create_android_shortcut:
                Tracker.trackEvent("internal_android_option", "MessageThread", "createShortcut", 0L);
                betterShowDialog(DIALOG_CREATE_ANDROID_SHORTCUT);
                return true;
            case R.id.delete_chat_thread:
                hostActivity.betterShowDialog(DIALOG_DELETE_CHAT);
                return true;
            case R.id.remove_people: {
                if (hasNonReshareMessages()) {
                    betterShowDialog(DIALOG_PENDING_MESSAGES_BLOCK_CHAT_OPTIONS);
                } else {
                    Intent intent = new Intent(mActivity,
                            RemoveParticipantActivity.class);
                    AccountUtils.accountManager().addAccountToIntent(intent, getAccount());
                    intent.putExtra("ExtraThreadId", threadIdValue);
                    startActivityForResult(intent, REQUEST_REMOVE_PEOPLE);
                }
                return true;
            }
            // Opens the preference screen with the account attached.
            case R.id.settings: {
                Intent intent = new Intent(hostActivity, EvernotePreferenceActivity.class);
                AccountUtils.accountManager().addAccountToIntent(intent, getAccount());
                startActivity(intent);
                return true;
            }
            // Starts a message sync for the account and logs the click.
            case R.id.sync:
                MessageSyncService.startSync(getAccount());
                Tracker.trackEvent("internal_android_click", "MessageThreadFragment", "sync", 0L);
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets the visibility of the thread items. Add, remove and change topic follow
     * canRenameThreads; delete needs either id above -1; the block item is resolved in the
     * background.
     */
    public void updateMenuItems(Menu menu) {
        if (menu == null) {
            return;
        }
        for (final MenuItem item : StatusBarUtils.getMenuItems(menu)) {

            switch (item.getItemId()) {
                case R.id.add_people:
                    item.setVisible(canRenameThreads(canSend, hasExistingMessages));
                    break;
                case R.id.block_contact: {
                    // After forcing the blocked list to load, this counts participants with a
                    // non-zero user id as blocked or not, then picks the title: mixed gives
                    // block/unblock, any unblocked gives block, and otherwise unblock. The item is
                    // hidden when no participant had a user id. Example: one blocked and two
                    // unblocked give the mixed title, formatted with N = participants.size().
                    new AsyncTask<Void, Void, Integer>() {
                        boolean hasContacts = false;

                        @Override
                        protected Integer doInBackground(Void... voids) {
                            // Force the blocked uids to be fetched.
                            getAccount().getContactCache().loadBlockedUsers();
                            int blockCount = 0;
                            int unBlockCount = 0;
                            for (MessagingRecipient participant : participants) {
                                if (participant.userId != 0) {
                                    if (getAccount().getContactCache().isBlocked(participant.userId)) {
                                        blockCount++;
                                    } else {
                                        unBlockCount++;
                                    }
                                    hasContacts = true;
                                }
                            }
                            if (blockCount > 0 && unBlockCount > 0) {
                                return R.string.plural_block_unblock_contacts;
                            } else if (unBlockCount > 0) {
                                return R.string.plural_block_contacts;
                            } else {
                                return R.string.plural_unblock_contacts;
                            }
                        }

                        @Override
                        protected void onPostExecute(Integer resId) {
                            String title = pluralsFormatter.format(resId.intValue(), "N", Integer.toString(participants.size()));
                            item.setTitle(title);
                            item.setVisible(hasContacts);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }
                case R.id.change_topic:
                    item.setVisible(canRenameThreads(canSend, hasExistingMessages));
                    break;
                case R.id.delete_chat_thread:
                    item.setVisible(threadIdValue > -1 || outboundThreadIdValue > -1);
                    break;
                case R.id.remove_people:
                    item.setVisible(canRenameThreads(canSend, hasExistingMessages));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadChatFragment";
    }

    @Override
    public boolean setPendingIntent(Intent intent) {
        // The intent extras are treated as new arguments in reload mode, so the current view
        // switches conversation through a queued refresh.
        handleArguments(intent.getExtras(), true);
        return true;
    }

    @Override
    public void onThreadSelected(ThreadSummary threadSummary) {
        // Hides the composer and opens the chosen thread with the current outbound id, refreshing
        // the UI elements as well.
        setComposerVisibility(View.GONE);
        queueRefresh(false, threadSummary.threadId, outboundThreadIdValue, true, false);
    }

    @Override
    public void onRefreshRequested() {
        refreshMessages(false);
    }

    /**
     * Asks the parent to refresh the title. If the callbacks were never set, they are fetched once
     * from the parent, which is cast to MessageThreadFragment.
     */
    protected void refreshActionBarTitle() {
        LOG.debug("refreshActionBarTitle()", null);

        if (threadFragmentCallbacks != null) {
            threadFragmentCallbacks.onRefreshJobTitle(this);
            return;
        }

        if (parentFragment != null) {
            threadFragmentCallbacks = ((MessageThreadFragment) parentFragment).getMessageThreadFragmentInterface();
            LOG.warn("refreshActionBarTitle - mMessageThreadFragmentInterface is null; attempting to set it", null);
            if (threadFragmentCallbacks != null) {
                threadFragmentCallbacks.onRefreshJobTitle(this);
            } else {
                LOG.warn("refreshActionBarTitle - mMessageThreadFragmentInterface is still null", null);
            }
        }
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {

        // Reacts to sync broadcasts. Sync done always refreshes. A sending failure refreshes when
        // it lists the current thread, or always when there is no thread id. A thread-state update
        // without a thread id is declined by returning false.
        if (intent == null || isDestroyedOrDetached()) {
            return false;
        }

        long delay;
        // After sendPendingMessage, the next broadcast refresh waits 2000 ms. The flag is consumed
        // here, so only that one refresh is delayed.
        if (pendingRefresh) {
            delay = 2000L;
            pendingRefresh = false;
        } else {
            delay = 0L;
        }

        boolean refreshUi = false;

        if ("com.obnevio.action.MESSAGE_SYNC_DONE".equals(intent.getAction())) {
            if (!isDestroyedOrDetached()) {
                refreshUi = true;
            }
        } else if ("com.obnevio.action.THREAD_STATE_UPDATED".equals(intent.getAction())) {
            if (threadIdValue < 0) {
                return false;
            }
            intent.getLongExtra("EXTRA_THREAD_ID", -1L);
        } else if ("com.obnevio.action.MESSAGE_SENDING_FAILED".equals(intent.getAction())) {
            long[] messageFailure = intent.getLongArrayExtra("EXTRA_THREAD_IDS");
            if (threadIdValue >= 0) {
                if (messageFailure != null) {
                    for (long threadId : messageFailure) {
                        if (threadIdValue == threadId) {
                            refreshUi = true;
                            break;
                        }
                    }
                }
            } else {
                refreshUi = true;
            }
        }

        FragmentActivity currentActivity = hostActivity;
        // While the host's visible state is below 2 the refresh is deferred to onResume through
        // resumeRefresh, and the event still counts as handled.
        if (currentActivity != null && ((EvernoteFragmentActivity) currentActivity).mVisibleState < 2) {
            resumeRefresh = true;
            return true;
        }
        if (refreshUi) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyedOrDetached()) {
                        return;
                    }
                    refreshMessages(false);
                }
            }, delay);
        }

        return true;
    }

    /** The fragment that hosts this chat page (the thread screen's fragment), or this page when an activity holds it. */
    public EvernoteFragment getHostFragment() {
        return parentFragment != null ? parentFragment : this;
    }

    protected void refreshMessages(boolean forcedScroll) {
        // Refreshes while keeping both current ids, by passing the -2 sentinels.
        queueRefresh(forcedScroll, -2L, -2L, false, false);
    }

    protected void queueRefreshForThread(boolean forcedScroll, long threadId, long outboundThreadId) {
        queueRefresh(forcedScroll, threadId, outboundThreadId, false, false);
    }

    /**
     * Queues an update to the display for when the given thread changes
     *
     * @param forcedScroll     true if the list should be scrolled to the bottom, false otherwise
     * @param threadId         the ID of the thread, or -2 to keep the current one
     * @param outboundThreadId the ID of the outbound thread, or -2 to keep the current one
     */
    protected void queueRefresh(boolean forcedScroll, long threadId, long outboundThreadId, boolean refreshUIElements, boolean updatedFromRecipientField) {
        // Builds one request bundle. An id of -2 is left out, so the processor keeps the value it
        // already has. Example: queueRefresh(true, -2, 7, false, false) carries scroll=true and
        // only outboundThreadId=7.
        final Bundle bundle = new Bundle();
        bundle.putBoolean("scroll", forcedScroll);
        if (threadId != -2L) {
            bundle.putLong("threadId", threadId);
        }
        if (outboundThreadId != -2L) {
            bundle.putLong("outboundThreadId", outboundThreadId);
        }
        bundle.putBoolean("refreshUiElements", refreshUIElements);
        bundle.putBoolean("updatedFromRecipientField", updatedFromRecipientField);
        synchronized (pendingBundles) {
            pendingBundles.add(bundle);
        }

        // Submits the shared queue itself rather than the bundle, so the processor drains whatever
        // has piled up and several quick requests can merge into one refresh.
        ThrottledTaskQueue<Queue<Bundle>> processor = bundleQueueProcessor;
        if (processor != null) {
            processor.submit(pendingBundles);
        }
    }

    /**
     * Loads everything for the requested ids, then posts one runnable that applies it and waits on
     * a semaphore until that runnable finishes; called on the handler's own thread it would block
     * forever. Each step reads fields set by the steps before it.
     */
    @SuppressLint("Range")
    protected void refreshMessagesInternal(boolean forceScroll, long newThreadId, long newOutboundThreadId, boolean refreshUIElements, boolean updatedFromRecipientField) {
        final StringBuilder buffer = new StringBuilder()
                .append("refreshMessages old: ")
                .append(threadIdValue).append(",").append(outboundThreadIdValue)
                .append(" new: ").append(newThreadId).append(",").append(newOutboundThreadId)
                .append("; updatedFromRecipientField = ").append(updatedFromRecipientField)
                .append("; refreshUIElements = ").append(refreshUIElements);
        ArrayList<MessagingRecipient> recipientList = null;

        LOG.debug(buffer.toString(), null);

        boolean threadChanged;
        // There is no change when both ids are -2, or when the outbound id is unchanged and either
        // it is not -1 or the thread id is also unchanged. Example: at (5, -1) the request (7, -1)
        // is a change while (5, -1) is not; at (-1, 3) any request with outbound 3 is not.
        if (newOutboundThreadId == -2L && newThreadId == -2L
                || newOutboundThreadId == outboundThreadIdValue
                && (newOutboundThreadId != -1L && newThreadId != threadIdValue
                || newOutboundThreadId != -1L || newThreadId == threadIdValue)) {
            threadChanged = false;
        } else {
            threadChanged = true;
        }

        LOG.debug("refreshMessages threadChanged: " + threadChanged, null);

        // Blocked users are invalidated first, so the reload further down sees the current blocked
        // states.
        getAccount().getContactCache().invalidateBlockedUsers();
        if (newOutboundThreadId != -2L) {
            outboundThreadIdValue = newOutboundThreadId;
            LOG.debug("mOutboundthreadId set to " + newOutboundThreadId, null);
        }

        if (newThreadId != -2L) {
            setThreadId(newThreadId);
        }

        try {
            LOG.debug("refreshMessages forceScroll: " + forceScroll, null);

            // Translate the attachment guid if it's not from the right account:
            if (attachmentGuid != null) {
                // The attachment guid is translated for this account on every refresh.
                attachmentGuid = EvernoteService.resolveGuid(getAccount(), attachmentGuid, 0);
            }

            // A notebook attachment known only by its linked-notebook guid gets its notebook guid
            // here, and the editor intent runnable is then started again.
            if (attachmentType == AttachmentType.NOTEBOOK && attachmentGuid == null && attachmentLinkedNotebookGuid != null) {
                // We have a linked notebook, get its notebook guid
                attachmentGuid = fetchLinkedNotebookGuid();

                new Thread(new EditorIntentFactory(this)).start();
            }

            // Still outbound only: read its failure state, then switch to the synced thread
            // created from it; when none exists yet, findNewThreadId gives -1.
            if (threadIdValue < 0 && outboundThreadIdValue != -1) {
                threadFailType = fetchThreadFailType(outboundThreadIdValue);

                // Switch to the message thread created from the outbound thread, if any
                setThreadId(findNewThreadId(outboundThreadIdValue));
            }

            boolean canSend;
            // A synced thread takes both its participants and its send permission from the store.
            // An outbound thread takes only participants. A new chat keeps the participants built
            // from the field, clearing them only when the thread changed outside the recipient
            // field. Both unsynced cases can always send.
            if (threadIdValue >= 0) {
                recipientList = new ArrayList<>();
                canSend = getAccount().getMessageStore().loadParticipants(threadIdValue, recipientList);
            } else {
                if (outboundThreadIdValue >= 0) {
                    recipientList = getAccount().getMessageStore().loadOutboundParticipants(outboundThreadIdValue);
                } else if (!updatedFromRecipientField && threadChanged) {
                    // The thread changed without a thread Id: clear the participants
                    participants.clear();
                }
                canSend = true;
            }

            boolean hasExistingMessages = getAccount().getMessageStore().hasMessages(threadIdValue, outboundThreadIdValue);

            // The toolbar is refreshed only when the rename capability flips, so the new flags are
            // compared with the cached ones before those are overwritten.
            boolean shouldRefreshMenuItems = canRenameThreads(canSend, hasExistingMessages) != canRenameThreads(this.canSend, this.hasExistingMessages);
            this.hasExistingMessages = hasExistingMessages;
            this.canSend = canSend;

            if (recipientList != null) {
                participants = recipientList;
            }

            final Set<MessagingRecipient> participantSet;
            // Reuse the hash set if we haven't changed threads
            if (threadChanged) {
                participantSet = new HashSet<>();
            } else {
                participantSet = this.participantSet;
            }
            // getMessages receives the cleared attachment set and the participant set along with
            // the thread id.
            threadAttachments.clear();
            final MessageThreadInfo threadInfo = getAccount().getMessageStore().getThreadInfo(threadIdValue);
            final ArrayList<MessageItem> threadMessageResults = getAccount().getMessageStore().getMessages(threadIdValue, threadAttachments, participantSet);
            this.participantSet = participantSet;

            getAccount().getContactCache().loadBlockedUsers();
            // With a single blocked participant, messages from the block time on are removed,
            // walking back from the newest and stopping at the first older one. Example:
            // timestamps 100, 200 and 300 with block time 200 keep only 100.
            if (participants.size() == 1 && getAccount().getContactCache().isBlocked(participants.get(0).userId)) {
                // Drop the messages received after this user was blocked
                long blockedStart = getAccount().getContactCache().getBlockedTime(participants.get(0).userId);
                ListIterator<MessageItem> chatItems = threadMessageResults.listIterator(threadMessageResults.size());
                while (chatItems.hasPrevious() && chatItems.previous().getTimestamp() >= blockedStart) {
                    chatItems.remove();
                }
            }

            // Read all the outbound messages for the thread:
            final ArrayList<PendingMessage> outboundMessageResults = getAccount().getMessageStore().getOutboundMessages(outboundThreadIdValue,
                    threadIdValue, threadAttachments);

            final List<MessageGroup> displayMessages = getAccount().getMessageStore().buildChatItems(threadMessageResults);

            // Recomputed on every refresh; its infoMap goes to the adapter below.
            threadUserInfo = getAccount().getContactCache().getUserInfo(participants, IdentityUtil.UserInfoMode.FULL, true);

            // blockingGet runs on this refresh thread. A true result shows the snackbar 200 ms
            // later if the view is still visible and marks it shown, after which setThreadId stops
            // preparing the lookup.
            io.reactivex.Single<Boolean> flag = this.sharedWithMeFlag;
            if (flag != null && flag.blockingGet().booleanValue()) {
                handler.postDelayed(() -> {
                    if (isVisible() && messageListView != null) {
                        AppPrefs.sharedWithMeFleShown.setValue(Boolean.TRUE);
                        View listView = messageListView;
                        final Snackbar bar = Snackbar.make(listView,
                                listView.getResources().getText(R.string.shared_with_me_fle), 0);
                        bar.setActionTextColor(ContextCompat.getColor(mActivity, R.color.v6_green));
                        bar.setAction(bar.getContext().getText(R.string.view), v -> {
                            Intent intent = new Intent(mActivity, MainActivity.class);
                            intent.putExtra("FRAGMENT_ID", 4050);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startIntentForResult(intent, -1);
                        });
                        bar.show();
                    }
                }, 200L);
            }

            // The semaphore starts at zero, so acquire below returns only after the runnable
            // releases it on either of its paths.
            final Semaphore done = new Semaphore(0);
            final boolean finalThreadChanged = threadChanged;
            final boolean finalShouldRefreshMenuItems = shouldRefreshMenuItems;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (isDestroyedOrDetached()) {
                        done.release();
                        return;
                    }

                    MessageItem lastMessage = null;
                    if (threadMessageResults != null && threadMessageResults.size() > 0) {
                        lastMessage = threadMessageResults.get(threadMessageResults.size() - 1);
                    }

                    updateHint(lastMessage, false);

                    // A thread change not caused by the recipient field clears the field and
                    // rebuilds the suggestions; otherwise the runnable refreshes only the UI
                    // elements or only the send state.
                    if (!updatedFromRecipientField && finalThreadChanged && rootView != null) {
                        recipientField.setRecipients(null);
                        setupSuggestions();
                    } else if (refreshUIElements) {
                        refreshUi();
                    } else {
                        updateSendEnabled();
                    }

                    // The thread name from the thread info is updated before the title refresh
                    // below.
                    if (threadInfo != null && threadInfo.getMessageThread() != null) {
                        String name = threadInfo.getMessageThread().getName();
                        if (!TextUtils.equals(threadName, name)) {
                            threadName = name;
                        }
                    }

                    // getHostFragment gives the parent fragment when there is one.
                    if (finalShouldRefreshMenuItems) {
                        getHostFragment().refreshToolbarState();
                    }

                    refreshActionBarTitle();
                    // A failed thread shows the failure dialog only while the composer is hidden,
                    // and remembers which outbound thread failed.
                    if (threadFailType != ContactsSource.NONE && startChatLayout.getVisibility() != View.VISIBLE) {
                        betterShowDialog(DIALOG_FAILURE_RESPONSE);
                        failedOutboundThreadId = outboundThreadIdValue;
                    }

                    // A null result becomes an empty list, so the adapter and
                    // hasNonReshareMessages always get a list.
                    threadMessages = (outboundMessageResults == null) ? new ArrayList<>(0) : outboundMessageResults;
                    // The first load creates the adapter and jumps to the last read message; later
                    // loads update the same adapter in place.
                    if (messagesAdapter == null) {
                        messagesAdapter = new MessageThreadAdapter(MessageThreadChatFragment.this,
                                hostActivity,
                                threadInfo,
                                displayMessages,
                                threadMessages,
                                participants,
                                threadUserInfo.infoMap,
                                openNotesFullscreen,
                                MessageThreadChatFragment.this.participantSet);
                        messageListView.setAdapter(messagesAdapter);

                        scrollToLastRead(threadInfo);
                    } else {
                        // Read before updateData. It is true when the last row was visible,
                        // meaning the user was at the bottom, so new messages keep the view there.
                        boolean scroll = (messageListView.getLastVisiblePosition() == messagesAdapter.getCount() - 1);
                        messagesAdapter.updateData(threadInfo,
                                displayMessages,
                                threadMessages,
                                participants,
                                threadUserInfo.infoMap,
                                MessageThreadChatFragment.this.participantSet);

                        if (finalThreadChanged) {
                            scrollToLastRead(threadInfo);
                        } else if (forceScroll || scroll) {
                            // The scroll is posted so it runs after the list has taken in the new
                            // data; the checks cover teardown in between.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (messageListView == null) {
                                        LOG.warn("refreshMessagesInternal/run - mListView is null; aborting", null);
                                        return;
                                    }
                                    if (messagesAdapter == null) {
                                        LOG.warn("refreshMessagesInternal/run - mMessagesAdapter is null; aborting", null);
                                        return;
                                    }
                                    if (!isAttachedToActivity()) {
                                        LOG.warn("refreshMessagesInternal/run - isAttachedToActivity() returned false; aborting", null);
                                        return;
                                    }
                                    messageListView.smoothScrollToPosition(messagesAdapter.getCount() - 1);
                                }
                            });
                        }
                    }

                    // The permission check runs after every refresh, because participants may have
                    // changed.
                    startPermissionCheck();

                    done.release();
                }
            };

            handler.post(runnable);
            done.acquire();

        } catch (Exception e) {
            LOG.error("Couldn't refresh messages", e);
        }
    }

    protected void startPermissionCheck() {
        // Runs checkAttachmentPermissions on a new plain thread; that method posts its own view
        // changes.
        new Thread() {
            @Override
            public void run() {
                checkAttachmentPermissions();
            }
        }.start();
    }

    public void refreshUi() {
        // The combined update used after recipients or the attachment change.
        updateSendEnabled();
        startPermissionCheck();
        updateSuggestionsVisibility();
    }

    public void updateSendEnabled() {
        // With no failure state, the compose field is enabled by canSend when there are
        // participants, or by an email-shaped address in the recipient field. A failed thread
        // hides the bottom bar. The send button is re-evaluated in either case.
        if (threadFailType == ContactsSource.NONE) {
            boolean enabled;

            if (participants != null && !participants.isEmpty()) {
                enabled = canSend;
            } else {
                String recipientFieldText = recipientField.getCurrentText();
                enabled = (!TextUtils.isEmpty(recipientFieldText) &&
                        Patterns.EMAIL_ADDRESS.matcher(recipientFieldText).matches());
            }

            composeText.setEnabled(enabled);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        updateSendButton(composeText.getText().length());
    }

    @Override
    public void messageSendComplete(long packId, Message2 sent) {
        // Hides the attachment and marks it dismissed, so later permission checks keep it hidden,
        // then appends the queued message as pending under the returned id. An adapter created
        // here is not scrolled.
        LOG.debug("messageSendComplete id=" + packId, null);

        attachmentLayout.setVisibility(View.GONE);
        permissionsExplanationLayout.setVisibility(View.GONE);
        attachmentDismissed = true;

        // Scroll only if the adapter already existed
        boolean scroll = true;
        if (messagesAdapter == null) {
            messagesAdapter = new MessageThreadAdapter(MessageThreadChatFragment.this, hostActivity, null, null, threadMessages, participants, threadUserInfo.infoMap, openNotesFullscreen, participantSet);
            messageListView.setAdapter(messagesAdapter);
            scroll = false;
        }

        final PendingMessage addedMessage = new PendingMessage(sent, packId, -1);

        threadMessages.add(addedMessage);
        messagesAdapter.addPendingMessage(addedMessage);
        if (scroll) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    messageListView.smoothScrollToPosition(messagesAdapter.getCount() - 1);
                }
            });
        }

        sendingInProgress = false;
    }

    @Override
    public void messageSendFailed(Exception e) {
        sendingInProgress = false;
        LOG.debug("messageSendFailed", e);
    }

    protected void scrollToLastRead(MessageThreadInfo threadInfo) {
        // Find the newest message that has already been read
        int selection = 0;
        int index;
        long lastRead;
        if (threadInfo != null && messagesAdapter != null && messagesAdapter.getCount() > 0
                && (lastRead = threadInfo.getLastReadMessageId()) > 0) {
            // Walks from the newest row backwards to the newest MessageItem whose id is at or below
            // the last-read id. Pending rows with id -1 are skipped. Example: ids [10, 11, 12]
            // with lastRead 11 select row 1.
            for (index = messagesAdapter.getCount() - 1; index >= 0; index--) {
                Object obj = messagesAdapter.getItem(index);
                if (obj instanceof MessageItem) {
                    long messageId = ((MessageItem) obj).getMessageId();
                    if (messageId != -1 && lastRead >= messageId) {
                        break;
                    }
                }
            }
        } else {
            index = 0;
        }
        if (index >= 0) {
            selection = index;
        }

        final int finalSelection = selection;
        // The selection is posted so it applies after the adapter change; nothing is posted for an
        // empty list.
        if (messagesAdapter != null && messagesAdapter.getCount() > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    messageListView.setSelectionFromTop(finalSelection, 0);
                }
            });
        }

    }

    /**
     * Synchronized with the other send entry points on this fragment's monitor.
     */
    protected synchronized void sendMessageFromCompose() {
        sendMessageText(currentDraftText());
    }

    protected void sendMessageText(String messageText) {
        // Validates and routes a single send. Empty text, or a send already in progress, is
        // rejected. Each prompt (sharing outside the business, the first privilege check) returns
        // early, and the send later re-enters through sendMessageWithAck, sendMessageFromCompose
        // or this method.
        if (TextUtils.isEmpty(messageText)) {
            LOG.warn("Can't send message: Message is empty", null);
            return;
        }

        if (sendingInProgress) {
            LOG.warn("Can't send message: Already sending an existing message.", null);
            return;
        }

        // A visible composer means a new chat. Participants are rebuilt from the field and self
        // entries removed; the chat is refused when nobody else remains or when more than 98
        // others do.
        if (startChatLayout.getVisibility() == View.VISIBLE) {
            resetRecipients();
            if (participants.isEmpty()) {
                LOG.warn("Can't send message with no recipients", null);
                betterShowDialog(DIALOG_NO_VALID_RECIPIENTS);
                return;
            }

            boolean validChat = false;

            // Filter out the account participant
            ListIterator<MessagingRecipient> iTr = participants.listIterator();
            while (iTr.hasNext()) {
                MessagingRecipient participant = iTr.next();
                ContactType contactType = participant.contact.getType();
                String contactId = participant.contact.getId();
                if (getAccount().getContactCache().isSelf(contactId, contactType)) {
                    iTr.remove();
                } else {
                    validChat = true;
                }
            }

            if (!validChat) {
                LOG.warn("You can't start a thread with yourself", null);
                betterShowDialog(DIALOG_TRYING_TO_CHAT_WITH_SELF);
                return;
            }
            // 98 others plus the sender make the 99-person limit named in the log.
            if (participants.size() > 98) {
                LOG.warn("Thread can't have greater than 99 participants (including you)", null);
                betterShowDialog(DIALOG_TOO_MANY_RECIPIENTS);
                return;
            }

            if (threadFragmentCallbacks != null) {
                threadFragmentCallbacks.onDoFetchAll();
            } else {
                LOG.warn("refreshActionBarTitle - mMessageThreadFragmentInterface is null", null);
            }
        }

        // Whether the attachment is still offered is taken from the attachment bar's visibility.
        boolean addAttachment = attachmentLayout.getVisibility() == View.VISIBLE;

        boolean inShare = attachmentLayout.getVisibility() == View.VISIBLE;
        boolean noteInThread = false;
        // The attachment counts as already in the thread if any thread attachment has the same
        // guid; sharing it again then needs no prompt.
        for (MessageAttachment attachment : threadAttachments) {
            if (attachment.getGuid().equals(attachmentGuid)) {
                noteInThread = true;
            }
        }

        // Check if the note attachment is in a business notebook or not
        boolean personalNote = true;
        // Only a note known to be personal skips the outside-business prompt; business, unknown or
        // an error all count as not personal. A notebook attachment leaves personalNote true.
        if (attachmentGuid != null && attachmentType == AttachmentType.NOTE) {
            try {
                NoteHelper.NoteSpace noteSpace = getAccount().getNoteHelper().getNoteSpace(attachmentGuid);
                if (noteSpace == NoteHelper.NoteSpace.BUSINESS || noteSpace == NoteHelper.NoteSpace.UNKNOWN) {
                    personalNote = false;
                }
            } catch (Exception e) {
                LOG.error(e, null);
                personalNote = false;
            }
        }

        // Prompts only when the attachment is offered, the account is business with an outside
        // recipient, the note is not yet in the thread, and it is not personal. Example: a
        // business note sent to one outside address in a new chat shows
        // DIALOG_SHARE_OUTSIDE_BUSINESS.
        boolean promptForAttachmentPermission = inShare && canShareAttachment() && !noteInThread && !personalNote;

        if (promptForAttachmentPermission) {
            betterShowDialog(DIALOG_SHARE_OUTSIDE_BUSINESS);
            return;
        }

        // The first send per fragment (the flag is saved across recreation) runs the privilege
        // check in the background. With no warning it re-enters this method past the check; with a
        // warning it shows DIALOG_PRIVILEGE_WARNING, whose continue button sends.
        if (firstTimePrivilegeCheck) {
            // Check the recipients' permissions on the attachment before the first send
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    return checkAttachmentPermissions();
                }

                @Override
                protected void onPostExecute(Boolean addAttachmentWarning) {
                    firstTimePrivilegeCheck = false;
                    if (addAttachmentWarning) {
                        betterShowDialog(DIALOG_PRIVILEGE_WARNING);
                    } else {
                        sendMessageText(messageText);
                    }
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        // For a new chat, the thread for these participants is looked up first and the send runs
        // as its completion; the composer is hidden at once in both cases.
        if (startChatLayout.getVisibility() == View.VISIBLE) {
            final boolean addReport = addAttachment;
            // Find the thread for the recipients before sending
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    sendMessage(messageText, addReport);
                }
            };
            FindThreadTask finder = new FindThreadForRecipientsTaskImpl(participants, r);
            finder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            sendMessage(messageText, addAttachment);
        }
        setComposerVisibility(View.GONE);
        suggestionsList.setVisibility(View.GONE);

    }

    /**
     * Sends the current draft and skips sendMessageText's checks; used once the user has answered
     * a prompt.
     */
    protected synchronized void sendMessageWithAck(boolean addAttachment) {
        String text = currentDraftText();
        sendMessage(text, addAttachment);
    }

    protected synchronized void sendMessage(String messageText, boolean addAttachment) {
        // Builds and queues the message. It is synchronized so only one send starts, and
        // sendingInProgress stays set until the task reports back.
        if (sendingInProgress) {
            return;
        }

        // Ensure that they aren't sending with a new recipient who is blocked:
        if (participants.size() == 1) {
            // A single blocked recipient stops the send and offers to unblock; that dialog's Send
            // button unblocks and then resends.
            int uid = participants.get(0).userId;
            boolean isBlocked = getAccount().getContactCache().isBlocked(uid);
            if (isBlocked) {
                betterShowDialog(DIALOG_UNBLOCK_FAILED_CONTACT);
                return;
            }
        }

        // The request is created once: for a new chat it carries the recipients' contacts,
        // otherwise the thread id. A request built before the thread existed gets the thread id
        // later, while its stored id is still 0.
        if (outgoingThread == null) {
            outgoingThread = new MessageThreadRequest();
            if (threadIdValue < 0) {
                ArrayList<Contact2> recipients = new ArrayList<>(participants.size());
                for (MessagingRecipient participant : participants) {
                    recipients.add(participant.contact);
                }
                outgoingThread.setRecipients(recipients);
            } else {
                outgoingThread.setMessageThreadId(threadIdValue);
            }
        } else {
            if (outgoingThread.getMessageThreadId() == 0 && threadIdValue != -1) {
                outgoingThread.setMessageThreadId(threadIdValue);
            }
        }

        Message2 m = new Message2();
        m.setSenderId(getAccount().getUserId());
        m.setSentAt(System.currentTimeMillis());

        String body;
        try {
            // Line breaks survive escaping: <br/> becomes a newline, the text is escaped, and each
            // newline becomes <br/> again. Example: "a<br/>b" comes out as "a<br/>b" while any
            // other markup is escaped by escapeText.
            body = messageText.replaceAll("<br/>", "\n");
            body = RichTextComposer.escapeText(body);
            body = body.replaceAll("\n", "<br/>");
            // Named non-breaking spaces are rewritten to the numeric form "&#160;", the same form
            // the compose filter produces for double spaces.
            body = body.replaceAll("&nbsp;", "&#160;");
            // The body is cut one character at a time and re-encoded until its UTF-8 size fits
            // 2048 minus the wrapper. With the 11-byte wrapper the limit is 2037 bytes, so a
            // 2040-byte ASCII body loses three characters.
            byte[] bodyBytes = body.getBytes("UTF-8");

            // Check length:
            while (bodyBytes != null && bodyBytes.length > 2048 - messageWrapperBytes) {
                // Try to reduce the size:
                body = body.substring(0, body.length() - 1);
                bodyBytes = body.getBytes("UTF-8");
                LOG.warn("Had to trim message", null);
            }

            // Wrapped after trimming, since the wrapper's bytes were already reserved above.
            body = "<msg>" + body + "</msg>";
        } catch (Exception e) {
            LOG.error("Error building message", e);
            return;
        }
        m.setBody(body);

        // The thread id is put on the message only for a synced thread.
        if (threadIdValue >= 0) {
            m.setMessageThreadId(threadIdValue);
            setThreadId(threadIdValue);
        }

        // Set before the task starts, so a quick second tap is refused until the task calls back.
        sendingInProgress = true;

        SendMessageTask sendTask = new SendMessageTask(m, this);
        sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addAttachment);

        if (addAttachment) {
            // We've successfully used an attachment in a chat
            getAccount().getPreferences().chatAttachmentUsed.set(Boolean.TRUE);
        }

        // Promotions are evaluated after every send.
        maybeShowPromotions();

        // Clears the field and resets the hint for a just-sent message, so the attachment ghost
        // text is not offered again; the now-empty text then removes the stored drafts.
        composeText.setText(null);
        updateHint(new MessageItem(m), true);
        updateSendButton(0);

        saveDrafts();
    }

    public void setFragmentCallbacks(MessageThreadFragment.MessageThreadFragmentInterface messageThreadFragmentInterface) {
        this.threadFragmentCallbacks = messageThreadFragmentInterface;
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        updateSuggestionsVisibility();
    }

    @Override
    public void onFinishRequested() {
        finishActivity();
    }

    @Override
    public void onRecipientRemoved(RecipientItem recipient) {
        // Removes the first participant with a matching contact id and type value, and stops right
        // after, so the for-each iterator is not used after the removal. It then looks up a thread
        // for the remaining participants.
        participants.size();
        for (MessagingRecipient participant : participants) {
            Contact2 contact = participant.contact;
            if (contact.getId().equals(recipient.mContactId) &&
                    contact.getType().getValue() == recipient.mContactType.getValue()) {
                participants.remove(participant);
                break;
            }
        }

        FindThreadTask finder = new FindThreadForRecipientsTaskImpl(participants, null);
        finder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void resetRecipients() {
        // Commits any typed text as a recipient first, then rebuilds participants from the field
        // in its order.
        recipientField.commitPendingText();
        participants.clear();
        for (RecipientItem recipient : recipientField.getRecipients()) {
            addRecipientItem(recipient);
        }
        refreshActionBarTitle();
    }

    @Override
    public void onRecipientValidationChanged(boolean accepted) {
    }

    @Override
    public void onRecipientsAdded(List<RecipientItem> recipients) {
        // Adds each new recipient, then looks up an existing thread for the resulting
        // participants.
        if (!recipients.isEmpty()) {
            for (RecipientItem recipient : recipients) {
                addRecipientItem(recipient);
            }
        }
        FindThreadTask finder = new FindThreadForRecipientsTaskImpl(participants, null);
        finder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void setComposerVisibility(int visibility) {
        // Shows or hides the composer and the recipient field together; showing also moves focus
        // to the focus stealer. In the slide-up activity the change is also sent to the parent
        // fragment as an intent, which needs parentFragment to be set there.
        startChatLayout.setVisibility(visibility);
        if (recipientField != null) {
            recipientField.setVisibility(visibility);
        }

        if (focusStealer != null) {
            focusStealer.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                focusStealer.requestFocus();
            }
        }

        if (hostActivity instanceof SlideUpMessageThreadActivity) {
            Intent intent = new Intent("com.evernote.messaging.ACTION_TO_FIELD_VISIBILITY_CHANGED").putExtra("EXTRA_VISIBLE", visibility == View.VISIBLE);
            parentFragment.startIntentForResult(intent, -1);
        }
    }

    @Override
    public int getDialogId() {
        return 4650;
    }

    @Override
    public void onDialogResult(DialogInterface di, int value, EvernoteDialogFragment e) {
        // Only the set-password dialog is handled here. Accepting opens user setup with request
        // 100, whose result later shows the promotion; declining shows the promotion at once.
        // Other dialogs get the click forwarded to their own handler.
        String tag = e.getFragmentTag();
        switch (tag) {
            case "SetPasswordDialogFragment":
                if (value == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(mActivity, UserSetupActivity.class);
                    intent.putExtra("EXTRA_GA_TRACKER_CATEGORY", "workChat");
                    startActivityForResult(intent, 100);
                } else {
                    showFlePromotionDialog();
                }
                break;
            default:
                e.onClick(di, value);
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        // Creates the dialog for an id passed to betterShowDialog; an unknown id gives null.
        // Buttons close their dialog with betterRemoveDialog and the same id.
        Dialog dialog = null;
        AlertDialog.Builder builder;
        switch (id) {
            case DIALOG_ATTACH_PERMISSIONS:
                // This dialog is shown here and returned directly. Stop sharing is hidden and the
                // current privilege preselected; OK maps the choice to matching notebook and note
                // privileges, then reruns the permission check to refresh the labels.
                final SharePermissionDialog attachDialog = new SharePermissionDialog(hostActivity, mActivity.getString(R.string.share_dialog_title));
                attachDialog.setOptionVisibility(R.id.stop_sharing, View.GONE);

                if (attachmentType == AttachmentType.NOTE) {
                    attachDialog.selectPrivilege(toNotebookPermission(notePermission));
                } else {
                    attachDialog.selectPrivilege(notebookPermission);
                }

                attachDialog.show();
                attachDialog.setOkListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (attachDialog.getSelectedId()) {
                            case R.id.can_edit:
                                notebookPermission = NotebookPermissionType.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
                                notePermission = SharePrivilege.MODIFY_NOTE;
                                break;
                            case R.id.can_edit_n_invite:
                                notebookPermission = NotebookPermissionType.FULL_ACCESS;
                                notePermission = SharePrivilege.FULL_ACCESS;
                                break;
                            case R.id.can_view:
                                notebookPermission = NotebookPermissionType.READ_NOTEBOOK_PLUS_ACTIVITY;
                                notePermission = SharePrivilege.READ_NOTE;
                                break;
                            default:
                                break;
                        }
                        attachDialog.dismiss();
                        startPermissionCheck();
                    }
                });

                attachDialog.setCancelListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        attachDialog.dismiss();
                    }
                });
                return attachDialog;
            case DIALOG_SHARE_OUTSIDE_BUSINESS:
                // Lists recipients outside the business in HTML, judged by the participant flag
                // or, before participants exist, by the contact cache. A missing name comes from
                // the display-name cache with an unknown-user fallback. OK logs and sends with the
                // attachment; cancel only logs.
                StringBuilder builderHtml = new StringBuilder(hostActivity.getString(R.string.business_chat_share_question)).append("<br/>");
                List<String> users = new ArrayList<>();
                int recipientCount = 0;
                if (canShareAttachment()) {
                    IdentityUtil.UserInfoKey key = new IdentityUtil.UserInfoKey();
                    if (!participants.isEmpty()) {
                        for (MessagingRecipient participant : participants) {
                            if (!participant.inSameBusiness) {
                                String name = participant.contact.getName();
                                if (TextUtils.isEmpty(name)) {
                                    key.contactId = "" + participant.contact.getId();
                                    key.contactType = participant.contact.getType();
                                    MessagingManager userProfileCache = getAccount().getContactCache();
                                    name = userProfileCache.getDisplayName(key, hostActivity.getString(R.string.unknown_evernote_user));
                                }
                                users.add(name);
                                recipientCount++;
                            }
                        }
                    } else {
                        List<RecipientItem> inputParticipants = recipientField.getRecipients();
                        if (!inputParticipants.isEmpty()) {
                            for (RecipientItem item : inputParticipants) {
                                if (!getAccount().getContactCache().isBusinessContact(item.mContactId, item.mContactType)) {
                                    key.contactId = item.mContactId + "";
                                    key.contactType = item.mContactType;
                                    MessagingManager userProfileCache = getAccount().getContactCache();
                                    users.add(userProfileCache.getDisplayName(key, hostActivity.getString(R.string.unknown_evernote_user)));
                                    recipientCount++;
                                }
                            }
                        }
                    }
                }
                Spanned warning = Html.fromHtml(builderHtml.append(
                        pluralsFormatter.format(R.string.plural_business_chat_share_statement,
                                "N", Integer.toString(recipientCount),
                                "USERLIST", MessageUtil.formatNames(mActivity, users))).toString());
                dialog = new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.business_chat_share_title)
                        .setMessage(warning)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logShareOutsideBusiness(attachmentType, true);
                                sendMessageWithAck(true);
                                betterRemoveDialog(DIALOG_SHARE_OUTSIDE_BUSINESS);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logShareOutsideBusiness(attachmentType, false);
                                betterRemoveDialog(DIALOG_SHARE_OUTSIDE_BUSINESS);
                            }
                        }).create();
                break;
            case DIALOG_NO_VALID_RECIPIENTS:
                dialog = new AlertDialog.Builder(hostActivity)
                        .setTitle(R.string.no_valid_contacts_title)
                        .setMessage(R.string.no_valid_contacts_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(DIALOG_NO_VALID_RECIPIENTS);
                            }
                        })
                        .create();
                break;
            case DIALOG_FAILURE_RESPONSE:
                builder = new AlertDialog.Builder(hostActivity);
                builder.setTitle(R.string.no_valid_contacts_title);

                // The text differs for one or several participants; the buttons offer to edit the
                // recipients or delete the thread.
                if (participants.size() > 1) {
                    builder.setMessage(R.string.invalid_contacts_message_multi);
                } else {
                    builder.setMessage(R.string.invalid_contacts_message_single);
                }

                builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(DIALOG_FAILURE_RESPONSE);

                        // Update reopens the composer with the participants as field items, using
                        // the contact id as the name where none exists, and wires the done button
                        // to send.
                        setComposerVisibility(View.VISIBLE);

                        // Populate the recipient list:
                        ArrayList<RecipientItem> recipientList = new ArrayList<>(participants.size());
                        for (MessagingRecipient recipient : participants) {
                            if (TextUtils.isEmpty(recipient.contact.getName())) {
                                Contact2 contact = recipient.contact;
                                contact.setName(contact.getId());
                            }
                            RecipientItem item = new RecipientItem(ContactProviderType.Identities.getProvider(), recipient.contact.getName(),
                                    recipient.contact.getId(), recipient.contact.getType());
                            item.mUserId = recipient.userId;
                            recipientList.add(item);
                        }
                        recipientField.setRecipients(recipientList);
                        // Manually show the next button
                        View nextButton = startChatLayout.findViewById(R.id.done);
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setOnClickListener(new SendMessageClickListener(MessageThreadChatFragment.this));
                    }
                }).setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(DIALOG_FAILURE_RESPONSE);
                        // Delete removes the outbound thread when there is no synced one,
                        // otherwise the synced thread, then closes the screen.
                        final boolean outboundMessage = threadIdValue < 0;
                        long threadIdToDelete = (outboundMessage) ? outboundThreadIdValue : threadIdValue;
                        new MessageUtil.DeleteThreadTask(hostActivity, getAccount(), threadIdToDelete, outboundMessage)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        finishActivity();
                    }
                });
                dialog = builder.create();
                break;
            case DIALOG_DELETE_CHAT:
                String messageString;

                // The group text includes the participant count.
                if (participants != null && participants.size() > 1) {
                    messageString = mActivity.getResources().getString(R.string.message_thread_delete_group_chat_message, participants.size());
                } else {
                    messageString = mActivity.getResources().getString(R.string.message_thread_delete_chat_message);
                }

                dialog = new ENAlertDialogBuilder(hostActivity)
                        .setMessage(messageString)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(DIALOG_DELETE_CHAT);
                                final boolean outboundMessage = threadIdValue < 0;
                                long threadIdToDelete = (outboundMessage) ? outboundThreadIdValue : threadIdValue;
                                new MessageUtil.DeleteThreadTask(hostActivity, getAccount(), threadIdToDelete, outboundMessage)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                finishActivity();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(DIALOG_DELETE_CHAT);
                            }
                        })
                        .create();
                break;
            case DIALOG_CHAT_OPTIONS:
                // Maps a participant index to its wanted blocked state. With several participants
                // the adapter fills it; with one, the single entry is the opposite of the current
                // state, so confirming toggles it.
                final HashMap<Integer, Boolean> checked = new HashMap<>();
                ENAlertDialogBuilder b = new ENAlertDialogBuilder(hostActivity);
                int positiveRes;

                if (participants.size() > 1) {
                    b.setTitle(R.string.block_contact_select);
                    b.setAdapter(new ParticipantAdapter(hostActivity, getAccount(), participants, checked), null);
                    positiveRes = R.string.apply;
                } else {
                    boolean isBlocked = getAccount().getContactCache().isBlocked(participants.get(0).userId);
                    checked.put(0, !isBlocked);
                    b.setMessage(Html.fromHtml(hostActivity.getString((isBlocked) ? R.string.unblock_contact_confirm : R.string.block_contact_confirm,
                            participants.get(0).contact.getName())));
                    positiveRes = (isBlocked) ? R.string.unblock : R.string.block;
                }

                b.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.trackEvent("/workChat", "block_user", "block", 0L);
                        betterRemoveDialog(DIALOG_CHAT_OPTIONS);

                        // Go through all participants, and change their blocked state
                        final ArrayList<Integer> shouldChange = new ArrayList<>();
                        final ArrayList<Boolean> shouldBlock = new ArrayList<>();

                        // Only participants whose wanted state differs from the current one are
                        // changed, with user ids and states kept in parallel lists. Example: one
                        // unblocked participant has entry 0 = true, which differs from false, so
                        // it is blocked.
                        for (int i = 0; i < participants.size(); i++) {
                            MessagingRecipient recipient = participants.get(i);
                            if (checked.containsKey(i) && getAccount().getContactCache().isBlocked(recipient.userId)
                                    != checked.get(i).booleanValue()) {
                                shouldChange.add(recipient.userId);
                                shouldBlock.add(checked.get(i));
                            }
                        }

                        // The cache update runs on a new thread; the list and menu then refresh on
                        // the handler, and the blocked updates go out through the sync service.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getAccount().getContactCache().setBlockedStates(shouldChange, shouldBlock);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isDestroyedOrDetached()) {
                                            messagesAdapter.notifyDataSetInvalidated();
                                            hostActivity.invalidateOptionsMenu();
                                        }
                                    }
                                });
                                MessageSyncService.startAction(getAccount(),
                                        "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION",
                                        null);
                            }
                        }).start();

                    }
                });
                b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.trackEvent("/workChat", "block_user", "cancel", 0L);
                        betterRemoveDialog(DIALOG_CHAT_OPTIONS);
                    }
                });

                androidx.appcompat.app.AlertDialog blockDialog = b.create();

                // Multiple choice is set on the created dialog's list, so several participants can
                // be ticked.
                if (participants.size() > 1) {
                    ListView list = blockDialog.getListView();
                    list.setItemsCanFocus(false);
                    list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                }
                dialog = blockDialog;
                break;
            case DIALOG_UNBLOCK_FAILED_CONTACT:
                builder = new AlertDialog.Builder(hostActivity);
                builder.setTitle(R.string.unblock_contact_on_send_title);
                builder.setMessage(Html.fromHtml(hostActivity.getString(R.string.unblock_contact_on_send_body, participants.get(0).contact.getName())));
                // Send unblocks the single participant, then resends with the attachment if its
                // bar is still visible.
                builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(DIALOG_UNBLOCK_FAILED_CONTACT);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getAccount().getContactCache().setBlocked(participants.get(0).userId, false);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isDestroyedOrDetached()) {
                                            messagesAdapter.notifyDataSetInvalidated();
                                            hostActivity.invalidateOptionsMenu();
                                        }

                                        sendMessageWithAck(attachmentLayout.getVisibility() == View.VISIBLE);
                                    }
                                });
                                MessageSyncService.startAction(getAccount(),
                                        "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION", null);
                            }
                        }).start();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(DIALOG_UNBLOCK_FAILED_CONTACT);
                    }
                });
                dialog = builder.create();
                break;
            case DIALOG_PRIVILEGE_WARNING:
                builder = new AlertDialog.Builder(hostActivity);
                builder.setTitle(R.string.privilege_warning_dialog_title);
                builder.setMessage(privilegeWarning);
                // Continue re-enters the compose send; firstTimePrivilegeCheck is already false
                // then, so the check does not run again.
                builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendMessageFromCompose();
                        betterRemoveDialog(DIALOG_PRIVILEGE_WARNING);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(DIALOG_PRIVILEGE_WARNING);
                    }
                });
                dialog = builder.create();
                break;
            case DIALOG_CREATE_ANDROID_SHORTCUT:
                View layout = hostActivity.getLayoutInflater().inflate(R.layout.add_to_homescreen_dialog, null);
                final EditText titleEdit = (EditText) layout.findViewById(R.id.shortcut_title);
                // Prefill with the thread topic
                MessageThreadFragment.MessageThreadFragmentInterface callbacks = threadFragmentCallbacks;
                if (callbacks != null) {
                    String initialTitle = callbacks.onGetShortcutTitle();
                    if (TextUtils.isEmpty(initialTitle)) {
                        // Otherwise prefill with the thread users:
                        TextView titleView = callbacks.getTitleView();
                        if (titleView != null) {
                            ThreadUserInfoView threadUserInfoView = (ThreadUserInfoView) titleView.findViewById(R.id.threadUserInfo);
                            if (threadUserInfoView != null && threadUserInfoView.getText() != null) {
                                initialTitle = threadUserInfoView.getText().toString();
                            }
                        }
                    }
                    EditTextUtil.setTextAndMoveCursor(titleEdit, initialTitle);
                } else {
                    LOG.warn("buildDialog - mMessageThreadFragmentInterface is null", null);
                }
                // Save builds a thread-view intent from the fragment arguments plus the current
                // thread id and creates a home-screen shortcut; an empty title falls back to the
                // default chat label. Cancel does nothing further.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            String title = titleEdit.getText().toString();
                            if (TextUtils.isEmpty(title)) {
                                title = hostActivity.getString(R.string.work_chat);
                            }
                            Bundle extras = MessageThreadChatFragment.this.getArguments();
                            if (extras == null) {
                                extras = new Bundle();
                            }
                            extras.putLong("ExtraThreadId", threadIdValue);
                            Intent intent = new Intent("com.obnevio.action.VIEW_MESSAGE_THREAD")
                                    .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // create the shortcut
                            HomeShortcuts.createShortcut(getAccount(), title, intent, R.drawable.ic_launcher_work_chat_shortcut);
                        }
                    }
                };

                dialog = DialogFactory.createPaddedEnAlertDialogBuilder(hostActivity)
                        .setView(layout)
                        .setTitle(R.string.shortcut_title)
                        .setPositiveButton(R.string.save, listener)
                        .setNegativeButton(R.string.cancel, listener)
                        .create();
                break;
            case DIALOG_TOO_MANY_RECIPIENTS:
                // Formats the same 98-recipient limit that sendMessageText enforces.
                dialog = new AlertDialog.Builder(hostActivity)
                        .setTitle(R.string.too_many_contacts_title)
                        .setMessage(String.format(hostActivity.getString(R.string.too_many_contacts_message), 98))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(DIALOG_TOO_MANY_RECIPIENTS);
                            }
                        })
                        .create();
                break;
            case DIALOG_TRYING_TO_CHAT_WITH_SELF:
                dialog = new AlertDialog.Builder(hostActivity)
                        .setTitle(R.string.trying_to_chat_with_self_title)
                        .setMessage(R.string.trying_to_chat_with_self_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(DIALOG_TRYING_TO_CHAT_WITH_SELF);
                            }
                        })
                        .create();
                break;
            case DIALOG_CHANGE_TOPIC:
                LinearLayout content = (LinearLayout) View.inflate(hostActivity, R.layout.rename_dialog_content, null);
                final EditText topicNameEditText = (EditText) content.findViewById(R.id.rename_edit_text);

                // Tell the user when the topic duplicates another thread
                if (parentFragment instanceof MessageThreadFragment && ((MessageThreadFragment) parentFragment).duplicateTopic) {
                    TextView customMessageTextView = (TextView) content.findViewById(R.id.custom_message);
                    customMessageTextView.setVisibility(View.VISIBLE);
                    customMessageTextView.setText(R.string.set_topic_duplicate_thread_message);
                }
                topicNameEditText.setText(topicText);

                dialog = new ENAlertDialogBuilder(hostActivity)
                        .setTitle(R.string.set_a_topic)
                        .setView(content)
                        .setPositiveButton(R.string.ok, new RenameClickListener(this, topicNameEditText))
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                topicText = null;
                                betterRemoveDialog(DIALOG_CHANGE_TOPIC);
                            }
                        })
                        .create();
                break;
            case DIALOG_PROGRESS:
                // Returned directly, like the attach-permission dialog.
                ProgressDialog progressDialog = new ProgressDialog(hostActivity);
                progressDialog.setMessage(hostActivity.getResources().getString(R.string.please_wait));
                progressDialog.setIndeterminate(true);
                return progressDialog;
            case DIALOG_PENDING_MESSAGES_BLOCK_CHAT_OPTIONS:
                dialog = DialogFactory.createPaddedEnAlertDialogBuilder(hostActivity)
                        .setMessage(R.string.error_message_pending_chat)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(DIALOG_PENDING_MESSAGES_BLOCK_CHAT_OPTIONS);
                            }
                        })
                        .create();
                break;
            default:
                break;
        }

        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 comes from the set-password flow; 4651 with RESULT_OK reloads the recipient
        // field's contacts; every other code goes to the superclass.
        switch (requestCode) {
            case 100:
                showFlePromotionDialog();
                break;
            case 4651:
                if (resultCode == Activity.RESULT_OK) {
                    recipientField.reloadContacts();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resolves the plural formatter, builds the refresh processor, sets up the page with the
        // parent fragment, and measures the message wrapper.
        pluralsFormatter = ComponentResolver.INSTANCE.resolve(this, PluralFormatterProvider.class).getFormatter();

        super.onCreate(savedInstanceState);

        // Drains every queued bundle under the queue's lock and merges them. Scroll and UI refresh
        // apply if any bundle asked; the ids and the recipient-field flag come from the last
        // bundle that carried an id, and an id that bundle omits is kept from earlier ones.
        // Example: {scroll}, {threadId 5}, {outboundThreadId 9} refresh thread 5 with outbound 9,
        // scrolling.
        bundleQueueProcessor = new ThrottledTaskQueue<Queue<Bundle>>(maxRecentMessages, true) {
            @Override
            public void process(Queue<Bundle> bundles) {
                boolean scroll = false;
                boolean refreshUIElements = false;
                boolean refreshRecipients = false;

                long newestThreadId = -2L;
                long newestOutboundThreadId = -2L;
                // Same lock that queueRefresh holds while adding, because the queue handed to
                // submit is pendingBundles itself.
                synchronized (bundles) {
                    while (!bundles.isEmpty()) {
                        Bundle bundle = bundles.poll();
                        scroll = scroll || bundle.getBoolean("scroll", false);
                        if (bundle.containsKey("threadId") || bundle.containsKey("outboundThreadId")) {
                            newestThreadId = bundle.getLong("threadId", newestThreadId);
                            newestOutboundThreadId = bundle.getLong("outboundThreadId", newestOutboundThreadId);
                            refreshRecipients = bundle.getBoolean("updatedFromRecipientField", false);
                        }
                        refreshUIElements = refreshUIElements || bundle.getBoolean("refreshUiElements", false);
                    }
                }
                // Runs the merged refresh outside the lock, so new requests can queue while it
                // works.
                refreshMessagesInternal(scroll, newestThreadId, newestOutboundThreadId, refreshUIElements, refreshRecipients);

            }
        };

        initPageFragment(mActivity, (EvernoteFragment) getParentFragment());
        // 10 is kept only if encoding throws; otherwise the wrapper's UTF-8 length of 11 bytes is
        // reserved from the 2048-byte limit.
        messageWrapperBytes = 10;
        try {
            messageWrapperBytes = "<msg></msg>".getBytes("UTF-8").length;
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and picks the recipient field variant. It then restores state or
        // reads the arguments and wires the compose field, its filter, the dismiss button and the
        // recipient watcher. Last, it sets up suggestions, queues the first refresh and logs the
        // page.
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.message_thread_fragment, container, false);
        messageListView = (ListView) rootView.findViewById(R.id.message_list);
        cardViewHolder = (FrameLayout) rootView.findViewById(R.id.card_view_holder);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        composeText = (EditText) rootView.findViewById(R.id.compose_text);
        sendButton = (Button) rootView.findViewById(R.id.send_button);
        fleCardLayout = (FrameLayout) rootView.findViewById(R.id.fle_card);

        attachmentLayout = (ViewGroup) rootView.findViewById(R.id.new_attachment_layout);
        attachmentLayout.setVisibility(View.GONE);
        attachmentIconView = (TextView) attachmentLayout.findViewById(R.id.attachment_icon);
        attachmentTitleView = (TextView) attachmentLayout.findViewById(R.id.attachment_title);
        permissionsLayout = (LinearLayout) attachmentLayout.findViewById(R.id.permissions_layout);
        attachmentPermissionsView = (TextView) attachmentLayout.findViewById(R.id.permissions_text);

        View dismiss = attachmentLayout.findViewById(R.id.dismiss);
        permissionsExplanationLayout = (LinearLayout) rootView.findViewById(R.id.permissions_explanation_layout);
        permissionsExplanationText = (TextView) rootView.findViewById(R.id.permissions_explanation_text);
        permissionsExplanationLine = rootView.findViewById(R.id.permissions_explanation_text_line);
        int theme = getArguments() != null ? getArguments().getInt("EXTRA_THEME", 0) : 0;
        // Theme 1 inflates the modal stub and any other value the standard one; recipient_field is
        // looked up after either.
        if (theme == 1) {
            ((ViewStub) rootView.findViewById(R.id.recipient_field_stub_modal)).inflate();
        } else {
            ((ViewStub) rootView.findViewById(R.id.recipient_field_stub_standard)).inflate();
        }
        recipientField = (RecipientField) rootView.findViewById(R.id.recipient_field);
        focusStealer = rootView.findViewById(R.id.focus_stealer);
        startChatLayout = (ViewGroup) rootView.findViewById(R.id.start_chat_layout);
        suggestionsList = (ListView) rootView.findViewById(R.id.suggestions_list);

        // On rotate use values in savedInstanceState.
        if (savedInstanceState != null) {
            // On recreation the saved state replaces argument handling; the keys match
            // onSaveInstanceState, and the recipients are kept in pendingRecipients.
            threadIdValue = savedInstanceState.getLong("SSThreadId", -1L);
            outboundThreadIdValue = savedInstanceState.getLong("SSOutboundThreadId", -1L);
            failedOutboundThreadId = savedInstanceState.getLong("SSmFailedContactsOutboundThreadId", -1L);

            composeText.setText(savedInstanceState.getString("SSComposeDraft", ""));

            pendingRecipients = savedInstanceState.getParcelableArray("SSRecipients");

            int attachmentTypeInt = savedInstanceState.getInt("SSAttachmentType", -1);
            if (attachmentTypeInt >= 0) {
                attachmentType = AttachmentType.findByValue(attachmentTypeInt);
                attachmentGuid = savedInstanceState.getString("SSAttachmentGuid");
                attachmentTitle = savedInstanceState.getString("SSAttachmentTitle");
                attachmentDismissed = savedInstanceState.getBoolean("SSAttachmentDismissed");

                // Only the privilege for the attachment's type is restored; an unknown stored
                // value is logged and the default is kept.
                if (attachmentType == AttachmentType.NOTEBOOK) {
                    int notePermissionInt = savedInstanceState.getInt("SSNotebookAttachmentPermission",
                            NotebookPermissionType.FULL_ACCESS.getValue());
                    NotebookPermissionType permission = NotebookPermissionType.findByValue(notePermissionInt);
                    if (permission != null) {
                        notebookPermission = permission;
                    } else {
                        LOG.debug("onCreateView - bad value for notebook permission state in saved instance bundle: " + notePermissionInt, null);
                    }
                } else if (attachmentType == AttachmentType.NOTE) {
                    int notePermissionInt = savedInstanceState.getInt("SSNoteAttachmentPermission",
                            SharePrivilege.FULL_ACCESS.getValue());
                    SharePrivilege permission = SharePrivilege.findByValue(notePermissionInt);
                    if (permission != null) {
                        notePermission = permission;
                    } else {
                        LOG.debug("onCreateView - bad value for note permission state in saved instance bundle: " + notePermissionInt, null);
                    }
                }
            }
            openNotesFullscreen = savedInstanceState.getBoolean("SSOpenNotesInFullscreen", false);
            firstTimePrivilegeCheck = savedInstanceState.getBoolean("first_time_privilege_check", true);
        } else {
            // First creation: with reloadMode false, handleArguments only sets the ids and queues
            // nothing, so the handler is not needed yet.
            handleArguments(getArguments(), false);
        }

        // Created on the thread running onCreateView; every runnable posted from background work
        // runs there.
        handler = new Handler();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessageFromCompose();
            }
        });

        composeText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Sends on a key-down of Enter or the send action; a call without a key event is not
        // handled.
        composeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_ACTION_SEND || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        sendMessageFromCompose();
                        return true;
                    }
                }
                return false;
            }
        });

        // Re-evaluates the send button after every edit.
        composeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton(s == null ? 0 : s.length());
            }
        });

        // Add a filter to limit the size of the message and encode special characters:
        InputFilter[] filters = composeText.getFilters();
        // Keeps the field's existing filters and appends one more, built with the message byte
        // budget and a character replacer.
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        int index = 0;
        for (InputFilter filter : filters) {
            newFilters[index++] = filter;
        }

        newFilters[index] = new AudioFileHelper(2048 - messageWrapperBytes, false,
                new AudioFileHelper.CharReplacer() {
                    // Replacement returned for a double space.
                    private final char[] equivs = "&#160;".toCharArray();

                    @Override
                    public char[] replace(char input, char next) {
                        // Printable ASCII from space to '~' is looked up in the entity table. Two
                        // spaces in a row become "&#160;", so the double space survives.
                        if (input <= '~' && input >= ' ') {
                            if (input == ' ' && next == ' ') {
                                // Represent double spaces with an html equivalent:
                                return equivs;
                            }
                            // Printable ASCII goes through the HTML attribute escaper, so markup
                            // characters are stored as entities.
                            return html.HtmlAttributeWriter.escape(String.valueOf(input)).toCharArray();
                        }
                        // Any other char becomes a decimal character reference. Example: 'é' (233)
                        // becomes "&#233;".
                        return ("&#" + (int) input + ";").toCharArray();
                    }
                });
        composeText.setFilters(newFilters);

        // Dismissing logs the detach by attachment type, marks the attachment dismissed and
        // refreshes; the permission check then hides the attachment views.
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String category = null;

                if (attachmentType == AttachmentType.NOTE) {
                    category = "detach_note";
                } else if (attachmentType == AttachmentType.NOTEBOOK) {
                    category = "detach_notebook";
                }

                if (category != null) {
                    Tracker.trackEvent("workChat", "detach_content", category, 0L);
                }
                attachmentDismissed = true;

                refreshMessages(false);
            }
        });

        recipientField.setActivityInterface(this);
        recipientField.getEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Typing in the recipient field updates the suggestions, the send state and the
        // empty-state card; a complete email address also rechecks attachment permissions.
        recipientField.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSuggestionsVisibility();
                updateSendEnabled();
                updateEmptyState();

                if (!TextUtils.isEmpty(editable.toString())
                        && Patterns.EMAIL_ADDRESS.matcher(editable.toString()).matches()) {
                    startPermissionCheck();
                }
            }
        });

        // Suggestions are set up from the ids just read, before the first refresh is queued.
        setupSuggestions();

        refreshMessages(false);

        // The page view is the conversation for a real thread, and otherwise the composer, chosen
        // by attachment type.
        if (threadIdValue > 0) {
            // The reply/conversation view
            Tracker.trackPageView("/workChat_conversation");
        } else if (attachmentType != null) {
            switch (attachmentType) {
                case NOTE:
                    Tracker.trackPageView("/workChat_composer_note");
                    break;
                case NOTEBOOK:
                    Tracker.trackPageView("/workChat_composer_notebook");
                    break;
                default:
                    Tracker.trackPageView("/workChat_composer_empty");
                    break;
            }
        } else {
            // Composer for a new empty message
            Tracker.trackPageView("/workChat_composer_empty");
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the processor and clears the field, so later queueRefresh calls only leave their
        // bundles queued.
        super.onDestroy();
        ThrottledTaskQueue<Queue<Bundle>> processor = bundleQueueProcessor;
        if (processor != null) {
            processor.shutdown();
            bundleQueueProcessor = null;
        }
    }

    @Override
    public void onPause() {
        // Stops the periodic row redraw while paused.
        super.onPause();
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        // Runs a refresh that handleSyncEvent deferred, then restarts the periodic redraw.
        super.onResume();
        if (resumeRefresh) {
            refreshMessages(false);
            resumeRefresh = false;
        }
        handler.post(refreshRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the ids, the draft, the field's recipients and the attachment state under the keys
        // onCreateView reads; both privileges are saved whatever the attachment type.
        super.onSaveInstanceState(outState);

        outState.putLong("SSThreadId", threadIdValue);
        outState.putLong("SSOutboundThreadId", outboundThreadIdValue);
        outState.putString("SSComposeDraft", composeText.getText().toString());

        // The field's recipients are also copied into pendingRecipients.
        pendingRecipients = new RecipientItem[recipientField.getRecipients().size()];
        recipientField.getRecipients().toArray(pendingRecipients);
        outState.putParcelableArray("SSRecipients", pendingRecipients);

        if (attachmentType != null) {
            outState.putInt("SSAttachmentType", attachmentType.getValue());
            outState.putString("SSAttachmentGuid", attachmentGuid);
            outState.putString("SSAttachmentTitle", attachmentTitle);
            outState.putBoolean("SSAttachmentDismissed", attachmentDismissed);
            outState.putInt("SSNotebookAttachmentPermission", notebookPermission.getValue());
            outState.putInt("SSNoteAttachmentPermission", notePermission.getValue());

        }
        outState.putBoolean("first_time_privilege_check", firstTimePrivilegeCheck);
        outState.putBoolean("SSOpenNotesInFullscreen", openNotesFullscreen);
        outState.putLong("SSmFailedContactsOutboundThreadId", failedOutboundThreadId);
    }

    @Override
    public void onStart() {
        // Marks chat as visible in the account preferences and restores the draft; onStop reverses
        // both.
        super.onStart();

        getAccount().getPreferences().workChatVisible.set(Boolean.TRUE);

        restoreDraft();
    }

    @Override
    public void onStop() {
        super.onStop();

        getAccount().getPreferences().workChatVisible.set(Boolean.FALSE);

        saveDrafts();
    }

    public void sendPendingMessage() {
        // Asks the sync service to send queued messages, and arranges for the next broadcast
        // refresh to wait, through pendingRefresh.
        pendingRefresh = true;
        MessageSyncService.startAction(getAccount(),
                "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);
    }

    protected void updateSuggestionsVisibility() {
        // Hides suggestions for a synced thread or while the recipient field has text. With
        // participants, the list stays visible only while the viewers header shows and either no
        // recipient is selected or some viewer is not yet a recipient (then its adapter is
        // cleared). With no participants the list shows with the suggestions adapter put back.
        if (threadIdValue > 0) {
            suggestionsList.setVisibility(View.GONE);
            return;
        }

        // If there is text we definitely want to hide the suggestions
        if (!TextUtils.isEmpty(recipientField.getCurrentText())) {
            suggestionsList.setVisibility(View.GONE);
            return;
        }

        if (participants != null && !participants.isEmpty()) {
            LinearLayout layout = this.viewersLayout;
            if (layout != null && layout.getVisibility() == View.VISIBLE) {
                // Show the suggestions when a viewer of the note is not selected yet
                final List<RecipientItem> selectedList = recipientField.getRecipients();
                if (selectedList != null && !selectedList.isEmpty()) {
                    for (AvatarEntry entry : viewersLayout.getViewers()) {
                        if (!selectedList.contains(new RecipientItem(entry))) {
                            suggestionsList.setVisibility(View.VISIBLE);
                            suggestionsList.setAdapter(null);
                            return;
                        }
                    }
                } else {
                    suggestionsList.setVisibility(View.VISIBLE);
                    return;
                }
            }
            suggestionsList.setVisibility(View.GONE);
        } else {
            suggestionsList.setVisibility(View.VISIBLE);
            ListAdapter adapter = suggestionsList.getAdapter();
            if (adapter != suggestionsAdapter) {
                suggestionsList.setAdapter(suggestionsAdapter);
            }
        }
    }

    /**
     * Updates the hint text for the message entry field based on the attachment
     * type and contents of the most recently sent message.
     *
     * @param lastChatItem    the most recently sent message
     * @param justSentMessage flag indicating if the message was just sent
     */
    protected void updateHint(MessageItem lastChatItem, boolean justSentMessage) {
        // ghostTextMode and the hint are chosen together in priority order. An offered attachment
        // (not dismissed, not just sent) gives mode 2 for a note or 3 for a notebook. A received
        // message with attachments gives mode 1. A message from someone else, or a participant
        // change, gives the reply hint in mode 0. Anything else gives the default hint.
        final Message2 lastMessage = (lastChatItem == null) ? null : lastChatItem.getMessage();
        int hint = R.string.add_a_message;
        if (attachmentType != null && !attachmentDismissed && !justSentMessage) {
            switch (attachmentType) {
                case NOTE:
                    ghostTextMode = 2;
                    hint = R.string.take_a_look_at_this_note;
                    break;
                case NOTEBOOK:
                    ghostTextMode = 3;
                    hint = R.string.take_a_look_at_this_notebook;
                    break;
                default:
                    ghostTextMode = 0;
                    break;
            }
        } else if (lastMessage != null && lastMessage.isSetAttachments()
                && lastMessage.getSenderId() != getAccount().getUserId()) {
            // Suggest a reply to a received attachment
            ghostTextMode = 1;
            hint = R.string.got_it_thanks;
        } else if (lastMessage != null && lastMessage.getSenderId() != getAccount().getUserId()
                || (lastChatItem != null && lastChatItem.getChange() != null)) {
            // The last message is from someone else or is a participant change
            ghostTextMode = 0;
            hint = R.string.send_a_reply;
        } else {
            ghostTextMode = 0;
        }
        composeText.setHint(hint);
    }

    protected void updateEmptyState() {
        // Shows the empty-chat card only when there are no messages, participants, thread
        // suggestions, list items or typed recipient text, and the card was dismissed fewer than 3
        // times. The card is built once, while the layout is empty; its dismiss button hides it
        // and stores the count read at build time plus one.
        SharedPreferences prefs = AppPreferences.getAppPreferences(mActivity);
        final String DISMISS_COUNT_PREF_KEY = "workChatEmptyStateDismissCount";
        final int DISMISS_COUNT_BILLBOARD_LIMIT = 3;
        int dismissCount = prefs.getInt(DISMISS_COUNT_PREF_KEY, 0);

        boolean shouldShowEmptyState =
                (messagesAdapter == null || messagesAdapter.isEmpty()) &&
                        (participants == null || participants.isEmpty()) &&
                        (threadSuggestions == null || threadSuggestions.isEmpty()) &&
                        (threadListFragmentItems == null || threadListFragmentItems.isEmpty()) &&
                        TextUtils.isEmpty(recipientField.getCurrentText()) &&
                        dismissCount < DISMISS_COUNT_BILLBOARD_LIMIT;

        if (shouldShowEmptyState && fleCardLayout.getChildCount() == 0) {
            SmallMessageCard card = new SmallMessageCard(
                    hostActivity,
                    getAccount(),
                    R.string.empty_chat_fle_title,
                    R.string.empty_chat_fle_body,
                    R.raw.work_chat_icon,
                    false);
            card.setDismissible(true);

            View cardView = card.createView(hostActivity, getAccount().getInfo(), fleCardLayout);

            View dismiss = cardView.findViewById(R.id.dismiss);
            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fleCardLayout.setVisibility(View.GONE);
                    prefs.edit().putInt(DISMISS_COUNT_PREF_KEY,
                            dismissCount + 1).apply();
                }
            });
            fleCardLayout.addView(cardView, -1, -2);
        }

        fleCardLayout.setVisibility(shouldShowEmptyState ? View.VISIBLE : View.GONE);
    }

    /**
     * Update the enabled state of the send button. The send button is enabled when
     * the thread allows sending, there is a recipient (or a valid email typed in the
     * recipient field), the compose field is enabled and there is text or ghost text to send.
     *
     * @param composeLength the length of the current text in the compose message text field
     */
    protected void updateSendButton(int composeLength) {
        // Ghost text counts as content, matching currentDraftText, which sends the hint when the
        // field is empty.
        boolean enabled = false;
        if (canSend) {
            boolean hasRecipients;
            if (participants == null || participants.isEmpty()) {
                String recipientFieldText = recipientField.getCurrentText();
                hasRecipients = !TextUtils.isEmpty(recipientFieldText)
                        && Patterns.EMAIL_ADDRESS.matcher(recipientFieldText).matches();
            } else {
                hasRecipients = true;
            }
            if (hasRecipients && composeText.isEnabled() && (ghostTextMode != 0 || composeLength > 0)) {
                enabled = true;
            }
        }

        sendButton.setEnabled(enabled);
    }
}
