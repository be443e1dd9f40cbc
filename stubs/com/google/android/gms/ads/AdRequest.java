/*
 * Stand-in for AdMob's AdRequest: an ad request and the test devices it names.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final List<String> mTestDevices = new ArrayList<>();

    public ArrayList<String> getTestDevices() {
        return new ArrayList<>(mTestDevices);
    }

    public static class Builder {
        private final AdRequest mRequest = new AdRequest();

        public Builder addTestDevice(String deviceId) {
            mRequest.mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return mRequest;
        }
    }
}
