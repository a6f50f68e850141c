/*
 * Receives a registration result: the reply on success, or the exception and a message.
 */
package com.prirevex.secure.connection;

public interface RegistrationListener {
    void onSuccess(String response);

    void onFailure(Exception e, String message);
}
