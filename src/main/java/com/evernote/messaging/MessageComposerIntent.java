/*
 * Intent that opens a sharing or message-composer screen, filled from the options gathered by
 * MessageComposerIntentBuilder. The constructor picks the target class: profile sharing, new
 * sharing, or the composer activity from ComposerActivityProvider for attachment types other than
 * note or notebook. It then writes the thread, attachment, title, recipient and display extras.
 * build() adds the single-note share-screen extras afterwards. Builder fields left unset keep
 * their defaults: -1 for the attachment type, 0 for the fragment id, and false or null otherwise.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.sharing.NewSharingActivity;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.util.TabletUtils;

import composer.ComposerActivityProvider;
import messaging.AttachmentType;

import java.util.ArrayList;

public class MessageComposerIntent extends Intent {
    public static final int NONE = 0;


    /**
     * Parameters must arrive in this order; build() passes its fields positionally, with
     * fragmentId landing in loggingTag.
     */
    protected MessageComposerIntent(Context context,
                                    boolean skipThread,
                                    long threadId,
                                    boolean outboundThread,
                                    int attachmentType,
                                    String attachmentGuid,
                                    String notebookGuid,
                                    String notebookTitle,
                                    boolean isLinked,
                                    boolean isBusiness,
                                    String attachmentTitle,
                                    boolean jumpToSummaryTab,
                                    boolean forceNoTabs,
                                    boolean fullscreen,
                                    RecipientItem[] recipients,
                                    int loggingTag,
                                    ArrayList<String> noteGuids,
                                    ArrayList<String> noteTitles,
                                    boolean isProfileSharing,
                                    boolean isShared,
                                    boolean isSpaceNote) {
        Class<? extends Activity> activity;
        if (isProfileSharing) {
            if (TabletUtils.isTablet()) {
                activity = ProfileSharingActivity.class;
            } else {
                activity = ProfileSharingActivity.class;
            }
            // EXTRA_IS_SHARED is written only for profile sharing.
            putExtra("EXTRA_IS_SHARED", isShared);
        } else {
            if (TabletUtils.isTablet()) {
                activity = NewSharingActivity.class;
            } else {
                activity = NewSharingActivity.class;
            }
        }
        setClass(context, activity);
        putExtra("EXTRA_IS_SPACE_NOTE", isSpaceNote);

        // With skipThread no thread id is written at all. Otherwise outboundThread picks the key:
        // thread 7 with outboundThread true is stored as ExtraOutboundThreadId = 7.
        if (!skipThread) {
            if (outboundThread) {
                putExtra("ExtraOutboundThreadId", threadId);
            } else {
                putExtra("ExtraThreadId", threadId);
            }
        }
        // The type is written unconditionally, including the default -1.
        putExtra("ExtraAttachmentType", attachmentType);
        if (attachmentType == AttachmentType.NOTE.getValue()) {
            // A non-empty noteGuids list wins over the single attachmentGuid; only one of the two
            // keys is written.
            if (noteGuids == null || noteGuids.size() <= 0) {
                putExtra("ExtraAttachmentGuid", attachmentGuid);
            } else {
                putExtra("ExtraNoteGuidList", noteGuids);
            }
        } else if (attachmentType == AttachmentType.NOTEBOOK.getValue()) {
            // Linked or business notebooks use the linked-guid key; others use the plain
            // attachment-guid key.
            if (isLinked || isBusiness) {
                putExtra("ExtraAttachmentLinkedNBGuid", notebookGuid);
            } else {
                putExtra("ExtraAttachmentGuid", notebookGuid);
            }
        } else {
            // Any other type, including an unset one, replaces the class chosen above with the
            // composer activity; extras already written stay on the intent.
            setClass(context, ComposerActivityProvider.INSTANCE.getComposerActivity());
        }

        putExtra("ExtraNotebookTitle", notebookTitle);
        // As with guids, a non-empty title list replaces the single attachment title.
        if (noteTitles == null || noteTitles.size() <= 0) {
            putExtra("ExtraAttachmentTitle", attachmentTitle);
        } else {
            putExtra("ExtraNoteTitleList", noteTitles);
        }
        if (recipients != null) {
            putExtra("EXTRA_RECIPIENTS", recipients);
        }

        putExtra("EXTRA_JUMP_TO_SUMMARY_TAB", jumpToSummaryTab);
        putExtra("EXTRA_FORCE_NO_TABS", forceNoTabs);
        putExtra("EXTRA_OPEN_NOTES_IN_FULLSCREEN", fullscreen);
        // Written for every attachment type, so a notebook's guid can appear under both this key
        // and an attachment key.
        putExtra("EXTRA_NOTEBOOK_GUID", notebookGuid);
        putExtra("EXTRA_IS_LINKED", isLinked);
        putExtra("EXTRA_IS_BUSINESS", isBusiness);

        String viewNewMessageSource = null;
        // Only these four values become FRAGMENT_ID, and any other tag, including the default 0,
        // writes nothing. 3825 also marks the message view as coming from the chat list.
        if (loggingTag == 300 || loggingTag == 2100 || loggingTag == 3375) {
            putExtra("FRAGMENT_ID", loggingTag);
        } else if (loggingTag == 3825) {
            putExtra("FRAGMENT_ID", loggingTag);
            viewNewMessageSource = "from_chat_list";
        }

        if (viewNewMessageSource != null) {
            putExtra("view_new_message", viewNewMessageSource);
        }
    }

    /**
     * Chained setters that collect options; each setter returns this. build() can be called more
     * than once and makes a new intent each time from the same state.
     */
    public static class MessageComposerIntentBuilder {
        private Context context;

        private boolean skipThread = false;
        private long threadId;
        private boolean outboundThread = false;
        /**
         * Stays -1 until set; AttachmentType values are compared against it in the constructor.
         */
        private int attachmentType = -1;
        private String attachmentGuid;
        private String notebookGuid;
        private String notebookTitle;
        private boolean linked = false;
        private boolean business = false;
        private String attachmentTitle;
        private boolean jumpToSummaryTab = false;
        private boolean forceNoTabs = false;
        private boolean fullscreen = false;
        private RecipientItem[] recipients;
        /**
         * With the default 0, no FRAGMENT_ID extra is written.
         */
        private int fragmentId = 0;
        private ArrayList<String> noteGuids;
        private ArrayList<String> noteTitles;
        private boolean profileSharing;
        private boolean shared;
        private boolean spaceNote;
        private boolean singleNote;
        private String originalGuid;
        private boolean showRecipients;
        private boolean showLink;
        private boolean shareLinkEnabled;
        private boolean notebookShared;
        private boolean autoSend;

        public MessageComposerIntentBuilder(Context context) {
            this.context = context;
        }

        public MessageComposerIntent build() {
            MessageComposerIntent intent = new MessageComposerIntent(context,
                    skipThread,
                    threadId,
                    outboundThread,
                    attachmentType,
                    attachmentGuid,
                    notebookGuid,
                    notebookTitle,
                    linked,
                    business,
                    attachmentTitle,
                    jumpToSummaryTab,
                    forceNoTabs,
                    fullscreen,
                    recipients,
                    fragmentId,
                    noteGuids,
                    noteTitles,
                    profileSharing,
                    shared,
                    spaceNote);
            // What the share screen of one note shows: its recipients, its link (and whether that link may be
            // shared), and where the note came from when it is a copy.
            intent.putExtra("EXTRA_SINGLE_NOTE", singleNote);
            // These share-screen extras are written every time, so their false or null defaults
            // appear even when never set.
            intent.putExtra("EXTRA_ORIGINAL_GUID", originalGuid);
            intent.putExtra("EXTRA_SHOW_RECIPIENTS", showRecipients);
            intent.putExtra("EXTRA_SHOW_LINK", showLink);
            intent.putExtra("EXTRA_SHARE_LINK_ENABLED", shareLinkEnabled);
            intent.putExtra("EXTRA_NOTEBOOK_SHARED", notebookShared);
            intent.putExtra("EXTRA_AUTO_SEND", autoSend);
            return intent;
        }

        /** The composer sends at once, without waiting for the user. */
        public MessageComposerIntentBuilder setAutoSend(boolean autoSend) {
            this.autoSend = autoSend;
            return this;
        }

        /** The screen shares one note (not a notebook or a list of notes). */
        public MessageComposerIntentBuilder setSingleNote(boolean singleNote) {
            this.singleNote = singleNote;
            return this;
        }

        /** The note this one was copied from, when it is a copy. */
        public MessageComposerIntentBuilder setOriginalGuid(String originalGuid) {
            this.originalGuid = originalGuid;
            return this;
        }

        public MessageComposerIntentBuilder setShowRecipients(boolean showRecipients) {
            this.showRecipients = showRecipients;
            return this;
        }

        public MessageComposerIntentBuilder setShowLink(boolean showLink) {
            this.showLink = showLink;
            return this;
        }

        /**
         * Written as EXTRA_SHARE_LINK_ENABLED independently of showLink; nothing here ties the two
         * together.
         */
        public MessageComposerIntentBuilder setShareLinkEnabled(boolean shareLinkEnabled) {
            this.shareLinkEnabled = shareLinkEnabled;
            return this;
        }

        /** The note's notebook is shared with others too. */
        public MessageComposerIntentBuilder setNotebookShared(boolean notebookShared) {
            this.notebookShared = notebookShared;
            return this;
        }

        /**
         * Ignored when a non-empty noteTitles list is also set.
         */
        public MessageComposerIntentBuilder setAttachmentTitle(String attachmentTitle) {
            this.attachmentTitle = attachmentTitle;
            return this;
        }

        /**
         * A null or empty list falls back to the single attachment title.
         */
        public MessageComposerIntentBuilder setNoteTitles(ArrayList<String> noteTitles) {
            this.noteTitles = noteTitles;
            return this;
        }

        /**
         * Only the NOTE and NOTEBOOK values keep a sharing screen; any other value routes to the
         * composer activity.
         */
        public MessageComposerIntentBuilder setAttachmentType(int attachmentType) {
            this.attachmentType = attachmentType;
            return this;
        }

        public MessageComposerIntentBuilder setForceNoTabs(boolean forceNoTabs) {
            this.forceNoTabs = forceNoTabs;
            return this;
        }

        /**
         * Only 300, 2100, 3375 and 3825 produce a FRAGMENT_ID extra.
         */
        public MessageComposerIntentBuilder setFragmentId(int fragmentId) {
            this.fragmentId = fragmentId;
            return this;
        }

        /**
         * Business or linked (next setter) sends a notebook's guid to the linked-guid key.
         */
        public MessageComposerIntentBuilder setBusiness(boolean business) {
            this.business = business;
            return this;
        }

        public MessageComposerIntentBuilder setLinked(boolean linked) {
            this.linked = linked;
            return this;
        }

        /**
         * True leaves out threadId and outboundThread entirely.
         */
        public MessageComposerIntentBuilder setSkipThread(boolean skipThread) {
            this.skipThread = skipThread;
            return this;
        }

        /**
         * Chooses ExtraOutboundThreadId instead of ExtraThreadId for the thread id.
         */
        public MessageComposerIntentBuilder setOutboundThread(boolean outboundThread) {
            this.outboundThread = outboundThread;
            return this;
        }

        /**
         * Targets ProfileSharingActivity and writes the shared flag, unless the attachment type
         * sends the intent to the composer instead.
         */
        public MessageComposerIntentBuilder setProfileSharing(boolean profileSharing) {
            this.profileSharing = profileSharing;
            return this;
        }

        /**
         * Read only when profileSharing is true.
         */
        public MessageComposerIntentBuilder setShared(boolean shared) {
            this.shared = shared;
            return this;
        }

        public MessageComposerIntentBuilder setSpaceNote(boolean spaceNote) {
            this.spaceNote = spaceNote;
            return this;
        }

        public MessageComposerIntentBuilder setJumpToSummaryTab(boolean jumpToSummaryTab) {
            this.jumpToSummaryTab = jumpToSummaryTab;
            return this;
        }

        /**
         * Used only for a NOTE attachment without noteGuids, or for a plain notebook via
         * setNotebookGuid.
         */
        public MessageComposerIntentBuilder setAttachmentGuid(String attachmentGuid) {
            this.attachmentGuid = attachmentGuid;
            return this;
        }

        public MessageComposerIntentBuilder setNoteGuids(ArrayList<String> noteGuids) {
            this.noteGuids = noteGuids;
            return this;
        }

        public MessageComposerIntentBuilder setNotebookGuid(String notebookGuid) {
            this.notebookGuid = notebookGuid;
            return this;
        }

        public MessageComposerIntentBuilder setNotebookTitle(String notebookTitle) {
            this.notebookTitle = notebookTitle;
            return this;
        }

        public MessageComposerIntentBuilder setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            return this;
        }

        /**
         * Whichever of this and setRecipientFromAvatar is called last decides the recipients.
         */
        public MessageComposerIntentBuilder setRecipients(RecipientItem[] recipients) {
            this.recipients = recipients;
            return this;
        }

        public MessageComposerIntentBuilder setThreadId(long threadId) {
            this.threadId = threadId;
            return this;
        }

        /**
         * A null avatar clears the recipients to null; otherwise they become a one-element array
         * built from the avatar, replacing any earlier recipients.
         */
        public MessageComposerIntentBuilder setRecipientFromAvatar(AvatarEntry avatarOfTheRecipient) {
            RecipientItem recipientItem = null;
            if (avatarOfTheRecipient != null) {
                recipientItem = new RecipientItem(avatarOfTheRecipient);
            }
            this.recipients = recipientItem == null ? null : new RecipientItem[]{recipientItem};
            return this;
        }
    }
}
