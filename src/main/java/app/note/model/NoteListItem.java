/*
 * Represents one note or notebook row of a list, built by reading named columns from a database
 * cursor. fromNoteCursor fills the note fields and sets type 1, while fromNotebookCursor fills the
 * notebook fields and sets type 0. Fields the chosen factory does not read keep their defaults.
 * selected, position, sortIndex, thumbnail, owner, parentGuid and flags are set by neither
 * factory.
 */
package app.note.model;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.evernote.note.Reminder;
import com.evernote.util.StringUtils2;

public class NoteListItem
{

    public boolean selected = false;
    public String guid;
    public String title;
    public String snippet;
    public boolean isPrivate;
    public long updateTime;
    public long createTime;
    public int position;
    public String spaceGuid;
    public String parentGuid;

    public String owner;
    public String spaceName;
    public String createUserId;
    public String updateUserId;
    public Bitmap thumbnail;
    public boolean isTrashed;
    public String mimeType;

    public boolean hasContent;
    public String resourceId;
    public int sortIndex = 0;
    public int userCount;
    public int type; //0-notebook, 1-note
    public int resourceUsn;
    public Reminder reminder;

    public int flags = 0;
    public long combinedType = 0l;
    public int resCount = 0;
    public int statusMask;

    /**
     * Stays 0 unless the note's reminder is active, in which case it holds the reminder's due
     * date.
     */
    public long reminderDueDate;

    public NoteListItem()
    {
    }

    public static NoteListItem fromNoteCursor(Cursor cursor)
    {
        NoteListItem item = new NoteListItem();
        item.type = 1;
        // Each column is looked up by name on every call, so the cursor must include every column
        // read here.
        item.guid = cursor.getString(cursor.getColumnIndex("note_guid"));
        item.spaceGuid = cursor.getString(cursor.getColumnIndex("note_space_guid"));
        item.spaceName = cursor.getString(cursor.getColumnIndex("note_space_name"));
        item.title = cursor.getString(cursor.getColumnIndex("note_title"));
        // Private means no outer user: has_outer_user of 1 gives false, and any other value, such
        // as 0, gives true.
        item.isPrivate = cursor.getInt(cursor.getColumnIndex("has_outer_user")) == 1 ? false : true;
        item.userCount = cursor.getInt(cursor.getColumnIndex("total_user_count"));
        item.snippet = cursor.getString(cursor.getColumnIndex("note_snippet"));
        item.updateTime = cursor.getLong(cursor.getColumnIndex("note_update_time"));
        item.createTime = cursor.getLong(cursor.getColumnIndex("note_create_time"));
        item.mimeType = cursor.getString(cursor.getColumnIndex("note_mime_type"));
        item.resourceId = cursor.getString(cursor.getColumnIndex("note_resource_id"));
        item.resourceUsn = cursor.getInt(cursor.getColumnIndex("note_resource_usn"));
        // Any non-zero status, for example 2, counts as trashed.
        item.isTrashed = (cursor.getInt(cursor.getColumnIndex("note_status")) == 0 ? false : true);
        item.statusMask = cursor.getInt(cursor.getColumnIndex("note_status_mask"));

        final long reminderDueDate = cursor.getLong(cursor.getColumnIndex("reminder_due_date"));
        // A Reminder is built from the three reminder columns even when the note has none;
        // isActive alone decides whether the due date is exposed.
        item.reminder = new Reminder(
            cursor.getLong(cursor.getColumnIndex("reminder_order")),
            reminderDueDate,
            cursor.getLong(cursor.getColumnIndex("reminder_complete_date"))
        );
        if (item.reminder.isActive()) {
            item.reminderDueDate = reminderDueDate;
        }

        item.combinedType = cursor.getLong(cursor.getColumnIndex("note_combined_mime_type"));
        item.resCount = cursor.getInt(cursor.getColumnIndex("note_res_count"));
        // A note counts as having content only when its mime type is non-empty.
        item.hasContent = !StringUtils2.isEmpty(item.mimeType);

        return item;
    }


    /**
     * Snippet, mime type, reminder and resource fields stay at their defaults for notebooks.
     */
    public static NoteListItem fromNotebookCursor(Cursor cursor)
    {
        NoteListItem item = new NoteListItem();
        item.type = 0;
        item.guid = cursor.getString(cursor.getColumnIndex("notebook_guid"));
        item.spaceGuid = cursor.getString(cursor.getColumnIndex("notebook_space_id"));
        // The space name is read from note_space_name, the same column the note factory uses.
        item.spaceName = cursor.getString(cursor.getColumnIndex("note_space_name"));
        item.title = cursor.getString(cursor.getColumnIndex("notebook_name"));
        item.updateTime = cursor.getLong(cursor.getColumnIndex("notebook_update_time"));
        item.createTime = cursor.getLong(cursor.getColumnIndex("notebook_create_time"));
        item.createUserId = cursor.getString(cursor.getColumnIndex("create_user_id"));
        item.updateUserId = cursor.getString(cursor.getColumnIndex("update_user_id"));
        item.userCount = cursor.getInt(cursor.getColumnIndex("notebook_member_count"));
        // Uses the same rule as notes: a value of 1 means not private, and any other value means
        // private.
        item.isPrivate = cursor.getInt(cursor.getColumnIndex("notebook_has_outer")) == 1 ? false : true;

        return item;
    }
}
