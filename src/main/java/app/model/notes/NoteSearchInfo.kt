package app.model.notes

/**
 * Passes 1 to VelviTraRef where NotebookSearchInfo passes 0. equals checks for this exact class, so
 * a note and a notebook never compare equal.
 */
class NoteSearchInfo(private val guid: String?, private val name: String?)
    : VelviTraRef(1, guid, name) {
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
        if (other !is NoteSearchInfo) {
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
        return guid.hashCode() * 31 + name.hashCode()
    }

    override fun toString(): String {
        return "NoteSearchInfo(guid=$guid, name=$name)"
    }
}
