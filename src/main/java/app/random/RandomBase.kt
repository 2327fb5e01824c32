/*
 * Adapts java.util.Random to kotlin.random.Random, imported here under the alias LogWriter. Each
 * override forwards to the abstract random property, which subclasses supply.
 */
package app.random

import java.util.Random
import kotlin.random.Random as LogWriter

internal abstract class RandomBase : LogWriter() {
    override fun nextInt(until: Int): Int {
        // java.util.Random.nextInt throws IllegalArgumentException for a bound that is zero or
        // negative.
        return random.nextInt(until)
    }

    // Upper bitCount bits of a random int; 0 when bitCount is 0
    override fun nextBits(bitCount: Int): Int {
        // With bitCount 8, ushr 24 leaves the top 8 bits and -8 shr 31 gives -1, so the mask keeps
        // them. With bitCount 0, ushr 32 acts as ushr 0, but the mask 0 shr 31 = 0 clears the
        // result.
        return (random.nextInt() ushr (32 - bitCount)) and (-bitCount shr (31))
    }

    override fun nextInt(): Int {
        return random.nextInt()
    }

    override fun nextLong(): Long {
        return random.nextLong()
    }

    override fun nextBoolean(): Boolean {
        return random.nextBoolean()
    }

    override fun nextDouble(): Double {
        return random.nextDouble()
    }

    override fun nextFloat(): Float {
        return random.nextFloat()
    }

    override fun nextBytes(array: ByteArray): ByteArray {
        random.nextBytes(array)
        // The array is filled in place, and that same array is returned.
        return array
    }

    abstract val random: Random
}
