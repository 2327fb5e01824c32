package com.evernote.android.edam

import app.model2.NoteStoreClient
import com.evernote.thrift.TServiceClient
import com.evernote.thrift.http.ThriftHttpClients
import com.evernote.thrift.protocol.TBinaryProtocol
import com.evernote.thrift.protocol.TProtocol
import com.evernote.thrift.transport.TTransportException
import messagestore.MessageStoreClient
import utility.UtilityClient
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest

/**
 * Hashing and hex helpers for the service's data: resource and content hashes are MD5 digests
 * (16 bytes), written as lower-case hex where a text form is needed. Also makes the service's
 * thrift clients: each speaks the binary protocol over an HTTP transport that posts every call to
 * the store's URL (a user store is at /edam/user of its service; the note, message and utility
 * stores are at the URLs the service hands out), with the user agent and extra headers given.
 * The cache folder is where a transport may keep a request too large for memory; the stand-in
 * transport keeps each request in memory.
 */
object EdamEncoder {

    private val HEX_LOWER = "0123456789abcdef".toCharArray()
    private val HEX_UPPER = "0123456789ABCDEF".toCharArray()

    /** MD5 of the text's UTF-8 bytes. */
    @JvmStatic
    fun digest(text: String): ByteArray = digest(text.toByteArray(Charsets.UTF_8))

    /** MD5 of the data. */
    @JvmStatic
    fun digest(data: ByteArray): ByteArray = MessageDigest.getInstance("MD5").digest(data)

    /**
     * The bytes as hex, two digits a byte, lower case unless upperCase; withSpaces puts a space
     * between bytes. Null gives an empty string.
     */
    @JvmStatic
    @JvmOverloads
    fun bytesToHex(bytes: ByteArray?, withSpaces: Boolean = false, upperCase: Boolean = false): String {
        if (bytes == null) {
            return ""
        }
        val digits = if (upperCase) HEX_UPPER else HEX_LOWER
        val sb = StringBuilder(bytes.size * 3)
        for ((i, b) in bytes.withIndex()) {
            if (withSpaces && i > 0) {
                sb.append(' ')
            }
            val v = b.toInt() and 0xff
            sb.append(digits[v ushr 4]).append(digits[v and 0x0f])
        }
        return sb.toString()
    }

    /** The inverse of bytesToHex (either case, no spaces); an odd last digit is dropped. */
    @JvmStatic
    fun hexToBytes(hex: String): ByteArray {
        val out = ByteArray(hex.length / 2)
        for (i in out.indices) {
            out[i] = ((Character.digit(hex[2 * i], 16) shl 4) or Character.digit(hex[2 * i + 1], 16)).toByte()
        }
        return out
    }

    /** Signatures and hashes are sent as lower-case hex. */
    @JvmStatic
    fun encode(bytes: ByteArray): String = bytesToHex(bytes)

    /** A text made safe to send as a URL or form parameter (UTF-8 percent-encoding). */
    @JvmStatic
    fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

    /** The hash the service keeps for this data: its MD5 as hex. */
    @JvmStatic
    fun toHashString(data: ByteArray): String = bytesToHex(digest(data))

    /** Reads the stream to its end; the caller closes it. */
    @JvmStatic
    fun readBytes(input: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (true) {
            val n = input.read(buffer)
            if (n < 0) {
                break
            }
            out.write(buffer, 0, n)
        }
        return out.toByteArray()
    }

    /**
     * A link target without surrounding blanks and control characters, or null when nothing is
     * left of it.
     */
    @JvmStatic
    fun sanitizeUrl(url: String?): String? {
        val cleaned = url?.filterNot { Character.isISOControl(it) }?.trim()
        return if (cleaned.isNullOrEmpty()) null else cleaned
    }

    /** The path of the user store on a service. */
    private const val USER_STORE_PATH = "/edam/user"

    /** The protocol version the binary protocol speaks. */
    private const val BINARY_PROTOCOL_VERSION = 1

    /** A service URL from a host ("host" or "host:port") or a URL, without a trailing slash. */
    private fun serviceUrl(hostOrUrl: String, port: Int = 0): String {
        var url = if (hostOrUrl.contains("://")) hostOrUrl else "https://$hostOrUrl"
        url = url.trimEnd('/')
        if (port > 0) {
            val u = URL(url)
            url = URL(u.protocol, u.host, port, u.file).toString()
        }
        return url
    }

    private fun protocol(url: String, userAgent: String?, headers: Map<String, String>?): TProtocol {
        try {
            URL(url)
        } catch (e: MalformedURLException) {
            throw TTransportException(e)
        }
        val all = HashMap<String, String>()
        if (userAgent != null) {
            all["User-Agent"] = userAgent
        }
        if (headers != null) {
            all.putAll(headers)
        }
        return TBinaryProtocol(ThriftHttpClients.createHttpTransport(url, all))
    }

    private fun userStore(url: String, userAgent: String?, headers: Map<String, String>?): app.auth.rpc.UserStoreClient {
        val p = protocol(url, userAgent, headers)
        return app.auth.rpc.UserStoreClient(p, p)
    }

    /** The user store of a service, given by host or URL. */
    @JvmStatic
    @Throws(TTransportException::class)
    fun createUserStore(serviceUrl: String, cacheDir: File?): app.auth.rpc.UserStoreClient =
        userStore(serviceUrl(serviceUrl) + USER_STORE_PATH, null, null)

    /**
     * The user store of a service for one protocol version (the binary protocol's, 1), sending the
     * authentication token as the auth cookie and the developer key as the consumer key header when
     * given.
     */
    @JvmStatic
    @Throws(TTransportException::class)
    fun createUserStore(serviceUrl: String, protocolVersion: Int, authToken: String?, developerKey: String?,
                        cacheDir: File?): app.auth.rpc.UserStoreClient {
        if (protocolVersion != BINARY_PROTOCOL_VERSION) {
            throw TTransportException("Unsupported protocol version $protocolVersion")
        }
        val headers = HashMap<String, String>()
        if (!authToken.isNullOrEmpty()) {
            headers["Cookie"] = "auth=$authToken"
        }
        if (!developerKey.isNullOrEmpty()) {
            headers["X-Consumer-Key"] = developerKey
        }
        return userStore(serviceUrl(serviceUrl) + USER_STORE_PATH, null, headers)
    }

    /** The user store of a service, given by host or URL. */
    @JvmStatic
    @Throws(TTransportException::class)
    fun createUserStoreClient(serviceHostOrUrl: String, cacheDir: File?): app.auth.rpc.UserStoreClient =
        createUserStore(serviceHostOrUrl, cacheDir)

    /** The user store of a service host (port 0: the scheme's own) for signing in. */
    @JvmStatic
    @Throws(TTransportException::class)
    fun createAuthUserStoreClient(serviceHost: String, port: Int, userAgent: String?, headers: Map<String, String>?,
                                  cacheDir: File?): app.auth.rpc.UserStoreClient =
        userStore(serviceUrl(serviceHost, port) + USER_STORE_PATH, userAgent, headers)

    /** A user store client for calls posted to exactly this URL. */
    @JvmStatic
    @Throws(TTransportException::class)
    fun createClient(url: String, cacheDir: File?): app.auth.rpc.UserStoreClient = userStore(url, null, null)

    /** The note store at this URL. */
    @JvmStatic
    @Throws(TTransportException::class)
    fun createNoteStoreClient(noteStoreUrl: String, cacheDir: File?): NoteStoreClient =
        createNoteStoreClientWithOptions(noteStoreUrl, null, null, cacheDir, false)

    /** The note store at a URL, which may be given relative to the service's URL. */
    @JvmStatic
    @Throws(TTransportException::class)
    fun createNoteStoreClient(serviceUrl: String?, noteStoreUrl: String, cacheDir: File?): NoteStoreClient {
        val url = if (serviceUrl == null || noteStoreUrl.contains("://")) noteStoreUrl
        else URL(URL(serviceUrl(serviceUrl) + "/"), noteStoreUrl).toString()
        return createNoteStoreClient(url, cacheDir)
    }

    /**
     * The note store at this URL, with a user agent and extra headers; customTimeouts asks for a
     * client with its own short timeouts where the transport has them.
     */
    @JvmStatic
    @Throws(TTransportException::class)
    fun createNoteStoreClientWithOptions(noteStoreUrl: String, userAgent: String?, headers: Map<String, String>?,
                                         cacheDir: File?, customTimeouts: Boolean): NoteStoreClient {
        val p = protocol(noteStoreUrl, userAgent, headers)
        return NoteStoreClient(p, p)
    }

    /** The message store at this URL. */
    @JvmStatic
    @Throws(TTransportException::class)
    fun createMessageStoreClient(messageStoreUrl: String, userAgent: String?, headers: Map<String, String>?,
                                 cacheDir: File?): MessageStoreClient {
        val p = protocol(messageStoreUrl, userAgent, headers)
        return MessageStoreClient(p, p)
    }

    /** The utility service at this URL. */
    @JvmStatic
    @Throws(TTransportException::class)
    fun getUtilityClient(utilityUrl: String, userAgent: String?): UtilityClient {
        val p = protocol(utilityUrl, userAgent, null)
        return UtilityClient(p, p)
    }

    /** The utility service at this URL, as its user-store client. */
    @JvmStatic
    @Throws(TTransportException::class)
    fun createUserClient(utilityUrl: String, userAgent: String?): app.userclient.UserStoreClient =
        getUtilityClient(utilityUrl, userAgent)

    /** Closes the transport a client made here sends and reads on (one for both); null is left alone. */
    @JvmStatic
    fun closeClient(client: TServiceClient?) {
        client?.outputProtocol?.transport?.close()
    }
}
