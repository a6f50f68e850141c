/*
 * Starts a system picker when a page's file input is used and leaves the page's callback in a
 * static field of MainActivity, where the picker's result can reach it. Both entry points start
 * the picker with request code 1 through startActivityForResult on the held activity, so the
 * result comes back to that activity.
 */
package com.fenvetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens a file chooser for the page's file inputs; MainActivity.onActivityResult answers the
 * callback kept here.
 */
public class CustomChromeClient extends WebChromeClient {

    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    private Activity activity;

    public CustomChromeClient(Context context, Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Stored before the picker starts so the callback is in place when the result arrives;
        // returning true tells the WebView that the app will answer the callback.
        MainActivity.filePathCallback = filePathCallback;
        activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        return true;
    }

    // called instead of onShowFileChooser up to Android 4.4
    public void openFileChooser(ValueCallback<Uri> uploadCallback, String acceptType, String capture) {
        MainActivity.uploadCallback = uploadCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is offered, because this entry point does not use the given acceptType.
        intent.setType("*/*");
        activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
    }
}
