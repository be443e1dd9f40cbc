/*
 * Receives an analytics event name, a value to sum and a parameter string.
 */
package com.seldalia.unitysdk.Interface;

public interface CustomLogEventHandler {
    void logEvent(String eventName, String valueToSum, String parameter);
}
