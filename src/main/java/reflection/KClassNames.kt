package reflection

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

private val classNames = ConcurrentHashMap<KClass<*>, String>()

/** The class's JVM name ("a.b.Outer$Inner"), cached per class. */
val KClass<*>.fullName: String
    get() = classNames.getOrPut(this) { java.name }
