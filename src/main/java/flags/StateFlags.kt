package flags

/**
 * The sync rows' boolean state columns (active, dirty) are stored as 0/1: turns such a value into
 * the flag it stands for, any value but 0 being set.
 */
object StateFlags {

    @JvmStatic
    fun toFlag(value: Int): Boolean = value != 0
}
