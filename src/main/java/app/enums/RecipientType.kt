package app.enums

enum class RecipientType(value: Int) {

    NONE(0),
    UNKNOWN(1),
    CONTACT(2),
    SIZE(3),
    USER(4);

    val value: Int

    init {
        this.value = value
    }

    companion object {
        private val mapping: Map<Int, RecipientType>

        init {
            mapping = values().associateBy { it.value }
        }

        @JvmStatic
        fun findByValue(integer: Int?): RecipientType? {
            // A null input returns null, and an unmapped number such as 5 also returns null.
            integer ?: return null
            return mapping[integer]
        }
    }

}
