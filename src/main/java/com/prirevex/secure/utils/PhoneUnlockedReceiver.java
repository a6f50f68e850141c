/*
 * Broadcast receiver that MainActivity registers while resumed. It reads the stored device token
 * when the keyguard is secure or the broadcast is USER_PRESENT.
 */
package com.prirevex.secure.utils;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class PhoneUnlockedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.isKeyguardSecure() || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            String deviceToken= PreferenceManager.getDefaultSharedPreferences(context).getString("DEVICE_TOKEN", "");
        }
    }
}
