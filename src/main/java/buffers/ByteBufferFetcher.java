/*
 * Lets Glide reread a ByteBuffer by rewinding it; the nested factory builds one per buffer.
 */
package buffers;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataRewinder;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferFetcher implements DataRewinder {
    private final ByteBuffer buffer;

    public ByteBufferFetcher(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Resets only the position to 0, leaving the limit and content, and returns the same buffer;
     * calling through Buffer keeps position(int) linkable on runtimes without ByteBuffer's
     * covariant override.
     */
    @Override
    @NonNull
    public Object rewindAndGet() throws IOException {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void cleanup() {
        // no-op
    }

    public static class ByteBufferFactory implements DataRewinder.Factory {
        @Override
        @NonNull
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        @NonNull
        public DataRewinder build(Object data) {
            // data must be a ByteBuffer, otherwise this throws ClassCastException.
            return new ByteBufferFetcher((ByteBuffer) data);
        }
    }
}
