/*
 * Opens a web page, passed in through the launching intent, inside a WebView and closes the screen
 * five seconds after the view reaches one of two end pages. onCreate picks the end-page addresses
 * from the staging flag, then hands page events to the inner client, which reads those addresses
 * from the enclosing activity and calls its finish. Client-certificate and SSL errors blank the
 * page outside staging and warn the user with a dialog or a toast.
 */
package com.fenvetec;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class NSDLAuthenticationActivity extends AppCompatActivity {

    private WebView webView;
    String url = "";
    /**
     * These are only defaults: onCreate always replaces both, because one of its two flag branches
     * always runs.
     */
    private String errorUrl = "https://eservices-test.nsdl.com/edisweb/#/error";
    private String acknowledgementUrl = "https://eservices-test.nsdl.com/edisweb3/#/acknowledgement";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nsdl_authentication);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.ColorPrimaryDark));
        }

        // Without this extra, url stays the empty string, and that empty string is what gets
        // loaded below.
        if (getIntent().hasExtra("nsdl-url")) {
            url = getIntent().getExtras().get("nsdl-url").toString();
        }


        if (com.prirevex.secure.utils.FeatureFlags.staging) {
            errorUrl = "https://eservices-test.nsdl.com/edisweb/#/error";
            acknowledgementUrl = "https://eservices-test.nsdl.com/edisweb/#/acknowledgement";
        } else if (!com.prirevex.secure.utils.FeatureFlags.staging) {
            acknowledgementUrl = "https://dematgw.nsdl.com/edisweb/#/acknowledgement";
            errorUrl = "https://dematgw.nsdl.com/edisweb/#/error";
        }


        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The client is an inner class, so it reads the end-page addresses assigned just above;
        // they must be set before loading starts.
        webView.setWebViewClient(new NsdlWebViewClient(this, webView));

        webView.loadUrl(url);


    }

    class NsdlWebViewClient extends WebViewClient {

        private Context context;
        /**
         * Created at most once per client, so after the dialog has appeared, later errors show
         * nothing new. The toast path leaves it null, so toasts can repeat.
         */
        private NoInternetDialog alertDialog;
        private WebView webView;

        public NsdlWebViewClient(Context context, WebView webView) {
            super();
            this.context = context;
            this.webView = webView;
        }

        /**
         * Outside staging, replaces the page with an empty document so the failed content is not
         * left on screen; in staging it does nothing.
         */
        private void loadBlankPage() {

            if (!com.prirevex.secure.utils.FeatureFlags.staging) {
                webView.loadData("<html></html>", "text/html", null);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The default returns false, so the WebView follows every link itself.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
           // A match on either the reported address or the view's current one counts, compared
           // case-insensitively. A match posts the closing step on this thread's looper after 5000
           // ms, so the end page stays visible for five seconds.
           if (view.getUrl().equalsIgnoreCase(acknowledgementUrl) || url.equalsIgnoreCase(acknowledgementUrl) || url.equalsIgnoreCase(errorUrl) || view.getUrl().equalsIgnoreCase(errorUrl)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                        finish();
                    }
                }, 5000);

            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {

            loadBlankPage();
            if (alertDialog == null) {
                // Nothing is shown when MainActivity.active is null. A true value shows the
                // dialog; a false value falls back to a short toast.
                if (MainActivity.active != null) {
                    if (MainActivity.active) {
                        alertDialog = new NoInternetDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.noInternetErrorMsg), context.getResources().getString(R.string.settingSpelling), context.getResources().getString(R.string.exitSpelling));
                        alertDialog.show();
                    } else if (context != null) {
                        Toast.makeText(context, context.getResources().getString(R.string.noInternetErrorMsg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Reports the error the same way as a client-certificate request.
            loadBlankPage();
            if (alertDialog == null) {
                if (MainActivity.active != null) {
                    if (MainActivity.active) {
                        alertDialog = new NoInternetDialog(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.noInternetErrorMsg), context.getResources().getString(R.string.settingSpelling), context.getResources().getString(R.string.exitSpelling));
                        alertDialog.show();
                    } else if (context != null) {
                        Toast.makeText(context, context.getResources().getString(R.string.noInternetErrorMsg), Toast.LENGTH_SHORT).show();
                    }
                }

            }
            if (com.prirevex.secure.utils.FeatureFlags.staging) {
                handler.proceed();
            }
        }
    }
}
