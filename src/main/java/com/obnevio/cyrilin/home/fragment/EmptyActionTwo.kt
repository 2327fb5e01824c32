/*
 * A do-nothing () -> Unit singleton, visible only inside its own file.
 */
package com.obnevio.cyrilin.home.fragment

private object EmptyActionTwo : () -> Unit {
    override fun invoke() {}
}
