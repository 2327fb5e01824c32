/*
 * Carries the four fields that describe a shared note: guid, owner user id, shard id and title.
 * The constructor's mask can replace any of them with an empty string, and setters can change all
 * four afterwards. Equality and hashing cover all four fields, so a changed field changes both
 * results. Only ownerUserId and shardId have getters here, so guid and title are read back only
 * through equals, hashCode and toString.
 */
package app.model.notes

class ShareNoteInfo(
    guid: String?, ownerUserId: String?,
    shardId: String?, title: String?, mask: Int
) {
    // Each bit of mask sets the matching field to an empty string; otherwise the passed value is used.
    private var guid: String? = if ((mask and 1) != 0) "" else guid
    /**
     * Example: mask 5 (bits 1 and 4) empties guid and shardId, while ownerUserId and title keep
     * the passed values.
     */
    private var ownerUserId: String? = if ((mask and 2) != 0) "" else ownerUserId
    private var shardId: String? = if ((mask and 4) != 0) "" else shardId
    private var title: String? = if ((mask and 8) != 0) "" else title

    /**
     * Mask 15 sets bits 1, 2, 4 and 8, so every field starts as an empty string instead of null.
     */
    constructor() : this(null, null, null, null, 15)

    fun getOwnerUserId(): String? {
        return ownerUserId
    }

    fun getShardId(): String? {
        return shardId
    }

    fun setGuid(guid: String?) {
        this.guid = guid
    }

    fun setOwnerUserId(ownerUserId: String?) {
        this.ownerUserId = ownerUserId
    }

    fun setShardId(shardId: String?) {
        this.shardId = shardId
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ShareNoteInfo) {
            return false
        }
        if (guid != other.guid) {
            return false
        }
        if (ownerUserId != other.ownerUserId) {
            return false
        }
        if (shardId != other.shardId) {
            return false
        }
        if (title != other.title) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0; the result is the same whether the fields were set by the
        // constructor or by setters, so a changed field changes the hash of an instance already
        // stored in a hashed collection.
        var result = guid.hashCode()
        result = result * 31 + ownerUserId.hashCode()
        result = result * 31 + shardId.hashCode()
        result = result * 31 + title.hashCode()
        return result
    }

    override fun toString(): String {
        return "ShareNoteInfo(guid=$guid, ownerUserId=$ownerUserId, shardId=$shardId, title=$title)"
    }
}
