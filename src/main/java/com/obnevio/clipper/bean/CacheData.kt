/*
 * Immutable pairing of any value with a Long expiration.
 */
package com.obnevio.clipper.bean

data class CacheData<T>(val expiration: Long, val data: T)
