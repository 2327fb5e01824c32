/*
 * Contact sources with integer codes; lookup maps each code back to its constant, e.g. 2 to
 * CONTACTS.
 */
package app.enums

enum class ContactsSource(value: Int) {
    NONE(0),
    UNKNOWN(1),
    CONTACTS(2);

    val value: Int

    init {
        this.value = value
    }

    companion object {
        @JvmField
        val lookup: Map<Int, ContactsSource>

        init {
            lookup = values().associateBy { it.value }
        }
    }
}
