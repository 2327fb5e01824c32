/*
 * Holds a notebook's guid and name as a kind-0 VelviTraRef and gives it value equality on exactly
 * those two fields, so two instances built from the same guid and name compare equal and hash
 * alike.
 */
package app.model.notes

/**
 * Passes 0 to VelviTraRef. getGuid and getName read this class's own copies of guid and name.
 */
class NotebookSearchInfo(private val guid: String?, private val name: String?) : VelviTraRef(0, guid, name) {
    override fun getGuid(): String? {
        return guid
    }

    override fun getName(): String? {
        return name
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // The class is final, so this check admits only NotebookSearchInfo itself; a
        // NoteSearchInfo with the same guid and name is never equal.
        if (other !is NotebookSearchInfo) {
            return false
        }
        if (guid != other.guid) {
            return false
        }
        if (name != other.name) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // A null field hashes to 0, so guid and name both null gives 0 * 31 + 0 = 0.
        return guid.hashCode() * 31 + name.hashCode()
    }

    override fun toString(): String {
        return "NotebookSearchInfo(guid=$guid, name=$name)"
    }
}
