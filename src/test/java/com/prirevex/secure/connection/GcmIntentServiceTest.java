/*
 * Feeds push messages through GcmBroadcastReceiver and GcmIntentService and inspects the
 * notification posted. The receiver starts the service; deliver then creates the service and calls
 * onHandleIntent directly with the started intent, so handling runs synchronously on the test
 * thread. Messages are caret-separated: title, text, landing page and an optional URI, and the
 * tests check each field reaches the notification text or the tap intent. Every delivery must
 * release the wake lock and leave exactly one notification.
 */
package com.prirevex.secure.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.fenvetec.MainActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.prirevex.secure.utils.AccessSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a push message as the push service does, and returns the notification it posts. */
    private Notification deliver(String message, String messageType) {
        // The message and message type travel as extras on the push receive action, with the type
        // null for an ordinary message.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
                .putExtra("message_type", messageType);
        new GcmBroadcastReceiver().onReceive(app, push);
        // The intent the receiver started is reused both to build the service and as the argument
        // to onHandleIntent.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);

        // Handling must end with the most recent wake lock released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is expected, so tests that deliver twice cancel all
        // notifications in between.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void offerOpensItsLandingPage() {
        // "Offer^Hello^home" splits into title tag "Offer", text "Hello" and landing page "home",
        // the last two carried on the tap intent.
        Notification notification = deliver("Offer^Hello^home", null);

        assertEquals("Hello", text(notification));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Offer", tap.getStringExtra("title_tag"));
        assertEquals("home", tap.getStringExtra("landing_page"));
    }

    @Test
    public void fourthFieldIsOpenedAsUri() {
        // A fourth field turns the tap into ACTION_VIEW of that URI instead of opening
        // MainActivity.
        Notification notification = deliver("Offer^Hello^home^https://portal.example/offer", null);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://portal.example/offer", tap.getDataString());
    }

    @Test
    public void messageWithoutLandingPageStillShows() {
        // An empty third field, and a message with only two fields sent as a send error, must each
        // still post one notification.
        assertEquals("Hello", text(deliver("Offer^Hello^", null)));
        app.getSystemService(NotificationManager.class).cancelAll();
        deliver("Offer^Hello", GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR);
    }

    @Test
    public void messagesShareOneChannel() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        deliver("Hello", null);
        manager.cancelAll();
        deliver("Hello again", null);
        // Two deliveries must reuse the same notification channel rather than add a second.
        assertEquals(1, shadowOf(manager).getNotificationChannels().size());
    }

    @Test
    public void messageWithoutCaretStillShows() {
        // A message with no caret is shown whole as the text and still opens MainActivity.
        Notification notification = deliver("Hello", null);

        assertEquals("Hello", text(notification));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void sendErrorOpensMainActivityAsFromNotification() {
        Notification notification = deliver("Hello", GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // A send-error message must mark the tap intent with AccessSource.VIANOTIFICATION under
        // the activityAccesedVia extra.
        assertEquals(AccessSource.VIANOTIFICATION, tap.getSerializableExtra("activityAccesedVia"));
    }
}
