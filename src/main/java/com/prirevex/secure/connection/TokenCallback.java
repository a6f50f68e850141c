/*
 * Callback pair reporting either an exception with a message or a response string.
 */
package com.prirevex.secure.connection;

public interface TokenCallback {
    void onError(Exception e, String message);

    void onNetworkAvailable(String response);
}
