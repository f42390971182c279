/*
 * Receives GCM callbacks. On registration it saves the registration id and the app version code in
 * the MainActivity-named preferences, then hands a POST operation carrying the URL-encoded id to
 * NetworkService. On an incoming message it parses the JSON in the "data" extra, reads data.type
 * and aps.alert, and posts a notification that opens MainActivity on the messages or notifications
 * menu item. Unregistration, deleted messages and errors only log or do nothing.
 */
package com.velmelix.aeva;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkService;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
	// //////////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	private static final String KEY_APS = "aps";
	private static final String KEY_ALERT = "alert";
	private static final String KEY_DATA = "data";
	private static final String KEY_TYPE = "type";
	private static final String KEY_PROFILE_ID = "profileId";

	private static final String KEY_TYPE_MESSAGE = "message";
	private static final String KEY_TYPE_NOTIFICATION = "notification";

	private NotificationManager mNotificationManager;

	public static final String TAG = "GCM Demo";
	public static final int NOTIFICATION_ID = 1;

	private static final int TYPE_MESSAGE = 0;
	private static final int TYPE_NOTIFICATION = 1;

	public GCMIntentService() {
		// The sender id from Config is what the base class registers with.
		super(Config.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.e(TAG, "Device registered " + registrationId);
		// register regId on server
		final SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		// Get current app version;
		int appVersion;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionCode;
		} catch (Exception e) {
			// A failure to read package info aborts registration before anything is saved or sent.
			throw new RuntimeException("Could not get package name: " + e);
		}
		L.i(TAG, "Saving regId on app version " + appVersion);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", registrationId);
		editor.putInt("appVersion", appVersion);
		// commit writes synchronously, so the id and version are stored before the server call is
		// queued.
		editor.commit();

		BaseOperation operation = new BaseOperation();
		try {
			// The id is URL-encoded because it becomes part of the request URL.
			operation.setUrl(WSUrl.REGISTER_DEVICE, URLEncoder.encode(registrationId, "UTF-8"));
			operation.setTag("tag_register");
			operation.setMethod(BaseOperation.Method.POST);
			Intent intent = new Intent(this, NetworkService.class);
			intent.putExtra("operation", operation);
			startService(intent);
		} catch (UnsupportedEncodingException e) {
			L.e(TAG, e.toString());
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.e(TAG, "Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null && extras.getString(KEY_DATA) != null) {
			try {
				// JSONObject.getJSONObject throws JSONException for a missing key rather than
				// returning null, so a payload lacking "data" or "aps" ends in the catch block and
				// posts nothing.
				JSONObject obj = new JSONObject(extras.getString(KEY_DATA));
				if (obj != null) {
					String type, message;
					if (obj.getJSONObject(KEY_DATA) != null) {
						type = obj.getJSONObject(KEY_DATA).getString(KEY_TYPE);
					} else {
						type = "";
					}
					if (obj.getJSONObject(KEY_APS) != null) {
						message = obj.getJSONObject(KEY_APS).getString(KEY_ALERT);
					} else {
						message = "";
					}

					// Only "message" and "notification" types notify. For a message, the flag is
					// true when data has no profileId. For example,
					// {"data":{"type":"message"},"aps":{"alert":"Hi"}} gives a messages
					// notification with text "Hi" and key_is_rep_id true.
					if (KEY_TYPE_MESSAGE.equals(type)) {
						// send notification
						sendNotification(TYPE_MESSAGE, message, !obj.getJSONObject(KEY_DATA).has(KEY_PROFILE_ID));
					} else if (KEY_TYPE_NOTIFICATION.equals(type)) {
						sendNotification(TYPE_NOTIFICATION, message, false);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

	}

	@Override
	public void onError(Context context, String errorId) {

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Every notification uses NOTIFICATION_ID 1, so a new one replaces the previous one.
	 */
	private void sendNotification(Integer type, String msg, boolean isRepProfileId) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_notify).setAutoCancel(true);
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP reuses an existing MainActivity in the task, removing activities above it,
		// instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (type == TYPE_NOTIFICATION) {
			mBuilder.setContentTitle(getResources().getString(R.string.gcm_title));
			intent.putExtra("key_menu_id", R.id.menu_item_notification);
		} else if (type == TYPE_MESSAGE) {
			mBuilder.setContentTitle(getResources().getString(R.string.gcm_title));
			intent.putExtra("key_menu_id", R.id.menu_item_messages);
			intent.putExtra("key_is_rep_id", isRepProfileId);
		}
		mBuilder.setContentText(msg);
		mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		intent.putExtra("key_fs_id",true);
		// With request code 0 and FLAG_UPDATE_CURRENT, the single pending intent is reused and its
		// extras are overwritten by the latest notification's.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
