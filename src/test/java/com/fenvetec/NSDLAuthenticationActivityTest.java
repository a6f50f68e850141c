/*
 * Checks the path from the portal page to the NSDL screen and back. The "Android" bridge starts
 * NSDLAuthenticationActivity with the url, and its WebView loads it. The screen finishes only
 * after a page at the acknowledgement address has finished loading.
 */
package com.fenvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import web.bridge.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class NSDLAuthenticationActivityTest {

    @Test
    public void pageOpensNsdlScreenWhichClosesOnAcknowledgement() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsBridge bridge = (JsBridge) shadowOf(MainActivity.webView).getJavascriptInterface("Android");
        bridge.openNsdlAuthentication("https://nsdl.example/auth");

        // The activity is built from the intent the bridge started, so the "nsdl-url" extra
        // carries over.
        NSDLAuthenticationActivity nsdl = Robolectric.buildActivity(NSDLAuthenticationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView webView = nsdl.findViewById(R.id.webview);
        assertEquals("https://nsdl.example/auth", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://nsdl.example/step2");
        // Any other page leaves the screen open, even after 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(nsdl.isFinishing());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://dematgw.nsdl.com/edisweb/#/acknowledgement");
        // The acknowledgement page closes the screen after a delay between 4000 and 5000 ms: it is
        // still open at 4000 and finishing at 5000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertFalse(nsdl.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(nsdl.isFinishing());
    }
}
