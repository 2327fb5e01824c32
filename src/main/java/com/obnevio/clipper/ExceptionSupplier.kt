package com.obnevio.clipper

/**
 * Creates a supplier of exceptions.
 */
class ExceptionSupplier(private val exception: Exception): () -> Exception {
    override operator fun invoke(): Exception {
        // Returns the same instance on every call, never a new one.
        return exception
    }
}
