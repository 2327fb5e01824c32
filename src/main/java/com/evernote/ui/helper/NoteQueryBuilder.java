/*
 * Collects a note-list query's state (a scope code, guid, linkedGuid, a linked flag and several
 * SQL fragments). getUri turns it into a provider URI string and getSelection into a WHERE clause.
 * Callers set the scope first, through setScope, setScopeDetails, setTypeAndGuid or setBusiness,
 * and then the filters, because setContentClasses reads the linked flag to pick its column. The
 * task setters replace taskFilter, while addSubscriptionFilter and excludeLockedNotebooks append
 * to it, so the appenders go last. equals and hashCode compare the derived selection and URI, so
 * builders configured by different calls can still be equal.
 */
package com.evernote.ui.helper;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.ProviderContract;

import broadcast.ContentClass;
import app.image.LockState;
import logging2.Logger2;
import app.types.NotificationLevel;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Builds the content URI and the selection used to query notes.
 */

public class NoteQueryBuilder implements ListOptions, Cloneable {


    /**
     * Supplies the usability check and business id for the business clause in getSelection, and
     * takes part in equals.
     */
    private Account2 account;
    private String guid = null;
    private String linkedGuid = null;

    /**
     * Scope code that drives getUri's switch. The value 10 is never stored, because both scope
     * setters map it to 1.
     */
    private int scope = 0;
    /**
     * Chooses between the plain and linked URI families and between the notes and linked_notes
     * content_class column. It is derived in setScopeDetails.
     */
    private boolean linked = false;
    /**
     * Consulted only by scopes 1 and 2, which then switch to the note list URIs built by buildUri.
     */
    private boolean useAltUri = false;
    private String extraSelection = null;

    /**
     * Caller conditions accumulated by addSelection. getSelection puts them first, and in scope 1
     * a non-null value drops the guid from the container URI.
     */
    private String selection=null;
    /**
     * Set only by a non-empty setContentClasses call and never cleared by this class.
     */
    private String contentClassFilter = null;

    /**
     * A single Calendar reused by the three date setters; each one overwrites its time before
     * reading it.
     */
    private final Calendar calendar = Calendar.getInstance();

    private String stackName = null;
    /**
     * Task and subscription conditions. The task setters replace this value, while the
     * subscription and locked-notebook methods extend it.
     */
    private String taskFilter = null;

    /**
     * The last list passed to setContentClasses, kept for containsItem even when it is empty.
     */
    private List<ContentClass> selectedItems = null;

    static {
        Logger2.forClass(NoteQueryBuilder.class);
    }

    public NoteQueryBuilder(Account2 account) {
        this.account = account;
    }

    /**
     * When linked, builds the linked note list URI with linkedGuid and then guid as path segments
     * if linkedGuid is set. Without linkedGuid it builds the by-guid linked URI, unless
     * isAllNotebooks is true, in which case it returns null. When not linked, it builds the plain
     * note list URI plus guid.
     */
    @Nullable
    private Uri buildUri( boolean hasLinkedGuid, boolean isAllNotebooks) {
        Uri uri = null;
        if(hasLinkedGuid){
            if(linkedGuid != null){
                // appendEncodedPath keeps linkedGuid exactly as given, while appendPath
                // percent-encodes guid.
                uri = ProviderContract.LinkedNoteListUris.CONTENT_URI.buildUpon().appendEncodedPath(linkedGuid).appendPath(guid).build();
            }else if(!isAllNotebooks) {
                uri = ProviderContract.LinkedNoteListUris.BY_GUID_URI.buildUpon().appendPath(guid).build();
            }
        }else{
            uri = ProviderContract.NoteListUris.CONTENT_URI.buildUpon().appendPath(guid).build();
        }
        return uri;
    }

    public void addSubscriptionFilter() {
        // Applies only to linked queries. The condition is joined onto any existing taskFilter, so
        // an earlier task filter is kept.
        if(linked){
            String noneFilter = "remote_notebooks.subscription_settings!=" + NotificationLevel.NONE.getValue();
            // filter out notes subscribed with notification level none
            if(TextUtils.isEmpty(taskFilter)) {
                taskFilter = noneFilter;
            }
            else {
                taskFilter += " AND " + noneFilter;
            }
        }
    }

    public void setStackName(String stackName) {
        this.stackName = stackName;

    }

    @Override
    public String getSelection() {
        // Joins the non-empty fragments with AND in a fixed order: selection, taskFilter,
        // extraSelection, contentClassFilter, then the business clause. For example, selection
        // "a=1" and contentClassFilter "notes.content_class = 'x'" give "a=1 AND
        // notes.content_class = 'x'".
        StringBuilder selection = new StringBuilder();

        boolean hasSelection = false;
        if(!TextUtils.isEmpty(this.selection)){
            selection.append(this.selection);
            hasSelection = true;
        }

        if(!TextUtils.isEmpty(taskFilter)) {
            if (hasSelection) {
                selection.append(" AND ");
            }
            selection.append(taskFilter);
            hasSelection = true;
        }

        if (!TextUtils.isEmpty(extraSelection)) {
            if(hasSelection){
                selection.append(" AND ");
            }
            selection.append(extraSelection);
            hasSelection = true;
        }

        if (!TextUtils.isEmpty(contentClassFilter)) {
            if(hasSelection) {
                selection.append(" AND ");
            }
            selection.append(contentClassFilter);
            hasSelection = true;
        }

        // The business clause needs scope 7 or 15 and a usable account; otherwise it is left out
        // even for a business scope.
        if ((scope == 7 || scope == 15) && account.isUsable()) {
            if(hasSelection) {
                selection.append(" AND ");
            }
            selection.append("remote_notebooks").append(".").append("business_id").append("=");
            selection.append(account.getAccountInfo().getBusinessId());
            // The business id test and BUSINESS_FILTER are always appended together, so this block
            // adds two conditions.
            selection.append(" AND ").append(EvernoteProvider.BUSINESS_FILTER);
        }

        // Returns null rather than an empty string when no fragment applies.
        return selection.length() > 0 ? selection.toString() : null;
    }

    @Override
    public NoteQueryBuilder clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares the Calendar and the
        // selectedItems list with the original.
        return  (NoteQueryBuilder) super.clone();
    }

    public int getScope() {
        return scope;
    }

    public String getGuid() {
        return guid;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof NoteQueryBuilder)) {
            return false;
        }

        NoteQueryBuilder other = (NoteQueryBuilder) o;
        // Because && binds tighter than ||, identity alone returns true; otherwise every
        // comparison, including the account, must hold.
        return other == this || (TextUtils.equals(getSelection(), other.getSelection()) &&
                TextUtils.equals(guid, other.guid) &&
                TextUtils.equals(linkedGuid, other.linkedGuid)) &&
                TextUtils.equals(getUri(), other.getUri()) && account.equals(other.account);
    }

    public String getLinkedGuid() {
        return linkedGuid;
    }

    @Override
    public String getUri() {
        Uri uri = null;

        // Maps the scope to a base URI. Scopes without a case below, and scope 0 when linked, end
        // in the default branch.
        switch (this.scope) {

            case 0:
                // When linked, scope 0 falls through into the default branch.
                if (!linked) {
                    uri = ProviderContract.NoteDirectUris.ALL_NOTES_URI;
                    break;
                }
            default:
                uri = (!linked ? ProviderContract.NoteDirectUris.CONTENT_URI : ProviderContract.LinkedNotesContract.CONTENT_URI);
                break;
            // With useAltUri, scope 1 uses buildUri. Otherwise it uses the container notes URI,
            // which carries the guid only when no selection has been added.
            case 1:
                if(useAltUri){
                   uri = buildUri(linked, false);
                }else{
                    Uri context = (!linked ? ProviderContract.ContainerUris.CONTENT_URI : ProviderContract.LinkedContainerUris.CONTENT_URI);
                    if(selection == null) {
                        uri = context.buildUpon().appendPath(guid).appendEncodedPath("notes").build();
                    }else{
                        uri = context.buildUpon().appendEncodedPath("notes").build();
                    }
                }
                break;
            case 2:
                if(useAltUri){
                    uri = buildUri(linked, false);
                }else{
                    Uri context = (!linked ? ProviderContract.NotebookUris.CONTENT_URI : ProviderContract.LinkedNotebookUri.CONTENT_URI);
                    uri = context.buildUpon().appendPath(guid).appendEncodedPath("notes").build();
                }
                break;
            case 3:
                // Passing true for isAllNotebooks makes this null when the query is linked but has
                // no linkedGuid.
                uri = buildUri(linked, true);
                break;
            case 4:
                uri = (!linked ? ProviderContract.NoteDirectUris.CONTENT_URI : ProviderContract.LinkedNotesContract.CONTENT_URI).buildUpon().appendPath(guid).build();
                break;
            case 5:
                uri = (!linked ? ProviderContract.NoteDirectUris.CONTENT_URI : ProviderContract.LinkedNotesContract.CONTENT_URI).buildUpon().appendEncodedPath("stack").appendPath(guid).build();
                break;
            case 6:
                uri = ProviderContract.LinkedNotesContract.CONTENT_URI;
                break;
            case 7:
                uri = ProviderContract.LinkedNotesContract.CONTENT_URI;
                break;
            case 9:
                // Always builds a linked URI, whatever the linked flag says.
                uri = buildUri(true, false);
                break;
            case 11:
                uri = (!linked ? ProviderContract.NoteDirectUris.LOOSE_NOTES_URI : ProviderContract.LinkedNotesContract.CONTENT_URI);
                break;
            case 12:
                // Unlinked queries append guid and stackName to the stack notes URI; linked
                // queries ignore both.
                uri = (!linked ? ProviderContract.NoteDirectUris.STACK_NOTES_URI.buildUpon().appendPath(guid).appendPath(stackName).build() : ProviderContract.LinkedNotesContract.CONTENT_URI);
                break;
            case 13:
                uri = ProviderContract.NoteDirectUris.TAGGED_NOTES_URI;
                break;
            case 14:
                uri = ProviderContract.NoteDirectUris.BUSINESS_NOTES_URI;
                break;
            case 15:
                uri = ProviderContract.LinkedNotesContract.BUSINESS_URI;
                break;
            case 16:
                uri = ProviderContract.notesUri(true, linked).buildUpon().appendPath(guid).build();
                break;
            case 17:
                uri = ProviderContract.NoteListUris.ALT_URI.buildUpon().appendPath(guid).build();
                break;
        }

        // The result is null when buildUri returned null.
        return (uri == null ? null : uri.toString());
    }

    public boolean containsItem(ContentClass item) {
        return selectedItems != null && selectedItems.contains(item);
    }

    @Override
    public int hashCode() {
        // The account is left out of the hash; equal builders still get equal hashes, because
        // equals only adds conditions.
        return Arrays.hashCode(new Object[]{getSelection(), guid, linkedGuid, getUri()});
    }

    public boolean isBusiness() {
        // Counts only scopes 14 and 15; scope 7, which setBusiness sets, is not included.
        return scope == 15 || scope == 14;
    }

    public boolean isLinked(){
       return linked;
    }
    public boolean hasTaskFilter() {
        return !TextUtils.isEmpty(taskFilter);
    }

    public boolean matchesNotebook(String retrieveGuid) {
        // True only for notebook scope 1 with the same guid; two null guids count as equal.
        return 1 == scope && TextUtils.equals(guid, retrieveGuid);
    }

    public void setContentClasses(@NonNull List<ContentClass> contentClasses) {
        // The list is stored before the empty check. An empty list therefore makes containsItem
        // false but leaves any earlier contentClassFilter in place.
        selectedItems = contentClasses;

        if(contentClasses.isEmpty()) {
            return;
        }


        // content_class column on which the filter is built
        String contentClassTableColumn = linked ?
                "linked_notes.content_class" :
                "notes.content_class";

        // add content_class selection
        if (contentClasses.size() == 1) {
            // A single class gives an equality test, for example notes.content_class = 'x'.
            String contentClass = contentClasses.get(0).getContentClass();
            contentClassFilter = contentClassTableColumn + " = " + DatabaseUtils.sqlEscapeString(contentClass);
        } else {
            StringBuilder builder = new StringBuilder("(");
            // DatabaseUtils quotes and escapes each value, so classes x and y give
            // notes.content_class IN ('x','y').
            DatabaseUtils.appendEscapedSQLString(builder, contentClasses.get(0).getContentClass());
            for (int i = 1; i < contentClasses.size(); i++) {
                builder.append(",");
                DatabaseUtils.appendEscapedSQLString(builder, contentClasses.get(i).getContentClass());
            }

            builder.append(")");
            String questionMarks = builder.toString();
            contentClassFilter = contentClassTableColumn + " IN " + questionMarks;
        }
    }

    public void setContentClasses(ContentClass... contentClasses) {
        setContentClasses(Arrays.asList(contentClasses));
    }

    public void setScope(int scope, String guid, String linkedGuid) {
        // moveLinked repeats the non-empty linkedGuid test, so linked here depends only on
        // linkedGuid and the linked scope codes.
        setScopeDetails(scope, guid, linkedGuid, false, !TextUtils.isEmpty(linkedGuid));
    }
    public void setScopeDetails(int val, String guid, String linkedGuid, boolean useAltUri, boolean moveLinked) {
        // Scope 10 becomes linked scope 1 through setTypeAndGuid and returns early, leaving
        // linkedGuid and useAltUri unchanged.
        if(val == 10){
            setTypeAndGuid(1, guid, true);
            return;
        }

        scope = val;
        this.guid = guid;
        this.linkedGuid = linkedGuid;
        this.useAltUri = useAltUri;

        // linked becomes true when linkedGuid is non-empty, when the scope is 6, 7, 9 or 15, or
        // when moveLinked is set; otherwise it is false.
        if(TextUtils.isEmpty(linkedGuid)){
            if((scope == 6) ||
               (scope == 7) ||
               (scope == 9) ||
               (scope == 15) ||
               moveLinked){
                linked = true;
            }else {
                linked = false;
            }
        }else{
            linked = true;
        }
    }

    public void setTypeAndGuid(int val, String guid, boolean linked) {
        // Sets only scope, guid and linked; linkedGuid and useAltUri keep their earlier values.
        this.scope = (val == 10) ? 1 : val;

        this.guid = guid;
        this.linked = linked;
    }

    public void setBusiness(boolean flag) {
        if(flag && !flag) {
            throw new IllegalArgumentException("Business notes are always linked");
        }
        // true selects linked scope 7, which gets the business clause in getSelection; false
        // selects unlinked scope 0. Both clear the guid.
        if(flag) {
            setTypeAndGuid(7,null, true);
        }
        else {
            setTypeAndGuid(0,null,flag);
        }
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setExtraSelection(String extraSelection) {
        this.extraSelection = extraSelection;
    }

    public void setDueDateFilter(Date deviceDate, boolean completedFilter) {
        // drop hour, minute and second of the device date
        calendar.setTime(deviceDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Midnight of the device's day in epoch milliseconds, used as the cutoff for counting
        // completed tasks.
        long completedDue = calendar.getTime().getTime();

        // Replaces any earlier taskFilter. With completedFilter true and cutoff T, the result is
        // "task_due_date IS NULL AND (task_complete_date IS NULL OR task_complete_date >= T) AND
        // task_date IS NOT NULL ".
        taskFilter = "task_due_date IS NULL AND (task_complete_date IS NULL ";
        if(completedFilter) {
            taskFilter += "OR task_complete_date >= " + completedDue;
        }

        taskFilter = taskFilter + ") AND task_date IS NOT NULL ";
    }

    public void setDueDateRange(long dueAfter, long dueBefore, Date deviceDate, boolean showCompleted) {
        // drop hour, minute and second of the device date
        calendar.setTime(deviceDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        long completedDue = calendar.getTime().getTime();

        // Both branches build the same clause apart from spacing. Bounds are inclusive, and a
        // value of 0 or less leaves that side open. For example, dueAfter 100 with dueBefore 0
        // adds only " AND task_due_date>= 100".
        if(linked){
            taskFilter = "task_due_date IS NOT NULL " + "AND (" + "task_complete_date IS NULL " ;
            if(showCompleted) {
                taskFilter += " OR task_complete_date >= " + completedDue;
            }
            taskFilter += ")";

            if(dueAfter > 0){
                taskFilter +=  " AND task_due_date>= " + dueAfter;
            }

            if(dueBefore > 0) {
                taskFilter +=  " AND task_due_date<= " + dueBefore;
            }
        }else{
            taskFilter = "task_due_date IS NOT NULL " + "AND (" + "task_complete_date IS NULL";
            if(showCompleted) {
                taskFilter += " OR task_complete_date >= " + completedDue;
            }
            taskFilter += ")";

            if(dueAfter > 0){
                taskFilter +=  " AND task_due_date>= " + dueAfter;
            }

            if(dueBefore > 0){
                taskFilter +=  " AND task_due_date<= " + dueBefore;
            }
        }
    }

    public void addSelection(String selection) {
        if(!TextUtils.isEmpty(this.selection)){
            // Conditions are joined with a lowercase "and"; a null or empty earlier value is
            // replaced rather than joined.
            this.selection = this.selection + " and " + selection;
        }else{
            this.selection = selection;
        }
    }

    public void excludeLockedNotebooks() {
        // Appends to taskFilter, so call it after a task setter has set it. It keeps notes whose
        // notebook's locked column differs from the LOCKED value.
        taskFilter += " AND notes.notebook_guid IN (SELECT guid FROM notebooks " +
                "WHERE locked !='" + LockState.LOCKED.getValue() + "' )";
    }

    public void setIncompleteTasks(Date deviceDate, long dueBefore, boolean showCompleted) {
        // drop hour, minute and second of the device date
        calendar.setTime(deviceDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        long completedDue = calendar.getTime().getTime();

        // Replaces taskFilter with tasks that are open or were completed since the day's start and
        // have a task_date. When dueBefore > 0, they must also be due by then or have no due date;
        // both branches differ only in spacing.
        if(linked){
            taskFilter = "(task_complete_date IS NULL ";
            if(showCompleted) {
                taskFilter += " OR task_complete_date >= " + completedDue;
            }

            taskFilter += ") AND task_date IS NOT NULL ";


            if(dueBefore > 0) {
                taskFilter +=  " AND (task_due_date<= " + dueBefore + " OR task_due_date IS NULL)";
            }


        }else{
            taskFilter = "(task_complete_date IS NULL ";
            if(showCompleted) {
                taskFilter += "OR task_complete_date >= " + completedDue;
            }
            taskFilter += ") AND task_date IS NOT NULL ";


            if(dueBefore > 0){
                taskFilter +=  " AND (task_due_date<= " + dueBefore  + " OR task_due_date IS NULL)";

            }
        }
    }

}
