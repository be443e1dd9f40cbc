package com.seldalia.unitysdk.Interface;

/**
 * A response code with the callback name of an ad request.
 */
public interface AdCallbackInterface {
    void onCallback(int responseCode, String cbName);
}
