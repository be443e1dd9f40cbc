package com.seldalia.unitysdk.Interface;

/**
 * A response code with an error message for an ad request.
 */
public interface AdCallbackInterface {
    void onCallback(int responseCode, String errorMessage);
}
