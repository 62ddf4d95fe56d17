/*
 * Routes incoming FCM messages by the notification's click action. "daily_survey" resets the
 * survey flag in the "Patient" preferences, then opens the survey or posts a system notification.
 * "tip" and "URL" start their activities with the data map's "content" value, and other actions go
 * to sendNotification. Any exception while routing ends the handling silently, so nothing is shown
 * for that message.
 */
package com.valdetro.home.global.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valdetro.home.R;
import com.valdetro.home.activities.DailySurvey;
import com.valdetro.home.activities.URL;
import com.valdetro.home.activities.tip;
import com.valdetro.home.global.SharedP;

import org.json.JSONObject;

import java.util.Arrays;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
/**
 * Both fields are set only on the survey path and live on the service instance between messages.
 */
SharedPreferences idShare;
String isPatientFormCompleted;
@Override
public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        JSONObject obj = new JSONObject(message.getData());
        try {
            // Calling equals on the constant makes a null click action count as a non-match.
            // getNotification() returns null for data-only messages, and the resulting exception
            // is swallowed by the catch below.
            if( "daily_survey".equals(message.getNotification().getClickAction()) ) {
                idShare = getSharedPreferences("Patient", Context.MODE_PRIVATE);
                isPatientFormCompleted = idShare.getString("isPatientFormCompleted", "No");

                // The reset runs before the form check, so "isSurveyAnswer" becomes "No" whether
                // the screen opens or a notification is posted.
                SharedPreferences.Editor editor_ = getSharedPreferences("Patient", Context.MODE_PRIVATE).edit();
                editor_.putString("isSurveyAnswer", "No");
                editor_.apply();

                // The survey screen opens only once the patient form is stored as "Yes". A missing
                // key counts as "No", and the message is then shown as a notification.
                if (isPatientFormCompleted.equals("Yes")) {
                    Intent intent = new Intent(this, DailySurvey.class);
                    // NEW_TASK is required to start an activity from a service context. CLEAR_TOP
                    // drops activities above an existing DailySurvey in its task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    sendNotification(message.getNotification().getTitle(), message.getNotification().getBody(), "daily_survey");
                }
            }
            // The checks are separate ifs, but a click action equals at most one constant, so at
            // most one branch runs.
            if("tip".equals(message.getNotification().getClickAction())){
                String title = message.getNotification().getTitle();
                String Body = message.getNotification().getBody();
                String ClickAction = message.getNotification().getClickAction();
                    Intent intent=new Intent(this, tip.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // A message without a "content" key passes a null extra to the activity.
                    intent.putExtra("content", message.getData().get("content"));
                    startActivity(intent);
            }
            if("URL".equals(message.getNotification().getClickAction())){
                Intent intent=new Intent(this, URL.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("content", message.getData().get("content"));
                startActivity(intent);
            }
            // Any other click action, or none, opens no screen, so the message is shown as a
            // notification.
            if(!Arrays.asList("daily_survey", "tip", "URL").contains(message.getNotification().getClickAction())){
                sendNotification(message.getNotification().getTitle(), message.getNotification().getBody(), message.getNotification().getClickAction());
            }
        }catch (Exception e){
        }
    }

    /**
     * Stores the device's FCM token under "notification_token", where the login and the dashboard
     * read it.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        new SharedP(getApplicationContext()).setNotificationToken(token);
    }

    /**
     * Posts a notification with the given text on the "channel_id" channel. It creates the channel
     * first on API 26 and above, where a notification without a channel is not shown.
     */
    private void sendNotification(String title, String messageBody, String clickActionName) {
        // A fixed id of 0 makes each posted notification replace the previous one, so at most one
        // of these is visible at a time.
        int notificationCode = 0;
        NotificationManager notificationManager=null;
        Intent intent;
        // Repeats the "isSurveyAnswer" reset for survey messages, including those routed here
        // directly.
        if( "daily_survey".equals(clickActionName) ) {
            SharedPreferences.Editor editor_ = getSharedPreferences("Patient", Context.MODE_PRIVATE).edit();
            editor_.putString("isSurveyAnswer", "No");
            editor_.apply();

            intent = new Intent(this, DailySurvey.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        String channelId = "channel_id";
        // On API 26 and above, the channel's sound, lights and vibration settings win over the
        // builder's. The builder's values take effect on older versions only.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentInfo(title)
                        .setColor(Color.GREEN)
                        .setLights(Color.GREEN, 1000, 300)
                        .setDefaults(android.app.Notification.DEFAULT_VIBRATE)
                        .setSmallIcon(R.drawable.ttman);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing id does not change the importance the user
            // already has; only name and description can be updated.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "channel_name",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channel description");
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            // The channel uses red lights while the builder sets green; on API 26 and above the
            // channel's color is the one used.
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notificationCode, notificationBuilder.build());
    }

}
