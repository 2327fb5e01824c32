/*
 * Wraps one remote session for a single notebook's sharing screens. The constructor resolves the
 * session and its sync connection once. The remote methods pass the session's authentication token
 * and the stored notebook guid to the note store, and the others read local data through the
 * account. For a linked notebook the constructor swaps in the linked notebook's session, keeps the
 * linked row's guid in originalNotebookGuid, and replaces notebookGuid with the shared notebook's
 * own guid.
 */
package com.evernote.ui.notebook;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.NoteStoreConnection;
import com.evernote.messaging.Recipients;
import com.evernote.provider.ProviderQueries;

import logging2.Logger2;
import app.model2.EmailInvitation;
import sharing.InvitationRestrictionsResult;
import app.model2.NotebookKey;
import app.model2.NotebookShare;
import sharing.NotebookUpdateResult;
import app.model2.ShareResult;
import app.model2.UserMembership;
import app.image.ContactType;
import app.image.Notebook;
import app.image.RecipientIdentity;

public class NotebookSharingSession {
    public static final int NO_FLAGS = 0;
    private final Account2 account;
    private boolean linked = false;
    private BaseSession session;

    /**
     * Stays null unless the session is linked; isLinkedNotebookSaved passes it to the provider.
     */
    private String originalNotebookGuid = null;
    private String notebookGuid = null;
    private NoteStoreConnection syncConnection = null;

    private Context context;

    static {
        Logger2.forTag(NotebookSharingSession.class.getSimpleName());
    }

    public NotebookSharingSession(Context context, Account2 account, String notebookGuid, boolean linked) throws Exception {
        this(context, account, notebookGuid, linked, null);
    }

    public NotebookSharingSession(Context context, Account2 account, String notebookGuid, boolean linked, LinkedNotebookInfo linkedNotebookInfo)
            throws Exception {
        this.session = null;
        this.syncConnection = null;

        this.notebookGuid = notebookGuid;
        this.account = account;
        this.linked = linked;
        this.context = context;
        // Starts from the account's own session; a linked session replaces it below.
        this.session = EvernoteService.getSession(context, account.getAccountInfo());
        if (this.linked) {
            this.originalNotebookGuid = this.notebookGuid;

            // Without link info the info is looked up by guid. With link info the notebook is
            // first linked again through the session, and the returned object replaces the one
            // passed in.
            if (linkedNotebookInfo == null) {
                linkedNotebookInfo = account.getNoteStoreProvider().getLinkedNotebookLinkInfo(this.notebookGuid);
            } else {
                // A linked session requires getSession to return an EvernoteSession, or the cast
                // throws out of the constructor.
                linkedNotebookInfo.linkedNotebook = ((EvernoteSession) this.session).linkSharedNotebook(linkedNotebookInfo.linkedNotebook);
            }

            this.session = ((EvernoteSession) this.session).getLinkedNotebookSession(this.context, linkedNotebookInfo.linkedNotebook);
            // From here notebookGuid holds the shared notebook's own guid (the linked row's
            // notebook_guid), and every remote and provider call below passes that value.
            this.notebookGuid = account.getNoteStoreProvider().getNotebookGuidOf(linkedNotebookInfo.linkedNotebook.getGuid());
        }

        // Taken from whichever session ended up in place, so remote calls for a linked notebook go
        // through the linked session.
        this.syncConnection = this.session.getSyncConnection();
    }

    @WorkerThread
    public void cancelSync() {
        // Does nothing when no sync connection was obtained.
        if (syncConnection != null) {
            syncConnection.cancel();
        }
    }

    public NotebookUpdateResult requestNotebookUpdate(NotebookShare notebookShare) throws Exception {
        // The NotebookShare argument carries its own target; only the token comes from this
        // session.
        return syncConnection.getNoteStore().shareNotebook(session.getAuthenticationToken(), notebookShare);
    }

    public int countNotebookMembers() {
        return account.getNoteStoreProvider().getBusinessId(notebookGuid);
    }

    public Notebook getNotebookDetails() throws Exception {
        return syncConnection.getNoteStore().getNotebook(session.getAuthenticationToken(), notebookGuid);
    }

    /** Who the notebook is shared with: its members and the open invitations. */
    public sharing.NotebookShareInfo fetchNotebookShares() throws Exception {
        return syncConnection.getNoteStore().getNotebookShares(session.getAuthenticationToken(), notebookGuid);
    }

    public InvitationRestrictionsResult fetchInvitationRestrictions() throws Exception {
        return syncConnection.getNoteStore().getNotebookInvitationRestrictions(session.getAuthenticationToken(), notebookGuid);
    }

    /**
     * Maps the invitation's recipient identity to a contact. A user id becomes an EVERNOTE contact
     * with the id as a string, and an email becomes an EMAIL contact. An identity id is looked up
     * in the identities table, and the first row is read through RecipientCursorConverter. Any
     * other type, or an identity with no row, returns null instead of a display name.
     */
    public String resolveRecipient(final EmailInvitation invitation) {
        final Recipients.Contact contact;
        final RecipientIdentity identity = invitation.getRecipientUserIdentity();
        switch (identity.getType()) {
            case EVERNOTE_USERID:
                contact = new Recipients.Contact(String.valueOf(identity.getLongIdentifier()), ContactType.EVERNOTE);
                break;
            case EMAIL:
                contact = new Recipients.Contact(identity.getStringIdentifier(), ContactType.EMAIL);
                break;
            case IDENTITYID:
                // contact_id is selected before contact_type, the order the converter reads at
                // indexes 0 and 1.
                contact = (Recipients.Contact) ProviderQueries.forTable("identities").columns("contact_id", "contact_type").whereEquals("identity_id", String.valueOf(identity.getLongIdentifier())).execute(this.account).first(new RecipientCursorConverter(this)).orNull();
                break;
            default:
                contact = null;
                break;
        }
        if (contact == null) {
            return null;
        } else {
            return this.account.getMessagingManager().getContactDisplayName(contact);
        }
    }

    public String resolveUserName(final UserMembership userMembership) {
        return this.account.getMessagingManager().getUserDisplayName(userMembership.getRecipientUserId());
    }

    public boolean isNotebookEditable() {
        return account.getNoteStoreProvider().hasNotebookInStack(notebookGuid);
    }

    public boolean isLinked() {
        return linked;
    }

    public boolean isLinkedNotebookSaved() {
        return account.getNoteStoreProvider().isNotebookPublished(originalNotebookGuid);
    }

    public ShareResult createInvitations(final NotebookKey invitation) throws Exception {
        // The key's guid is overwritten with this session's guid, so any guid the caller set is
        // replaced; for a linked session it is the shared notebook's guid.
        invitation.setNotebookGuid(notebookGuid);
        return syncConnection.getNoteStore().manageNotebookShares(session.getAuthenticationToken(), invitation);
    }

    public void setNotebookPublished(boolean published) throws Exception {
        syncConnection.getNoteStore().setNotebookPublished(session.getAuthenticationToken(), notebookGuid, published);
    }

    public int updateNotebook(Notebook notebook) throws Exception {
        return syncConnection.getNoteStore().updateNotebook(session.getAuthenticationToken(), notebook);
    }

}
