package com.belmelia.comunidade.utils;

import android.content.Context;

import com.belmelia.comunidade.layouts.CustomToast;

/**
 * Lazily created singleton that keeps the last custom toast it made. When a new toast is requested
 * while the previous one's view is still shown, it cancels that toast first, so toasts replace
 * each other instead of queuing.
 */
public class CustomToastUtils {
    private static CustomToastUtils instance;
    private CustomToast toast;

    public static CustomToastUtils getInstance() {
        if (instance == null) {
            instance = new CustomToastUtils();
        }

        return instance;
    }

    public CustomToast makeToast(Context context, String message, int duration) {

        if (toast != null && toast.getView().isShown()) {
            cancel();
        }

        toast = CustomToast.create(context, message, duration);
        return toast;
    }

    public void cancel() {
        // Expects a current toast, so call it only after makeToast has stored one; afterwards the
        // field is null again.
        toast.cancel();
        toast = null;
    }
}
