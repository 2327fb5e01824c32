/*
 * Message-only exception type with no cause and no extra state.
 */
package app.error

class VocabularyException(message: String) : Exception(message)
