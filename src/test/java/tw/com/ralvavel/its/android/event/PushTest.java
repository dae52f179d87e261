/*
 * Covers push messaging: the device's registration with the push server, messages that reach
 * MyFirebaseMessagingService and raise notifications and the list's badge, and the messages screen
 * that clears the badge. deliver packs a RemoteMessage into the intent the service handles and
 * runs it through a service lifecycle built by Robolectric. notifications reads back what
 * Robolectric's NotificationManager shadow has posted, so counts grow with each delivered message
 * within a test.
 */
package tw.com.ralvavel.its.android.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.ralvavel.its.android.event.AppRule.text;
import static tw.com.ralvavel.its.android.event.AppRule.waitFor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.ralvavel.its.android.event.fcm.MyFirebaseMessagingService;
import tw.com.ralvavel.its.android.event.util.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String AMY = "amy@mail.example";
    @Rule
    public AppRule app = new AppRule();

    /** Firebase delivers a message to the app's messaging service. */
    private static void deliver(RemoteMessage message) {
        // The action and the message extra are the ones FirebaseMessagingService reads, so the
        // app's service handles this intent as a received message.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(FirebaseMessagingService.EXTRA_MESSAGE, message);
        // startCommand(0, 1) passes no flags and start id 1, as the system would for one start.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted so far in this test, in the order the shadow keeps.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void registersWithThePushServer() {
        app.launch();
        // Registration happens after launch, so the test waits until the server has recorded one.
        waitFor("the registration", () -> !app.server.pushRegistrations.isEmpty());
        JsonObject device = app.server.pushRegistrations.get(0);
        assertEquals(SharedPreferencesUtils.get("uuid"), device.get("uuid").getAsString());
        // The token sent must be the current one from FirebaseInstanceId, and the uuid the one
        // kept in preferences.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("token").getAsString());
        assertEquals("android", device.get("deviceType").getAsString());
    }

    @Test
    public void receivedMessagesNotifyAndRaiseTheListsBadge() {
        Activity list = app.launch();
        // No badge shows before any message arrives.
        assertEquals(View.GONE, list.findViewById(R.id.tv_pushNumber).getVisibility());

        Map<String, String> data = new HashMap<>();
        data.put("title", "Reminder");
        data.put("message", "The seminar starts tomorrow.");
        // A data-only message: title and message come from the data map and the notification part
        // is null.
        deliver(new RemoteMessage("sender", data, null));
        waitFor("the badge", () -> list.findViewById(R.id.tv_pushNumber).getVisibility() == View.VISIBLE);
        assertEquals("1", text(list, R.id.tv_pushNumber));
        // The messages button becomes visible with the badge.
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_push).getVisibility());
        Notification first = notifications().get(0);
        assertEquals("Reminder", shadowOf(first).getContentTitle());
        assertEquals("The seminar starts tomorrow.", shadowOf(first).getContentText());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());

        // The second message has an empty data map and carries its title and text in the
        // notification part instead.
        deliver(new RemoteMessage("sender", Collections.emptyMap(), new RemoteMessage.Notification("Seats", "Two seats left.")));
        waitFor("the second message", () -> text(list, R.id.tv_pushNumber).equals("2"));
        // The side badge shows the same count as the main one.
        assertEquals("2", text(list, R.id.tv_pushNumber_side));
        assertEquals(2, notifications().size());
    }

    @Test
    public void messagesListClearsTheBadge() {
        app.verifiedMember(AMY, "Amy");
        // The badge count is kept in preferences as text, here "2" before launch.
        SharedPreferencesUtils.put("badge", "2");
        Activity list = app.launch();
        list.findViewById(R.id.btn_push).performClick();
        Activity messages = app.follow(list);
        ListView rows = messages.findViewById(R.id.listView);
        waitFor("the messages", () -> rows.getAdapter() != null);
        // The server holds three messages for this member; the third row's title is checked.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("Your seat is confirmed.", text(rows.getAdapter().getView(2, null, rows), R.id.tv_title));
        // Opening the messages screen resets the stored badge to an empty string.
        assertEquals("", SharedPreferencesUtils.get("badge"));
    }
}
