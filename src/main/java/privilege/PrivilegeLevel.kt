package privilege

/**
 * What a member may do in a workspace, from least to most: the values are ordered, so a caller
 * can test a range (READ.value..EDIT_AND_MANAGE.value).
 */
enum class PrivilegeLevel(val value: Int) {
    READ(1),
    EDIT(2),
    EDIT_AND_MANAGE(3)
}
