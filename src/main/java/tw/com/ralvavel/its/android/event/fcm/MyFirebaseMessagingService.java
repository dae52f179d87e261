/*
 * Receives Firebase Cloud Messaging messages, takes a title and body from the data payload or,
 * when that payload is empty, from the notification part, then posts a system notification and
 * raises a stored unread counter. onMessageReceived drives the flow: showNotification creates the
 * channel and posts the notification, then addBadge updates the "badge" value in
 * SharedPreferencesUtils and broadcasts an intent. An exception at any step is caught and only
 * logged, which skips the remaining steps.
 */
package tw.com.ralvavel.its.android.event.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import tw.com.ralvavel.its.android.event.MainActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.util.SharedPreferencesUtils;

/**
 * Turns each incoming FCM message into a system notification that opens MainActivity when tapped,
 * and counts it into the unread badge.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private  String TAG = "MyFirebaseMessagingService";
    /**
     * The channel created on API 26+ and the builder's setChannelId both use this id; on those
     * versions a notification whose channel id has no matching channel is not shown.
     */
    private String ChannelId = "Event";
@Override
public void onMessageReceived(RemoteMessage aRemoteMessage) {
    Log.e(TAG, "From: " + aRemoteMessage.getFrom());
    if (aRemoteMessage.getData().size() > 0) {
        Log.e(TAG, "Message data payload: " + aRemoteMessage.getData());
        Log.e("ififif","ififif");
    }
    Log.e("getData:", aRemoteMessage.getData()+"");
    Log.e("getNotification:", aRemoteMessage.getNotification()+"");

    try {
        String title;
        String body;
        // With an empty data payload and no notification part, getNotification() returns null and
        // the call below throws; the catch then logs it and nothing is shown or counted.
        if (aRemoteMessage.getData().isEmpty()) {
            Log.e("getNotification","getNotification");
            title=aRemoteMessage.getNotification().getTitle();
            body=aRemoteMessage.getNotification().getBody();
        }  else {
            Log.e("getData","getData");
            Map<String, String> bundle = aRemoteMessage.getData();
            // Title falls back to the app name only when "title" is absent, so an empty "title"
            // gives an empty title. Body tries "body", then a non-empty "message", then the app
            // name; for data {"message":"Hi"} the result is title = app name, body = "Hi".
            if (bundle.get("title") != null)
                title = bundle.get("title");
            else
                title = getString(R.string.app_name);
            if (bundle.get("body") != null)
                body = bundle.get("body");
            else if (!TextUtils.isEmpty(bundle.get("message")))
                body =bundle.get("message");
            else
                body = getString(R.string.app_name);
        }
        // Runs before addBadge, so if posting the notification throws, the counter is not raised.
        showNotification(title, body);
        addBadge();
    } catch (Exception ex) {
        Log.e("推波資料有誤", "推波資料有誤");
       }
}
    /**
     * Counts the message into the unread badge and tells an open event list to show it.
     */
    private void addBadge() {
        // The counter is kept as a string and "" counts as 0: "" becomes "1", "4" becomes "5". A
        // non-numeric value makes parseInt throw, which onMessageReceived catches.
        String badge = SharedPreferencesUtils.get("badge");
        SharedPreferencesUtils.put("badge", String.valueOf((badge.equals("") ? 0 : Integer.parseInt(badge)) + 1));
        // Receivers must register for this exact action string to be told of the new count.
        sendBroadcast(new Intent("tw.com.cloudoffice.PushFromMessageCenter"));
    }

    private void showNotification(String title, String body) {
        Log.e("LoginActivity","推播");
        Intent intent = new Intent(this, MainActivity.class);

        // A random request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not make them share one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon =
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_top_logo);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // API 26 Required for NotificationChannel
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Calling createNotificationChannel again with an existing id does not change that
            // channel's importance, so editing IMPORTANCE_HIGH here has no effect on devices where
            // the channel already exists.
            NotificationChannel channel = new NotificationChannel(ChannelId,
                    "Channel Event",
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription("Event");
            channel.enableLights(true);
            channel.enableVibration(true);

            notificationManager.createNotificationChannel(channel);

        }

        // The priority only matters below API 26; from API 26 the channel importance decides.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_top_logo)
                        .setLargeIcon(largeIcon)
                        .setColor(getResources().getColor(R.color.color_kpmg_blue3))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setChannelId(ChannelId)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setTicker(title)  //제목외에 한줄 추가로 어떤문구 메세지가 왔는지 알려줍니다.
                        .setContentIntent(pendingIntent);

        // The id is the current time in milliseconds truncated to int, so messages that arrive in
        // different milliseconds get separate notifications, while two in the same millisecond
        // replace each other.
        notificationManager.notify(
                (int) new Date().getTime(),
                notificationBuilder.build());
    }

}
