/*
 * Bridges page JavaScript to the app. The three annotated methods are callable from a WebView's
 * script, and each forwards to the registered listener, doing nothing while none is set. The
 * listener starts null and is replaced through setCustomObjectListener.
 */
package parseh.com.aparat;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
    Context mContext;

    private MyCustomObjectListener listener;

    /**
     * Instantiate the interface and set the context
     */
    WebAppInterface(Context context) {
        mContext = context;
        listener = null;
    }

    @JavascriptInterface
    public void setOrientation(String orientation) {
        // WebView calls these methods from JavaScript on a background thread, not the UI thread,
        // so the listener callbacks run there too.
        if (this.listener != null) {
            listener.callbackOrientation(orientation);
        }
    }

    @JavascriptInterface
    public void deleteFile() {
        if (this.listener != null) {
            listener.callbackDelete();
        }
    }

    @JavascriptInterface
    public void startWebView() {
        if (this.listener != null) {
            listener.callbackStartWebView();
        }
    }

    public interface MyCustomObjectListener {
        void callbackOrientation(String orientation);

        void callbackDelete();

        void callbackStartWebView();
    }

    public void setCustomObjectListener(MyCustomObjectListener listener) {
        this.listener = listener;
    }
}
