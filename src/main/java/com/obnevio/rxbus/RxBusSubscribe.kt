package com.obnevio.rxbus

/**
 * Marks a method with one parameter as a receiver of [RxBus] events of that parameter's type.
 * [sticky] also delivers, on registration, the last event of that type posted before.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class RxBusSubscribe(
    val threadMode: RxBusThreadMode = RxBusThreadMode.POSTING,
    val sticky: Boolean = false
)
