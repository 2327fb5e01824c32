package app.image

/**
 * The kind of address a sharing or messaging contact is reached at. The value is what the
 * identities and recipients tables keep in contact_type, and what parcels carry.
 */
enum class ContactType(val value: Int) {
    EVERNOTE(1),
    EMAIL(2),
    SMS(3),
    FACEBOOK(4),
    TWITTER(5),
    LINKEDIN(6);

    companion object {
        /** The type with this value, or null when none has it. */
        @JvmStatic
        fun findByValue(value: Int): ContactType? = entries.firstOrNull { it.value == value }
    }
}
