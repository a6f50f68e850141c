/*
 * Sends a DeviceCodeRequest as a Volley POST and passes the portal's text reply, or the Volley
 * error with its string form, to the listener. setListener has to be called before execute,
 * because both callbacks call the listener without a null check.
 */
package com.prirevex.secure.connection;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import request.DeviceCodeRequest;

public class DeviceCodeTask {

    private Context context;
    private RegistrationListener listener;

    public DeviceCodeTask(Context context, Object host) {
        this.context = context;
    }

    public void setListener(RegistrationListener listener) {
        this.listener = listener;
    }

    /**
     * Posts the request's body to its url; the portal answers with this device's code.
     */
    public void execute(final DeviceCodeRequest request) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, request.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailure(error, error.toString());
            }
        }) {
            @Override
            public byte[] getBody() {
                // Volley sends these bytes as the POST body in place of form parameters;
                // String.getBytes encodes them in the platform's default charset.
                return request.getBody().getBytes();
            }
        };

        // Volley runs the request on its own threads and delivers both callbacks on the main
        // thread.
        Volley.newRequestQueue(context).add(stringRequest);
    }
}
