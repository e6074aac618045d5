/*
 * Receives one integer result per request, delivered on the main thread.
 */
package com.privaria.register;

public interface RegisterHttpCallback {
    void onRegisterHttpCallback(int result);
}
