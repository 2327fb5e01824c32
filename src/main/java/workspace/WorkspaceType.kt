package workspace

/**
 * Who may find and join a space: only the people invited, or anyone of the business through the
 * space directory. The value is what the workspaces table keeps in workspace_type (the ordinal).
 */
enum class WorkspaceType(val value: Int) {
    INVITE_ONLY(0),
    DISCOVERABLE(1);

    companion object {
        /** The type for a stored value, or null for a value no type has. */
        @JvmStatic
        fun findByValue(value: Int): WorkspaceType? = values().firstOrNull { it.value == value }
    }
}
