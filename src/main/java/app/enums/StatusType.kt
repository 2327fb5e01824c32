/*
 * Two status constants with integer codes; the private lookup maps each code back to its constant.
 */
package app.enums

enum class StatusType(value: Int) {
    NONE(0),
    UNKNOWN(1);

    val value: Int

    init {
        this.value = value
    }

    companion object {
        private val lookup: Map<Int, StatusType>

        init {
            lookup = values().associateBy { it.value }
        }

    }
}
