/*
 * Connection settings with fixed defaults: 131072-byte read and write buffers, keep-alive off, TCP
 * no-delay on, queue size 200, connect timeout 6000, compression and validation on, and mask 0.
 * Fields are private and have no setters, so only the defaults or a copy of another instance can
 * be made.
 */
package net.elvilio;

public class WebSocketOptions {

    /**
     * 128 * 1024 = 131072 bytes, the same as the write buffer below.
     */
    private int readBufferSize = 128 * 1024;
    private int writeBufferSize = 128 * 1024;
    private boolean keepAlive = false;
    private boolean tcpNoDelay = true;
    private int maxQueueSize = 200;
    private int connectTimeout = 6000;
    private boolean compression = true;

    private boolean validate = true;

    private int mask = 0;

    public boolean getValidate() {
        return validate;
    }

    public int getReadBufferSize() {
        return readBufferSize;
    }

    public int getWriteBufferSize() {
        return writeBufferSize;
    }

    @SuppressWarnings("unused")
    public boolean getKeepAlive() {
        return keepAlive;
    }

    public int getMask() {
        return mask;
    }

    public boolean getCompression() {
        return compression;
    }

    public WebSocketOptions() {
    }

    /**
     * Copies all nine fields one by one. A field added later must be copied here too, or the copy
     * keeps its default. A null argument throws NullPointerException on the first read.
     */
    public WebSocketOptions(WebSocketOptions options) {
        readBufferSize = options.readBufferSize;
        writeBufferSize = options.writeBufferSize;
        keepAlive = options.keepAlive;
        tcpNoDelay = options.tcpNoDelay;
        maxQueueSize = options.maxQueueSize;
        connectTimeout = options.connectTimeout;
        compression = options.compression;
        validate = options.validate;
        mask = options.mask;
    }


}
