package com.evernote.messaging;

/**
 * A notebook shared in a chat, as its attachment names it: its guid, the shard and note store of its owner, and the
 * owner's user id.
 */
public class NotebookInfo {
    private final String guid;
    private final String shardId;
    private final String noteStoreUrl;
    private final int userId;

    public NotebookInfo(String guid, String shardId, String noteStoreUrl, int userId) {
        this.guid = guid;
        this.shardId = shardId;
        this.noteStoreUrl = noteStoreUrl;
        this.userId = userId;
    }

    public String getGuid() {
        return guid;
    }

    public String getShardId() {
        return shardId;
    }

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "NotebookInfo{" + guid + "}";
    }
}
