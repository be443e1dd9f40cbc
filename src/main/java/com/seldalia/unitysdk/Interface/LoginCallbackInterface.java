/*
 * Delivers a login response code, callback name and the signed-in user's data.
 */
package com.seldalia.unitysdk.Interface;

import com.seldalia.unitysdk.Class.DataClass.UserData;

public interface LoginCallbackInterface {
    void onCallback(int responseCode, String cbName, UserData userData);
}
