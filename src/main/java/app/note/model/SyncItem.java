/*
 * Carries the identity, sequence number, version, dirty and deleted state, status and timestamps
 * used to track an item through sync.
 */
package app.note.model;

public class SyncItem
{

    public SyncItem()
    {
        // The field already defaults to false; this assignment only makes that explicit.
        deleted = false;
    }

    public boolean deleted;
    public int usn; //updateSequenceNumber
    public int version;
    public String guid;
    public boolean dirty;
    public int status;
    public int flags;
    public String name;
    public long lastModifiedTime;
    public long lastSyncTime;
}
