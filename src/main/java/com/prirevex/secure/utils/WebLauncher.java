/*
 * Builds the portal URL from stored preferences, device properties and caller arguments, loads it
 * into MainActivity's static WebView and then raises the rate-us launch count.
 */
package com.prirevex.secure.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.biometric.BiometricManager;

import com.fenvetec.MainActivity;
import com.fenvetec.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class WebLauncher {

    private static String getAndroidId(Context context, Object host) {
        // Returns the platform's ANDROID_ID setting, which is sent as p12.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Form-encodes in UTF-8, turning a space into "+"; only the DEVICEID value goes through it,
     * and the other parameters are appended as they are.
     */
    private static String urlEncode(String param) {
        if (Charset.isSupported("UTF-8")) {
            try {
                return URLEncoder.encode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getCause());
            }
        } else {
            return URLEncoder.encode(param);
        }
    }

    public static void loadPage(Context context, Object host, String deviceToken, String infinityId, Boolean isAppOpenedViaNotification, String titleTag, String landingPage, String otherParams) {
        String androidId = getAndroidId(context, host);
        String urlPath = "https://portal.example/mobile/";


        // For example, a DEVICEID of "ab c" gives p1=ab+c&p2=*&p3=, followed by the upper-cased
        // resource text and p5 with the device token.
        String baseParams =
                "p1" + "=" + urlEncode(PreferenceManager.getDefaultSharedPreferences(context).getString("DEVICEID", "")) +
                        "&" + "p2" + "=" + "*" + "&" + "p3" + "=" + context.getResources().getString(R.string.androidSpelling).toUpperCase() +
                        "&" + "p5" + "=" + deviceToken;

        // p4 is added only for a non-empty id, but any non-null id, even an empty one, still
        // selects the ibanklogin path below.
        if (infinityId != null && !infinityId.isEmpty()) {
            baseParams = baseParams + "&" + "p4" + "=" + infinityId;

        }
        // The branches differ only in host (staging flag) and path (ibanklogin when infinityId is
        // non-null, home otherwise); the notification flag does not change the URL. Each appends
        // p6=N plus titleTag and landingPage without encoding.
        if (infinityId != null && FeatureFlags.staging && isAppOpenedViaNotification) {
            urlPath = "https://203.0.113.10/app/mobile/" + "ibanklogin?" + baseParams + "&" + "p6" + "=" + 'N' + "&" + "p7" + "=" + titleTag + "&" + "p8" + "=" + landingPage;
        } else if (infinityId != null && FeatureFlags.staging && !isAppOpenedViaNotification) {
            urlPath = "https://203.0.113.10/app/mobile/" + "ibanklogin?" + baseParams + "&" + "p6" + "=" + 'N' + "&" + "p7" + "=" + titleTag + "&" + "p8" + "=" + landingPage;
        } else if (infinityId != null && !FeatureFlags.staging && isAppOpenedViaNotification) {
            urlPath = "https://portal.example/mobile/" + "ibanklogin?" + baseParams + "&" + "p6" + "=" + 'N' + "&" + "p7" + "=" + titleTag + "&" + "p8" + "=" + landingPage;
        } else if (infinityId != null && !FeatureFlags.staging && !isAppOpenedViaNotification) {
            urlPath = "https://portal.example/mobile/" + "ibanklogin?" + baseParams + "&" + "p6" + "=" + 'N' + "&" + "p7" + "=" + titleTag + "&" + "p8" + "=" + landingPage;
        } else if (infinityId == null && FeatureFlags.staging && isAppOpenedViaNotification) {
            urlPath = "https://203.0.113.10/app/mobile/" + "home?" + baseParams + "&" + "p6" + "=" + 'N' + "&" + "p7" + "=" + titleTag + "&" + "p8" + "=" + landingPage;
        } else if (infinityId == null && FeatureFlags.staging && !isAppOpenedViaNotification) {
            urlPath = "https://203.0.113.10/app/mobile/" + "home?" + baseParams + "&" + "p6" + "=" + 'N' + "&" + "p7" + "=" + titleTag + "&" + "p8" + "=" + landingPage;
        } else if (infinityId == null && !FeatureFlags.staging && isAppOpenedViaNotification) {
            urlPath = "https://portal.example/mobile/" + "home?" + baseParams + "&" + "p6" + "=" + 'N' + "&" + "p7" + "=" + titleTag + "&" + "p8" + "=" + landingPage;
        } else if (infinityId == null && !FeatureFlags.staging && !isAppOpenedViaNotification) {
            urlPath = "https://portal.example/mobile/" + "home?" + baseParams + "&" + "p6" + "=" + 'N' + "&" + "p7" + "=" + titleTag + "&" + "p8" + "=" + landingPage;
        }

        // appending other params
        urlPath = urlPath + "&" + "p9" + "=" + otherParams +"&"+ "p10"+"="+ PreferenceManager.getDefaultSharedPreferences(context).getString("p10","");


        // checking whether biometric authentication is available
        if(BiometricManager.from(context).canAuthenticate() != BiometricManager.BIOMETRIC_SUCCESS){
            urlPath = urlPath + "&" + "p11" + "=" + "N";

        }
        else{
            urlPath = urlPath + "&" + "p11" + "=" + "Y";
        }

        // device
        urlPath = urlPath + "&" + "p12" + "=" + androidId;

        // first launch
        if(!(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("FIRST_LAUNCH",true))){
            urlPath = urlPath + "&" + "p13" + "=" + "N";
        }
        else{
            urlPath = urlPath + "&" + "p13" + "=" + "Y";
        }

        WebView view = MainActivity.webView;
        // With no WebView, nothing is loaded and the launch count is left unchanged.
        if (view != null) {
            view.loadUrl(urlPath);

            // incrementing launch count
            // incrementing only if rate us logic is enabled

            if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("RATE_US_LOGIC_SHOULD_BE_EXECUTED",true)){
                if(PreferenceManager.getDefaultSharedPreferences(context).getInt("LAUNCH_COUNT",0) < 20) {
                    int launchCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("LAUNCH_COUNT", 0);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("LAUNCH_COUNT", launchCount + 1).commit();
                }
            }
        }

    }

    /**
     * Sets LAUNCH_COUNT back to 0 when the rate-us flag is true or absent, which unblocks back
     * navigation in MainActivity.
     */
    public static void resetLaunchCount(Context context, Object host){
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("RATE_US_LOGIC_SHOULD_BE_EXECUTED",true)){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("LAUNCH_COUNT",0).commit();
        }

    }
}
