/*
 * Contract for components that produce an initializer string asynchronously as an RxJava Single.
 */
package initializer

import io.reactivex.Single

interface Initializer {
    fun generateInitializer(): Single<String>
}
