/*
 * Shows and hides one shared progress dialog. Both calls post their work to the main looper, so
 * the static dialog field is only touched on the main thread, and a show and a dismiss run in the
 * order they were called.
 */
package com.callalin.platform.store.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import kr.co.callalin.mdev.android.view.NXProgressDialog;

/**
 * One spinner over the paying activity. Both calls may come from any thread.
 */
public class LoadingProgressBar {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static NXProgressDialog dialog;

    public static void show(final Activity activity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A second show while one is up does nothing, and a null or finishing activity
                // gets no dialog.
                if (dialog == null && activity != null && !activity.isFinishing()) {
                    dialog = new NXProgressDialog(activity);
                    dialog.show();
                }
            }
        });
    }

    public static void dismiss() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
