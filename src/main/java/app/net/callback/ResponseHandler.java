/*
 * Base for HTTP response callbacks: handleResponse reads the whole body as a string on the calling
 * thread and closes it. It then posts either onSuccess or onFailure to the main handler, so
 * subclass callbacks run there.
 */
package app.net.callback;

import java.io.IOException;

import interceptor.AppEventBusHolder;
import com.evernote.util.CrashReporter;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 响应处理器
 * 1、定义回调的相关方法
 * 2、处理返回的DeviceObserver
 */
public abstract class ResponseHandler {

    public abstract void onSuccess(int statusCode, String body);

    public abstract void onFailure(int statusCode, String message);

    /**
     * 处理响应：读取body并关闭后在主线程回调onSuccess，读取失败则回调onFailure
     */
    public void handleResponse(final Response observer) {
        String body;
        // try-with-resources closes the body whether or not string() succeeds.
        try (ResponseBody b = observer.body()) {
            body = b.string();
        } catch (IOException ex) {
            AppEventBusHolder.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onFailure(observer.code(), "b：读取response的body失败");
                    } catch (Exception e) {
                        CrashReporter.reportException(e);
                    }
                }
            });
            // Returning here keeps onSuccess from also being posted after a failure.
            return;
        }
        AppEventBusHolder.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Exceptions thrown by a subclass callback are reported rather than propagated out
                // of the posted Runnable.
                try {
                    onSuccess(observer.code(), body);
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                }
            }
        });
    }
}
