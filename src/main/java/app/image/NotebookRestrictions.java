package app.image;

import java.io.Serializable;

/**
 * What the user may not do in a notebook: each flag set forbids one kind of change. A new object
 * forbids nothing. Kept Serializable because notebook state travels in bundles this way.
 */
public class NotebookRestrictions implements Serializable {

    private boolean noCreateNotes;
    private boolean noUpdateNotes;
    private boolean noExpungeNotes;
    private boolean noShareNotes;
    private boolean noShareNotesWithBusiness;
    private boolean noEmailNotes;
    private boolean noCreateSharedNotebooks;
    private boolean noRenameNotebook;
    private boolean noCanMoveNote;
    private boolean noSetInMyList;
    private boolean noSetReminderNotifyInApp;
    /** Whether the notebook may be moved into another container; null when the service sent none. */
    private com.evernote.edam.type.CanMoveToContainerRestrictions canMoveToContainerRestrictions;

    public boolean isNoCreateNotes() {
        return noCreateNotes;
    }

    public void setNoCreateNotes(boolean noCreateNotes) {
        this.noCreateNotes = noCreateNotes;
    }

    public boolean isNoUpdateNotes() {
        return noUpdateNotes;
    }

    public void setNoUpdateNotes(boolean noUpdateNotes) {
        this.noUpdateNotes = noUpdateNotes;
    }

    public boolean isNoExpungeNotes() {
        return noExpungeNotes;
    }

    public void setNoExpungeNotes(boolean noExpungeNotes) {
        this.noExpungeNotes = noExpungeNotes;
    }

    public boolean isNoShareNotes() {
        return noShareNotes;
    }

    public void setNoShareNotes(boolean noShareNotes) {
        this.noShareNotes = noShareNotes;
    }

    public boolean isNoShareNotesWithBusiness() {
        return noShareNotesWithBusiness;
    }

    public void setNoShareNotesWithBusiness(boolean noShareNotesWithBusiness) {
        this.noShareNotesWithBusiness = noShareNotesWithBusiness;
    }

    public boolean isNoEmailNotes() {
        return noEmailNotes;
    }

    public void setNoEmailNotes(boolean noEmailNotes) {
        this.noEmailNotes = noEmailNotes;
    }

    public boolean isNoCreateSharedNotebooks() {
        return noCreateSharedNotebooks;
    }

    public void setNoCreateSharedNotebooks(boolean noCreateSharedNotebooks) {
        this.noCreateSharedNotebooks = noCreateSharedNotebooks;
    }

    public boolean isNoRenameNotebook() {
        return noRenameNotebook;
    }

    public void setNoRenameNotebook(boolean noRenameNotebook) {
        this.noRenameNotebook = noRenameNotebook;
    }

    public boolean isNoCanMoveNote() {
        return noCanMoveNote;
    }

    public void setNoCanMoveNote(boolean noCanMoveNote) {
        this.noCanMoveNote = noCanMoveNote;
    }

    public boolean isNoSetInMyList() {
        return noSetInMyList;
    }

    public void setNoSetInMyList(boolean noSetInMyList) {
        this.noSetInMyList = noSetInMyList;
    }

    public boolean isNoSetReminderNotifyInApp() {
        return noSetReminderNotifyInApp;
    }

    public void setNoSetReminderNotifyInApp(boolean noSetReminderNotifyInApp) {
        this.noSetReminderNotifyInApp = noSetReminderNotifyInApp;
    }

    public com.evernote.edam.type.CanMoveToContainerRestrictions getCanMoveToContainerRestrictions() {
        return canMoveToContainerRestrictions;
    }

    public void setCanMoveToContainerRestrictions(
            com.evernote.edam.type.CanMoveToContainerRestrictions canMoveToContainerRestrictions) {
        this.canMoveToContainerRestrictions = canMoveToContainerRestrictions;
    }
}
