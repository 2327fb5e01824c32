package tilecache

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

/**
 * A [TileCache] kept as append-only data files ("maps") in one directory. Each record is
 * (key length, value length or -1 for a delete, key, value); a new data file starts when the
 * current one would pass dataFileSize, and a single record may make a file grow up to
 * maxDataFileSize. The index of live records is rebuilt by reading the files in order on open.
 */
class TileCacheStore @Throws(IOException::class) constructor(private val spec: StoreSpec) : TileCache {

    /** Where and how the store keeps its files. */
    class StoreSpec {
        /** 2: the app's internal storage, 3: the account's directory; the directory says where. */
        @JvmField var storageType: Int = 0
        @JvmField var directory: String? = null
        @JvmField var dataFileSize: Int = 1024 * 1024
        @JvmField var maxDataFileSize: Int = 20 * 1024 * 1024
        @JvmField var filePrefix: String = "tilecache"
    }

    private class Location(val file: Int, val offset: Long, val length: Int, val order: Long)

    private val dir = File(spec.directory ?: throw IOException("no directory"))
    private val index = HashMap<String, Location>()
    private var files = ArrayList<Int>()
    private var deadRecords = 0
    private var writeOrder = 0L
    private var closed = false

    init {
        if (!dir.isDirectory && !dir.mkdirs()) {
            throw IOException("cannot create $dir")
        }
        val prefix = spec.filePrefix + "."
        dir.listFiles()?.mapNotNull { f ->
            val name = f.name
            if (name.startsWith(prefix) && name.endsWith(".dat")) {
                name.substring(prefix.length, name.length - 4).toIntOrNull()
            } else null
        }?.sorted()?.forEach { number ->
            files.add(number)
            load(number)
        }
    }

    private fun dataFile(number: Int) = File(dir, "${spec.filePrefix}.$number.dat")

    private fun hex(key: ByteArray): String {
        val sb = StringBuilder(key.size * 2)
        for (b in key) sb.append(String.format("%02x", b.toInt() and 0xff))
        return sb.toString()
    }

    private fun load(number: Int) {
        val file = dataFile(number)
        var offset = 0L
        DataInputStream(file.inputStream().buffered()).use { input ->
            while (true) {
                val keyLength = try {
                    input.readInt()
                } catch (e: EOFException) {
                    break
                }
                val valueLength: Int
                val key = ByteArray(keyLength)
                try {
                    valueLength = input.readInt()
                    input.readFully(key)
                } catch (e: EOFException) {
                    break
                }
                val header = 8L + keyLength
                // skipBytes may count bytes past the end of the file, so a cut-off value is found by
                // the file length.
                if (valueLength >= 0 && offset + header + valueLength > file.length()) break
                val k = hex(key)
                if (index.remove(k) != null) deadRecords++
                if (valueLength >= 0) {
                    input.skipBytes(valueLength)
                    index[k] = Location(number, offset + header, valueLength, writeOrder++)
                    offset += header + valueLength
                } else {
                    deadRecords++
                    offset += header
                }
            }
        }
        if (offset < file.length()) RandomAccessFile(file, "rw").use { it.setLength(offset) }
    }

    private fun checkOpen() {
        if (closed) throw IOException("store closed")
    }

    @Synchronized
    override fun get(key: ByteArray): ByteArray? {
        checkOpen()
        val location = index[hex(key)] ?: return null
        RandomAccessFile(dataFile(location.file), "r").use { raf ->
            val value = ByteArray(location.length)
            raf.seek(location.offset)
            raf.readFully(value)
            return value
        }
    }

    /** Appends one record to the current data file, or to a new one when it would overflow. */
    private fun append(key: ByteArray, value: ByteArray?): Location? {
        val recordSize = 8L + key.size + (value?.size ?: 0)
        if (recordSize > spec.maxDataFileSize) {
            throw IOException("record of $recordSize bytes is larger than ${spec.maxDataFileSize}")
        }
        var number = files.lastOrNull()
        if (number == null || dataFile(number).length() + recordSize > spec.dataFileSize && dataFile(number).length() > 0) {
            number = (number ?: 0) + 1
            files.add(number)
        }
        val file = dataFile(number)
        val start = file.length()
        DataOutputStream(FileOutputStream(file, true).buffered()).use { out ->
            out.writeInt(key.size)
            out.writeInt(value?.size ?: -1)
            out.write(key)
            if (value != null) out.write(value)
        }
        return if (value == null) null else Location(number, start + 8 + key.size, value.size, writeOrder++)
    }

    @Synchronized
    override fun put(key: ByteArray, value: ByteArray) {
        checkOpen()
        val location = append(key, value)!!
        if (index.put(hex(key), location) != null) deadRecords++
    }

    @Synchronized
    override fun delete(key: ByteArray): Boolean {
        checkOpen()
        val k = hex(key)
        if (!index.containsKey(k)) return false
        append(key, null)
        index.remove(k)
        deadRecords += 2
        return true
    }

    @Synchronized
    override fun openIterator(): StoreIterator = StoreIterator(index.size, deadRecords, files.size)

    @Synchronized
    override fun supportsScale(option: Int, factor: Float): Boolean {
        checkOpen()
        val live = index.entries.sortedBy { it.value.order }
        val keep = when (option) {
            1 -> {
                // Drop the oldest values until the live data is at most 1/factor of what it was.
                val total = live.sumOf { it.value.length.toLong() }
                val target = if (factor > 0f) (total / factor).toLong() else total
                var size = 0L
                live.asReversed().takeWhile { size += it.value.length; size <= target }.asReversed()
            }
            2 -> live
            else -> return false
        }
        if (option == 2 && deadRecords == 0) return false
        val values = keep.map { (k, location) ->
            RandomAccessFile(dataFile(location.file), "r").use { raf ->
                val value = ByteArray(location.length)
                raf.seek(location.offset)
                raf.readFully(value)
                Pair(k, value)
            }
        }
        val oldFiles = ArrayList(files)
        files = arrayListOf((oldFiles.lastOrNull() ?: 0) + 1)
        index.clear()
        deadRecords = 0
        for ((k, value) in values) {
            val key = ByteArray(k.length / 2) { i -> k.substring(2 * i, 2 * i + 2).toInt(16).toByte() }
            index[k] = append(key, value)!!
        }
        oldFiles.forEach { dataFile(it).delete() }
        return true
    }

    @Synchronized
    override fun close() {
        closed = true
        index.clear()
    }
}
