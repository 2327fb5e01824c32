package jalnolix.store

import java.io.IOException

/**
 * A BatchWriter whose rows are only ever written: insertAll replaces rows on conflict, so an
 * upsert is an insert; deleting is not offered (a writer that deletes implements BatchWriter).
 */
abstract class AbstractBatchWriter<T> : BatchWriter<T> {

    @Throws(IOException::class)
    override fun upsertAll(list: List<T>): Boolean = insertAll(list)

    @Throws(IOException::class)
    override fun deleteAll(list: List<T>): Boolean =
        throw UnsupportedOperationException("${javaClass.simpleName} does not delete")
}
