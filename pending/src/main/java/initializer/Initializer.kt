package initializer

import reactive.Single

/**
 * Implementations deliver the generated initializer string through a Single.
 */
interface Initializer {
    fun generateInitializer(): Single<String>
}
