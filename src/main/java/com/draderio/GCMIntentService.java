/*
 * Receives push events from GCM. When a registration id arrives that differs from the one
 * GCMHelper has stored, it signs in again with the credentials saved in the local database and, on
 * success, replaces the current user and clears UserData's cache. Each incoming message is saved,
 * counted and shown through the inner MessageNotification, which always posts under one
 * notification id and opens MessageScreenActivity with the text. Messages mentioning the inbox
 * reset the cached inbox list.
 */
package com.draderio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.draderio.core.UserData;
import com.draderio.core.api.SignIn;
import com.draderio.core.dao.DBAdapter;
import com.draderio.core.entity.CredentialsEntity;
import com.draderio.core.entity.MessageEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.exceptions.ApiException;
import com.draderio.helper.GCMHelper;
import com.draderio.utils.ErrorDialogUtils;
import com.draderio.utils.LogUtils;
import com.google.android.gcm.GCMBaseIntentService;

import org.apache.commons.lang.StringUtils;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = GCMIntentService.class.getSimpleName();
    /**
     * One fixed id, so each new message replaces the previous notification instead of adding
     * another.
     */
    public static final int NOTIFICATION_ID = 938211233;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String deviceRegistrationID) {
        String gcmRegId = GCMHelper.getRegistrationId(context);
        // Same id as already stored: only logged, no sign-in.
        if(deviceRegistrationID.equals(gcmRegId)) {
            LogUtils.debug(TAG, "Device registered: gcmRegId = " + deviceRegistrationID);
        } else {
            try {
                DBAdapter dbAdapter = new DBAdapter(context);
                CredentialsEntity credentialsEntity = dbAdapter.findCredentials();
                // With no stored credentials the sign-in is skipped, but the success line below is
                // still logged.
                if (!credentialsEntity.isEmpty()) {
                    SignIn signInApi = new SignIn(context, credentialsEntity.getUsername(), credentialsEntity.getPassword(), credentialsEntity.getLoginType(), false, true);
                    UserEntity userEntity = signInApi.execute();
                    // User data and cache change only when the sign-in result is not an error.
                    if (!ErrorDialogUtils.isError(userEntity)) {
                        UserData.getInstance().setUser(userEntity);
                        UserData.clearCache();
                    }
                }
                LogUtils.debug(TAG, "Device re-registered in GCM, success: gcmRegId = " + deviceRegistrationID);
            } catch (ApiException e) {
                // A server-side failure is only logged; nothing here retries it.
                LogUtils.debug(TAG, "Device re-registered in GCM, failed in server: gcmRegId = " + deviceRegistrationID);
            }
        }
    }

    @Override
    protected void onUnregistered(Context context, String deviceRegistrationID) {
        LogUtils.debug(TAG, "Device unregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        LogUtils.debug(TAG, "Received message");

        String msgText = (String) intent.getExtras().get("messageText");
        String messageID = (String) intent.getExtras().get("messageId");
        // -1 stays when the id is missing or unparsable; e.g. "12a" throws inside parseLong, the
        // raw id and text are logged as a warning, and the message is still saved.
        long msgId = -1;
        try {
            if (!StringUtils.isEmpty(messageID)) {
                msgId = Long.parseLong(messageID);
            }
        } catch (Throwable th) {
            LogUtils.warn(TAG, messageID + "-" + msgText);
        }

        MessageEntity message = new MessageEntity();
        message.setId(msgId);
        message.setText(msgText);

        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.saveMessage(message);
        // Counted after the save, so the total includes this message.
        int messagesCount = dbAdapter.countMessages();

        MessageNotification notification = new MessageNotification(context.getText(R.string.app_name_long), message.getText(), messagesCount);
        notification.show();

        // Case-sensitive match: "new document in inbox" resets the inbox cache, while any text
        // containing "transaction room" never does.
        if (!message.getText().contains("transaction room") && message.getText().contains("inbox")) {
            UserData.resetInboxList();
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        LogUtils.debug(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        LogUtils.debug(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        LogUtils.debug(TAG, "Received recoverable error: " + errorId);
        // Whether to retry is left to the base class.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Inner, not static, so it can call the service's getSystemService and getApplicationContext.
     */
    private class MessageNotification {
        private final CharSequence tickerText;
        private final CharSequence messageText;
        private final int count;

        private MessageNotification(CharSequence tickerText, CharSequence body, int count) {
            this.tickerText = tickerText;
            messageText = body;
            this.count = count;
        }

        public void show() {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

            int icon = R.drawable.icon;
            long when = System.currentTimeMillis();
            Context context = getApplicationContext();

            Notification notification = createNotification(tickerText, messageText, icon, when, count, context);

            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }

        private Notification createNotification(CharSequence tickerText, CharSequence messageText, int icon, long when, int count, Context context) {
            Intent notificationIntent = createNotificationIntent(context, messageText);

            // Request code and flags are 0; the unique data URI set on the intent keeps each
            // PendingIntent distinct.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Notification notification = null;
            Notification.Builder notificationBuilder = new Notification.Builder(context);
            notificationBuilder
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.notification_icon_white)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                    .setTicker(tickerText)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(tickerText)
                    .setContentText(count > 1 ? "New message (" + count + ")" : messageText);

            // getNotification for API levels below 16, where build() is not available.
            if (Build.VERSION.SDK_INT < 16) {
                notification = notificationBuilder.getNotification();
            } else {
                notification = notificationBuilder.build();
            }
            return notification;
        }

        private Intent createNotificationIntent(Context context, CharSequence text) {
            Intent notificationIntent = new Intent(context, MessageScreenActivity.class);
            notificationIntent.putExtra("dlg", text);
            // elapsedRealtime makes each URI different, so the system does not match this intent
            // with an earlier one and reuse its "dlg" extra.
            notificationIntent.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime()));
            return notificationIntent;
        }

    }
}
