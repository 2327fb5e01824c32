/*
 * Gives each thread its own java.util.Random through a ThreadLocal, which RandomBase's forwarding
 * calls then use.
 */
package app.random

import java.util.Random

internal class PerThreadRandom : RandomBase() {
    private val storage = RandomStorage()

    override val random: Random
        get() = storage.get()

    private class RandomStorage : ThreadLocal<Random>() {
        // Runs on a thread's first get(), so each generator is created lazily.
        override fun initialValue(): Random {
            return Random()
        }
    }
}
