/*
 * Koin qualifier keyed on a Kotlin class. Its value holds the class's full name for display, while
 * equals and hashCode use the KClass itself, so two queries match only when they name the same
 * class.
 */
package app.query

import app.reflect.getFullName
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

class ClassQuery(private val kClass: KClass<*>) : Qualifier {
    override val value: String = kClass.getFullName()

    override fun toString(): String {
        return "q:'$value'"
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is ClassQuery && kClass == other.kClass
    }

    override fun hashCode(): Int {
        return kClass.hashCode()
    }

}
