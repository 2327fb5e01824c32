package h.z.pronunciation.db

import org.jetbrains.anko.AnkoLogger

/**
 * Logger holder that uses the default Anko logger tag.
 */
object SingletonDescribable : AnkoLogger
