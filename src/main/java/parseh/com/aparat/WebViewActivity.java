/*
 * Opens a web page inside the app: the URL, title and toolbar flag come from intent extras,
 * JavaScript is enabled and the page is loaded.
 */
package parseh.com.aparat;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class WebViewActivity extends BaseActivity {

    private String webViewUrl = "";
    private String webViewTitle = "";
    private boolean toolbarVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        //set menu
        menu();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            webViewUrl = bundle.getString("webViewUrl_value");
            webViewTitle = bundle.getString("webViewTitle_value");
            // getBoolean returns false when the key is absent, so extras without the flag hide the
            // toolbar; with no extras at all it stays visible.
            toolbarVisible = bundle.getBoolean("toolbarVisible_value");
        }

        viewTitlesActivity(webViewTitle);

        if (!toolbarVisible)
            findViewById(R.id.toolbar).setVisibility(View.GONE);

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(webViewUrl);
    }
}
