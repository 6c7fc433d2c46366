// Stand-in for the push SDK's JPushInterface: its broadcast names, a registration id kept for this install, clearing the app's notifications.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	private static NotificationManager notifications(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Gives this install its registration id the first time. */
	public static void init(Context context) {
		if (getRegistrationID(context).equals(""))
			prefs(context).edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).commit();
	}

	/** "" until init has run. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString("registration_id", "");
	}

	public static void clearAllNotifications(Context context) {
		notifications(context).cancelAll();
	}

	public static void clearNotificationById(Context context, int notificationId) {
		notifications(context).cancel(notificationId);
	}
}
