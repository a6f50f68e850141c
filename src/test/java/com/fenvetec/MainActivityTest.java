/*
 * Drives MainActivity under Robolectric and checks what it does: the splash then the portal page,
 * the query the portal URL carries, downloads, the launch counter and back key, the exit dialog,
 * the network check, the device code and push token stored in default shared preferences, the
 * unlock receiver and the web file chooser. Tests that need a network answer start a local HTTP
 * server and point the portal.url or network.check.url system properties at it. Work done on other
 * threads is awaited by idling the main looper until a condition holds.
 */
package com.fenvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.prirevex.secure.connection.TokenRegistrationTask;
import com.prirevex.secure.utils.EncryptedIntentReader;
import com.prirevex.secure.utils.PhoneUnlockedReceiver;
import com.prirevex.secure.utils.WebLauncher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Default shared preferences of the Robolectric application, the same store the activity reads
     * and writes, so a test can seed values before setup and read results after.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Set only by serve; null in tests that start no server, which is why tearDown checks it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // Both properties are reset after every test so a server address from one test does not
        // carry into the next; failedNetworkCheckShowsNoInternetDialog relies on the check URL
        // left here.
        System.setProperty("portal.url", "http://127.0.0.1:1/mobile/");
        System.setProperty("network.check.url", "http://127.0.0.1:1/");
        if (server != null) {
            server.stop(0);
        }
    }

    /** A server on this machine that answers every request with the given body and keeps what it was asked. */
    private String serve(String answer, AtomicReference<String> asked) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Records method and path only, such as "POST /mobile/getdevicecode"; a later request
            // overwrites an earlier one.
            asked.set(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            // The length is the character count, which matches the written byte count for the
            // ASCII bodies these tests send.
            exchange.sendResponseHeaders(200, answer.length());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer.getBytes());
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Runs the main looper until the work of other threads has reached it. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds; each round idles the main looper so
        // callbacks posted from background threads run before the condition is checked again.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the rounds.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startShowsSplashThenLoadsPortal() {
        // A space in the device id shows how it is encoded in the URL: "dev 1" is expected as
        // "dev+1".
        prefs.edit().putString("DEVICEID", "dev 1").putString("DEVICE_TOKEN", "tok").commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashImgView).getVisibility());
        assertEquals(View.GONE, MainActivity.webView.getVisibility());

        // Advancing the paused main looper clock by 1.5 seconds runs the delayed step that hides
        // the splash and shows and loads the web view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, MainActivity.webView.getVisibility());
        String url = shadowOf(MainActivity.webView).getLastLoadedUrl();
        // The stored token "tok" is expected as p5, and the check stops before p11 and p12, whose
        // values are not fixed by this test.
        assertTrue(url, url.startsWith("https://portal.example/mobile/home?p1=dev+1&p2=*&p3=ANDROID&p5=tok&p6=N&p7=&p8=&p9=&p10=N&p11="));
        assertTrue(url, url.contains("&p12="));
        assertTrue(url, url.endsWith("&p13=Y"));
        // A single launch with no stored count raises LAUNCH_COUNT from 0 to 1.
        assertEquals(1, prefs.getInt("LAUNCH_COUNT", 0));
    }

    @Test
    public void infinityIdOpensBankLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();

        // With an infinity id of "77" the page route switches to ibanklogin, and the id, title,
        // landing page and third argument appear as p4, p7, p8 and p9.
        WebLauncher.loadPage(context, null, "tok", "77", false, "Offer", "home", "x");
        String url = shadowOf(MainActivity.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://portal.example/mobile/ibanklogin?"));
        assertTrue(url, url.contains("&p4=77&p6=N&p7=Offer&p8=home&p9=x&"));

        // an id that does not decrypt is no id
        assertNull(new EncryptedIntentReader(context, null, new Intent().putExtra("infinityId", new byte[]{1, 2, 3})).getInfinityId());
    }

    @Test
    public void pageDownloadGoesToDownloadManager() {
        // The storage permission is granted first so the listener is allowed to enqueue the
        // download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        DownloadListener listener = shadowOf(MainActivity.webView).getDownloadListener();

        // The blob URL must not produce a request; only the https download reaches
        // DownloadManager, so the count is 1, not 2.
        listener.onDownloadStart("blob:https://portal.example/1", "", "", "application/pdf", 3);
        listener.onDownloadStart("https://portal.example/a.pdf", "", "", "application/pdf", 3);
        assertEquals(1, shadowOf(context.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void launchCountStopsAtTwentyAndThenBackIsIgnored() {
        // With the rate logic enabled and the count already at 20, loading a page must leave the
        // count at 20 and back must not finish the activity.
        prefs.edit().putBoolean("RATE_US_LOGIC_SHOULD_BE_EXECUTED", true).putInt("LAUNCH_COUNT", 20).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        WebLauncher.loadPage(context, null, "", null, false, "", "", "");
        assertEquals(20, prefs.getInt("LAUNCH_COUNT", 0));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Dropping the count to 19 makes the same back press finish the activity.
        prefs.edit().putInt("LAUNCH_COUNT", 19).commit();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitMenuItemAsksFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // clickMenuItem returns true only when the activity handled the item; handling exit must
        // show a confirmation instead of closing at once.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_exit));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.wantToExitSpelling), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void failedNetworkCheckShowsNoInternetDialog() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();

        // The check goes to the port left by tearDown, fails on a background thread, and the
        // dialog appears only after the looper runs the posted result.
        await(() -> ShadowDialog.getLatestDialog() instanceof NoInternetDialog);
        NoInternetDialog dialog = (NoInternetDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The settings button must both dismiss the dialog and start the wireless settings screen.
        dialog.findViewById(R.id.dialogSettingsBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void passedNetworkCheckWithoutPlayServicesResetsLaunchCount() throws Exception {
        prefs.edit().putBoolean("RATE_US_LOGIC_SHOULD_BE_EXECUTED", true).putInt("LAUNCH_COUNT", 5).commit();
        // A server that answers "ok" makes the network check pass.
        System.setProperty("network.check.url", serve("ok", new AtomicReference<>()));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Passing the check resets LAUNCH_COUNT from 5 to 0; the await polls for that reset.
        await(() -> prefs.getInt("LAUNCH_COUNT", -1) == 0);
        // Play services' own error dialog, not the no-internet one
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof NoInternetDialog);
    }

    @Test
    public void deviceCodeFromPortalIsStored() throws Exception {
        AtomicReference<String> asked = new AtomicReference<>();
        // The portal base is the local server plus "mobile/", so the device-code request must
        // arrive as a POST to /mobile/getdevicecode and its body becomes DEVICEID.
        System.setProperty("portal.url", serve("code-42", asked) + "mobile/");

        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> prefs.contains("DEVICEID"));
        assertEquals("code-42", prefs.getString("DEVICEID", ""));
        assertEquals("POST /mobile/getdevicecode", asked.get());
    }

    @Test
    public void pushTokenIsStoredAsDeviceToken() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The task is built and run by hand with a null third argument; its listener is expected
        // to store a non-empty DEVICE_TOKEN.
        TokenRegistrationTask task = new TokenRegistrationTask(activity, activity, null);
        task.setListener(new TokenResultListener(activity, activity));
        task.execute();
        await(() -> prefs.contains("DEVICE_TOKEN"));
        assertFalse(prefs.getString("DEVICE_TOKEN", "").isEmpty());
    }

    @Test
    public void unlockReceiverListensWhileResumed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent unlocked = new Intent(Intent.ACTION_USER_PRESENT);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // After setup, which includes resume, a PhoneUnlockedReceiver must match
        // ACTION_USER_PRESENT; get(0) throws if none is registered. After pause the list must be
        // empty.
        assertTrue(app.getReceiversForIntent(unlocked).get(0) instanceof PhoneUnlockedReceiver);
        controller.pause();
        assertTrue(app.getReceiversForIntent(unlocked).isEmpty());
    }

    @Test
    public void fileChooserGetsThePickedFile() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a result for another request, such as Play services' dialog, while no file is asked for
        activity.onActivityResult(9000, Activity.RESULT_OK, null);
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);

        // The callback stores whatever array the activity delivers; the params return a fixed
        // intent so the test can check the activity starts exactly it for a result.
        shadowOf(MainActivity.webView).getWebChromeClient().onShowFileChooser(MainActivity.webView, picked::set,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[0]; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return chooser; }
                });
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(chooser, started);

        // Returning that intent with a content URI must reach the callback as a one-element array
        // holding the same URI.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/a.pdf")));
        assertNotNull(picked.get());
        assertEquals("content://files/a.pdf", picked.get()[0].toString());
    }
}
