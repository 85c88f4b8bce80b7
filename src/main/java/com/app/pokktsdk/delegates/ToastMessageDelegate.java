package com.app.pokktsdk.delegates;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.app.pokktsdk.util.Logger;

/**
 * Shows short messages to the user as toasts, on the main thread.
 */
public class ToastMessageDelegate {

	/**
	 * Shows a message from the SDK (e.g. a missing permission) as a long toast.
	 */
	public static void sendMessage(final Context context, final String message) {
		Logger.i("Toast: " + message);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows the text as a short toast on the activity.
	 */
	public static void showToast(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
