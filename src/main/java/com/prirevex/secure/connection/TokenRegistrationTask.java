/*
 * Asks GoogleCloudMessaging for a token in doInBackground and keeps any IOException in a field.
 * onPostExecute then runs on the main thread and passes either the token or that exception to the
 * listener, so the listener must be set before execute.
 */
package com.prirevex.secure.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Obtains this device's push token off the main thread and hands it to the listener.
 */
public class TokenRegistrationTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private RegistrationListener listener;
    private IOException error;

    public TokenRegistrationTask(Context context, Object host, String infinityId) {
        this.context = context.getApplicationContext();
    }

    public void setListener(RegistrationListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return GoogleCloudMessaging.getInstance(context).register();
        } catch (IOException e) {
            // The null result marks the failure for onPostExecute, which then reads the exception
            // saved here.
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String token) {
        if (token != null) {
            listener.onSuccess(token);
        } else {
            listener.onFailure(error, error.getMessage());
        }
    }
}
