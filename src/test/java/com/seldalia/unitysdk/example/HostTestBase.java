package com.seldalia.unitysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.seldalia.unitysdk.Manager.Play68SdkManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Launches the example host before each test and reads what Unity's proxies and the analytics
 * stand-ins logged.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected ActivityController<UnityHostActivity> mController;
    protected UnityHostActivity mHost;
    protected Play68SdkManager mSdk;

    @Before
    public void launchHost() {
        BillingClient.reset();
        this.mController = Robolectric.buildActivity(UnityHostActivity.class).setup();
        this.mHost = this.mController.get();
        this.mSdk = this.mHost.getSdkManager();
    }

    /**
     * This advances the main looper's clock by that many seconds and runs every task due by then.
     * idle(0) runs only what is due now.
     */
    protected static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What Unity received for a name: the host's log lines that start with the prefix, in order. */
    protected static List<String> received(String prefix) {
        List<String> messages = new ArrayList<>();
        // Prefixes match the start only, so "billing" also picks up "billingList" lines.
        for (String msg : logs(UnityHostActivity.TAG)) {
            if (msg.startsWith(prefix)) {
                messages.add(msg);
            }
        }
        return messages;
    }

    protected static String last(List<String> messages) {
        // This throws on an empty list.
        return messages.get(messages.size() - 1);
    }

    /** The first view of that type on the host's content view, or null when none is there. */
    protected <T extends View> T onContent(Class<T> type) {
        ViewGroup content = this.mHost.findViewById(android.R.id.content);
        // Only direct children of the content view are searched.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }
}
