/*
 * Turns incoming GCM intents into status-bar notifications. onHandleIntent draws a random
 * notification id, reads the "message" extra and the GCM message type, and sends send errors to
 * showCustomNotification and ordinary messages to showNotification; deleted-message notices are
 * dropped. Both builders split a caret-separated payload into a title tag, text, a landing page
 * and, in showNotification, an optional URI. Each builder reads the shared notificationId field,
 * set just before it runs, as both the PendingIntent request code and the id it posts under.
 */
package com.prirevex.secure.connection;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.prirevex.secure.utils.AccessSource;
import com.fenvetec.MainActivity;
import com.fenvetec.R;

import java.util.Random;
import java.util.regex.Pattern;

public class GcmIntentService extends IntentService {

    /**
     * Assigned only in showNotification; showCustomNotification gets its own manager in a local
     * variable.
     */
    private NotificationManager notificationManager;
    /**
     * IntentService handles one intent at a time on its worker thread, so this field is never
     * written by two messages at once. The initial value 1 is never used to post, because every
     * intent overwrites it first.
     */
    private int notificationId = 1;
    private final String tag = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A random id adds a new notification instead of replacing the last one. The id also
        // becomes the request code, so FLAG_UPDATE_CURRENT does not overwrite an earlier
        // notification's extras.
        notificationId = new Random().nextInt();
        // Extras stay null unless the "message" key exists, so an intent without it posts nothing,
        // not even for a send error.
        Bundle extras = null;
        if (intent.hasExtra("message"))
            extras = intent.getExtras();
        String msg = intent.getStringExtra("message");

        String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);

        if (extras != null && !extras.isEmpty()) {

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // The whole bundle's string form becomes the text, and if it contains a caret it
                // is split like a payload.
                showCustomNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted messages are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                showNotification(msg);
            }
        }
        // Runs after every branch, including when nothing was posted, so the wakeful start of each
        // intent is always completed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
    }

    /**
     * Shows the text in a custom RemoteViews layout and opens MainActivity with the title tag, the
     * landing page and the notification access source. Any fourth caret field is ignored, and
     * missing fields become empty strings.
     */
    private void showCustomNotification(String message) {
        String title_tag = "";
        RemoteViews remoteView = new RemoteViews(this.getPackageName(), R.layout.notification_custom_layout);
        // Replaces the id drawn in onHandleIntent. The new value is used for both the
        // PendingIntent and notify, so the two stay paired.
        notificationId = new Random().nextInt();

        String landing_page = "";
        String msgTxt = message;

        /*
         * If landing page exists then it has been received in the format of
         * Title_tag^Message^LandingPage
         */
        if (message.contains("^")) {
            // The caret is a regex anchor, so it is quoted to split on the literal character. For
            // example, "Offer^Hello^home" gives title_tag "Offer", text "Hello" and landing page
            // "home". A message containing a caret must carry at least the title tag and text; a
            // missing landing page stays empty.
            String msgs[] = message.split(Pattern.quote("^"));
            msgTxt = msgs[1];
            title_tag = msgs[0];
            landing_page = msgs.length > 2 ? msgs[2] : "";
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("title_tag", title_tag);
        intent.putExtra("landing_page", landing_page);
        intent.putExtra("activityAccesedVia",
                AccessSource.VIANOTIFICATION);

        PendingIntent contentIntent = PendingIntent.getActivity(this,
                notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setTextViewText(R.id.notificationMsgTxtView, msgTxt);

        // The vibration pattern {0, 1000} starts at once and vibrates for one second, and the
        // default notification sound is added below.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getSmallIconRes())
                        .setLargeIcon(
                                getLargeIcon())
                        .setContentTitle(getString(R.string.app_name)).setAutoCancel(
                                true).setContent(remoteView).setVibrate(new long[]{0, 1000});

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);

        builder.setContentIntent(contentIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, builder.build());

    }

    private int getSmallIconRes() {
        // From Lollipop the system draws the small icon from its alpha channel only, so a white
        // silhouette is used there and the launcher icon on older versions.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.notification_icon_white
                : R.drawable.ic_launcher;
    }

    /**
     * Unlike the custom path, title_tag and landing_page stay null, not empty, when there is no
     * caret. For example, "a^b^c^d" shows "b" and fires an ACTION_VIEW intent on URI "d", with
     * extras "a" and "c". "a^b^c" opens MainActivity with landing page "c".
     */
    private void showNotification(String message) {

        String title = getResources().getString(R.string.app_name);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = null;
        String msgTxt = message;
        String title_tag = null;
        String landing_page = null;
        if (message.contains("^")) {
            String[] msgs = message.split(Pattern.quote("^"));
            msgTxt = msgs[1];
            title_tag = msgs[0];
            landing_page = msgs.length > 2 ? msgs[2] : null;
            // Only exactly four fields select the URI. Five or more fall back to MainActivity and
            // ignore the extra fields.
            if (msgs.length == 4) {
                String uri = msgs[3];
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
            } else {
                intent = new Intent(this, MainActivity.class);
            }
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // The extras go on whichever intent was chosen, the ACTION_VIEW one included.
        intent.putExtra("title_tag", title_tag);
        intent.putExtra("landing_page", landing_page);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = null;
        // From API 26, a notification needs a channel. Every message uses the app's one channel,
        // the one MainActivity creates, and it is created here only if it does not already exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = notificationManager.getNotificationChannel(MainActivity.NOTIFICATION_CHANNEL_ID);
            if (mChannel == null) {

                mChannel = new NotificationChannel(MainActivity.NOTIFICATION_CHANNEL_ID, title,
                        NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(mChannel);
            }
            // The channel ID of the notification.
            String id = MainActivity.NOTIFICATION_CHANNEL_ID;
            // Create a notification and set the notification channel.
            notificationBuilder = new NotificationCompat.Builder(this, id);

            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            // On API 26 and later the channel's importance, not this builder priority, decides how
            // the notification is presented. The sound also comes from the channel, so only the
            // older branch sets one.
            notificationBuilder.setContentTitle(title).setSmallIcon(getSmallIconRes())
                    .setContentText(msgTxt).setPriority(NotificationCompat.PRIORITY_LOW).setAutoCancel(true)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingIntent).setStyle
                    (new
                            NotificationCompat.BigTextStyle());


        } else {

            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            notificationBuilder =
                    new NotificationCompat.Builder(this).setSmallIcon(getSmallIconRes())
                            .setLargeIcon(largeIcon)
                            .setContentTitle(title)
                            .setStyle(
                                    new NotificationCompat.BigTextStyle().bigText(msgTxt))
                            .setContentText(msgTxt).setAutoCancel(true);

            // Before API 26 there is no channel, so the default sound must be set on each
            // notification.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(alarmSound);
        }

        // Both branches reach this line. For the API 26 path it repeats the content intent already
        // set, with the same PendingIntent.
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
