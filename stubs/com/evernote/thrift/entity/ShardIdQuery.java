// Stand-in for the service API's ShardIdQuery (com.evernote.thrift.entity): asks the service for the
// shard that holds an entity (guid and type); the answer is filled into shardId.
package com.evernote.thrift.entity;

public class ShardIdQuery {

    private String guid;
    private EntityType type;
    private String shardId;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public EntityType getType() {
        return type;
    }

    public void setType(EntityType type) {
        this.type = type;
    }

    public String getShardId() {
        return shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }
}
