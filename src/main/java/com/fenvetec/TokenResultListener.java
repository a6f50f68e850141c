/*
 * On a successful registration, writes the token to the default shared preferences under
 * DEVICE_TOKEN with a synchronous commit; a failure leaves any stored value as it was.
 */
package com.fenvetec;

import android.content.Context;
import android.preference.PreferenceManager;

import com.prirevex.secure.connection.RegistrationListener;

/**
 * Stores the push token as DEVICE_TOKEN, which the portal receives as p5.
 */
public class TokenResultListener implements RegistrationListener {

    private Context context;

    public TokenResultListener(Context context, Object host) {
        this.context = context;
    }

    @Override
    public void onSuccess(String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DEVICE_TOKEN", token).commit();
    }

    @Override
    public void onFailure(Exception e, String message) {

    }
}
