package values

/** The item a stream emits where it has no value to give (Rx streams carry no null). */
enum class NoValue {
    INSTANCE
}
