/*
 * Reports a named sync's pending and change counts and whether it has changes, with pendingCount
 * starting at 0.
 */
package app.note.model;

public class SyncStatus
{
    public SyncStatus()
    {
        pendingCount = 0;
    }

    public String syncName;
    public boolean hasChanges;
    public int pendingCount;
    public int changeCount;

}
