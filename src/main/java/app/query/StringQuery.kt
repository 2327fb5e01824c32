/*
 * Koin qualifier keyed by a string; toString returns the bare value.
 */
package app.query

data class StringQuery(override val value: String) : org.koin.core.qualifier.Qualifier {

    override fun toString(): String {
        return value
    }
}
