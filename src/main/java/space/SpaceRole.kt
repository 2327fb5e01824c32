package space

/**
 * The role of the current user in a co-space, as the space tables and the "CO_SPACE_ROLE" extra
 * store it: the owner, a manager, a content manager or a read-only member, and ROLE_NONE for a
 * note outside any space.
 */
enum class SpaceRole(val role: Int) {
    ROLE_NONE(0),
    OWNER(1),
    MANAGER(2),
    MANAGER_CONTENT(3),
    MEMBER_READ(4);

    companion object {
        /** The role stored as [role]; a value no role has counts as ROLE_NONE. */
        @JvmStatic
        fun valueOf(role: Int): SpaceRole = values().firstOrNull { it.role == role } ?: ROLE_NONE
    }
}
