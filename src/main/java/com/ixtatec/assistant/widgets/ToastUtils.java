package com.ixtatec.assistant.widgets;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixtatec.assistant.sdk.BoxApplication;

public class ToastUtils {

    /**
     * Shows the text from any thread: the toast is posted to the main thread.
     */
    public static void show(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BoxApplication.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(int resId) {
        show(BoxApplication.getContext().getString(resId));
    }
}
