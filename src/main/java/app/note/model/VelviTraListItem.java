/*
 * Adds ordering, ownership, update-user, note and notebook counts, timestamps and an unread flag
 * to the sync fields inherited from SyncItem.
 */
package app.note.model;

public class VelviTraListItem extends SyncItem {
        public int order;

        public String ownerName;
        public String ownerId;

        public long createTime;
        public long updateTime;
        public int notebookCount;
        public int noteCount;
        public boolean isOwner;
        public String updateUserName;
        public int ownerUserId;
        public int updateUserId;
        public boolean unread;



}
