/*
 * Callbacks for a processed result object, or for an error code and its message.
 */
package http;

public abstract class ResultHandler {

    /**
     * 处理请求成功
     * */
    public abstract void onResult(Object value);


    /**
     * 处理请求错误
     * */

    public abstract void onFailure(final int errorcode, final String msg);

}
