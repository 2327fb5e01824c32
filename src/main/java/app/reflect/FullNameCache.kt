/*
 * Memoizes each KClass's Java class name in a process-wide map, computing it on first lookup.
 */
package app.reflect

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

private val cache = ConcurrentHashMap<KClass<*>, String>()

/**
 * 缓存 KClass 对应的 Java 全类名
 */
fun KClass<*>.getFullName(): String =
  cache[this] ?: java.name.also {
    cache[this] = it
  }
