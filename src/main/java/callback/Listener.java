/*
 * Outcome callback: success without data, or failure with a code and message.
 */
package callback;

/**
 * 监听类，主要用于一些实时监听的请求
 */
public interface Listener {

    public void onSuccess();

    public void onFailure(int code, String msg);

}
