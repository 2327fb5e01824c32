package app.image

/**
 * A notebook's private-lock state as stored in the notebooks table's locked column (default 0,
 * never locked).
 */
enum class LockState(val value: Int) {
    NO_LOCK(0),
    LOCKED(1),
    UN_LOCKED(2)
}
