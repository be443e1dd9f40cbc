package com.seldalia.unitysdk.Class;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Shows an indeterminate spinner centred over the current activity's content and removes it on
 * request.
 */
public class ProgressBar {
    private static int PROGRESS_BAR_MSG = 101;
    private Activity mActivity;
    private android.widget.ProgressBar progressBar;
    private Handler progressHandler;

    public ProgressBar(Activity activity) {
        mActivity = activity;
    }

    public void startProgressBar() {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL + Gravity.CENTER_HORIZONTAL;

        // The view and the handler are created on the calling thread, but attaching the view
        // happens later on the UI thread.
        progressBar = new android.widget.ProgressBar(mActivity, null, android.R.attr.progressBarStyleLargeInverse);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.addContentView(progressBar, layoutParams);
            }
        });
        // The handler is bound to the main looper once the attach is posted, so it hides the
        // spinner on the UI thread, after the attach, whichever thread posts to it.
        progressHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if(msg.what == PROGRESS_BAR_MSG){
                    if (progressBar != null){
                        // The view is hidden with GONE, not detached, and the field is
                        // cleared so a repeated finish message does nothing.
                        progressBar.setVisibility(View.GONE);
                        progressBar = null;
                    }

                }
                return false;
            }
        });
    }

    /**
     * May be called from any thread once startProgressBar has returned.
     */
    public void finishProgressBar(){
        if (progressBar == null && progressHandler == null){
            return;
        }
        Message message = new Message();
        message.what = PROGRESS_BAR_MSG;
        progressHandler.sendMessage(message);

    }
}
