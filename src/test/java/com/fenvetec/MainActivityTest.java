package com.fenvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSplashThenLoadsPortal() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("DEVICEID", "dev 1").putString("DEVICE_TOKEN", "tok").commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashImgView).getVisibility());
        assertEquals(View.GONE, MainActivity.webView.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, MainActivity.webView.getVisibility());
        String url = shadowOf(MainActivity.webView).getLastLoadedUrl();
        System.out.println(url);
        assertTrue(url, url.startsWith("https://portal.example/mobile/home?p1=dev+1&p2=*&p3=ANDROID&p5=tok&p6=N&p7=&p8=&p9=&p10=N&p11="));
        assertTrue(url, url.endsWith("&p13=Y"));
        assertEquals(1, prefs.getInt("LAUNCH_COUNT", 0));
    }
}
