/*
 * Wraps one mutable Int so it can be read and replaced through a shared reference.
 */
package com.obnevio.everheadset

/**
 * Ever Pods 整数 Holder
 */
class SoldeLioIntHolder(private var value: Int) {
    fun getValue(): Int {
        return value
    }

    fun setValue(value: Int) {
        this.value = value
    }
}
