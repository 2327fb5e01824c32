/*
 * Streams a response body to the file at filePath in 2 KB reads. It posts onStart, one onProgress
 * per read and then onFileSaved to the main handler, in that order. An IOException on the way
 * posts onFailure instead, and anything thrown by onFailure goes to CrashReporter.
 */
package app.net.callback;

import interceptor.AppEventBusHolder;
import com.evernote.util.CrashReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.Response;

/**
 * 下载文件response返回报文的处理器
 */
public abstract class FileResponseHandler extends ResponseHandler{

    /**
     * Byte count of the last read; bytesRead is the running total across reads.
     */
    int readCount;
    private long bytesRead;
    private String filePath;

    public FileResponseHandler(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Left empty because handleResponse is overridden here and never calls it.
     */
    @Override
    public void onSuccess(int statusCode, String body) {
    }

    @Override
    public void handleResponse(Response observer) {
        try(InputStream inputStream = observer.body().byteStream()) {
            AppEventBusHolder.mainHandler.post(this::onStart);
            File file = new File(filePath);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // OkHttp returns -1 when the length is unknown, and that value is passed on as
                // totalBytes.
                long totalLen = observer.body().contentLength();
                byte[] buffer = new byte[1024 * 2];
                while ((readCount = inputStream.read(buffer)) != -1) {
                    bytesRead += readCount;
                    fileOutputStream.write(buffer, 0, readCount);
                    final long current = bytesRead;
                    final int len = readCount;
                    // The posted callback runs later on the main thread while buffer is refilled
                    // by the next read, so each progress call gets its own copy.
                    final byte[] chunk = Arrays.copyOf(buffer, len);
                    AppEventBusHolder.mainHandler.post(() -> onProgress(current, totalLen, chunk, len));
                }
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            // Posted only after the output file is closed, so the file is fully written when
            // onFileSaved runs.
            AppEventBusHolder.mainHandler.post(() -> onFileSaved(file));
        } catch (IOException ex) {
            AppEventBusHolder.mainHandler.post(() -> {
                try {
                    onFailure(observer.code(), "b：读取response的body失败");
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                }
            });
        }
    }

    public abstract void onStart();

    public abstract void onProgress(long currentBytes, long totalBytes, byte[] bytes, int len);

    public abstract void onFileSaved(File file);
}
