package app.sydarex

interface SyncOperation {

    /**
     * unique, long/request/notify time
     */
    val id: String


    /**
     * total size of the operation which may not be fixed, just for progress tracking
     */
    fun getSize(): Long
    fun setSize(size: Long)

    fun isCompleted(): Boolean

    fun getTimeout(): Long

    fun isUploadRequired(): Boolean

    fun start(callback: SyncCallback)

}
