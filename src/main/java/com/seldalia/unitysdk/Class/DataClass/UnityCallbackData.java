/*
 * Immutable pair of a Unity function name and a string payload, set once in the constructor and
 * read back through getters.
 */
package com.seldalia.unitysdk.Class.DataClass;

public class UnityCallbackData {
    private String unityFuncName;
    private String payload;
    public UnityCallbackData(String funcName, String sPayload){
        unityFuncName = funcName;
        payload = sPayload;
    }

    public String getUnityFuncName() {
        return unityFuncName;
    }
    public String getPayload() {
        return payload;
    }
}
