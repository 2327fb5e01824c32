/*
 * Marks functions with a command byte, readable by reflection at runtime.
 */
package com.obnevio.calrazo.annotation

import androidx.annotation.Keep

@Keep
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class CalraZoAnnotation(val cmd: Byte)
