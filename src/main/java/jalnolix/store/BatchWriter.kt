/*
 * Defines a contract for inserting, deleting or upserting a list of items and reporting whether
 * the batch succeeded.
 */
package jalnolix.store

import java.io.IOException

interface BatchWriter<T> {
    @Throws(IOException::class)
    fun insertAll(list: List<T>):Boolean

    @Throws(IOException::class)
    fun deleteAll(list: List<T>):Boolean

    @Throws(IOException::class)
    fun upsertAll(list: List<T>):Boolean
}
