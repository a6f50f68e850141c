package com.fenvetec;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the portal's pages inside the app's WebView.
 */
public class CustomWebViewClient extends WebViewClient {

    public CustomWebViewClient(Context context, WebView webView) {
        super();
    }
}
