package tw.com.ralvavel.its.android.event;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.server.AppServer;
import stubs.server.VoteServer;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.Device;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.SharedPreferencesUtils;
import tw.com.ralvavel.its.android.event.view.event.EventContent;

/**
 * Starts the server stand-ins, points the app's settings at them and gives the app a fresh process
 * state; drives activities the way Android would.
 */
public class AppRule extends ExternalResource {
    public static final String DEVICE = "device-0001";
    private static VoteServer voteServer;
    public AppServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        server = new AppServer();
        if (voteServer == null)
            voteServer = new VoteServer().startAndWait();
        voteServer.tally.clear();
        // storage is granted unless a test says otherwise: the list asks for it when it is missing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HttpClient.WEB = server.url();
        HttpClient.IP_vote = "127.0.0.1";
        HttpClient.QR_SERVICE = server.url() + "/qr/";
        newProcess();
    }

    /** A new process: the app's static state starts over; the preferences stay. */
    public void newProcess() {
        EventShareUtils.getUserEmail = false;
        EventShareUtils.userEmail = "";
        EventShareUtils.userName = "";
        EventShareUtils.isParticipate = false;
        EventShareUtils.isVerificationEmail = false;
        EventShareUtils.isQuickVerification = false;
        EventShareUtils.isCancelSignup_UpdateView = false;
        EventShareUtils.cancelSignup = false;
        EventShareUtils.device = new Device();
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : controllers)
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        server.stop();
        ShadowView.setUseRealDrawTraversals(false);
    }

    public VoteServer vote() {
        return voteServer;
    }

    /** Runs the main looper, its clock going on, until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's background requests have ended and their results are handled. */
    public static void requestsDone() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the requests to end", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        shadowOf(getMainLooper()).idle();
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            shadowOf(getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public <T extends Activity> T start(Class<T> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers)
            if (controller.get() == activity)
                return controller;
        throw new AssertionError("not started here");
    }

    /** The user comes back to the activity: it stops and starts again, as under another screen. */
    public void returnTo(Activity activity) {
        controllerOf(activity).pause().stop().restart().resume();
        shadowOf(getMainLooper()).idle();
    }

    /** The activity is recreated, as when the phone turns: the new one comes back. */
    public Activity recreate(Activity activity) {
        return controllerOf(activity).recreate().get();
    }

    /** The activity is destroyed, as Android does with one that has finished. */
    public void destroy(Activity activity) {
        controllerOf(activity).pause().stop().destroy();
    }

    /** The activity that the given one started last; it must have started one. */
    public <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return start(next);
    }

    /** Launches the app from its launcher entry and waits until the event list has loaded. */
    public <T extends Activity> T launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        T list = follow(start(launcher));
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        waitFor("the event list", () -> recycler.getAdapter().getItemCount() > 0 && recycler.getChildCount() > 0);
        return list;
    }

    /** This device is verified on the server as the member before the app starts. */
    public void verifiedMember(String email, String name) {
        SharedPreferencesUtils.put("uuid", DEVICE);
        SharedPreferencesUtils.put(SharedPreferencesUtils.USER_NAME, name);
        server.devices.put(DEVICE, email);
    }

    /** The member has signed up for the event on the server. */
    public void signedUp(int event, String email) {
        server.signups.get(event).put(email, new HashMap<>());
    }

    /** The list's row at the position; it scrolls there. */
    public static View rowAt(Activity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        LinearLayoutManager rows = (LinearLayoutManager) recycler.getLayoutManager();
        recycler.scrollToPosition(position);
        waitFor("row " + position, () -> rows.findViewByPosition(position) != null);
        return rows.findViewByPosition(position);
    }

    /** The list's row of the named event; it scrolls there. */
    public static View row(Activity list, String name) {
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++)
            if (text(rowAt(list, i), R.id.tv_title).equals(name))
                return rowAt(list, i);
        throw new AssertionError("no row " + name);
    }

    /** Opens the named event from the list: its download, then its screen. */
    public EventContent openEvent(Activity list, String name) {
        row(list, name).performClick();
        Activity download = follow(list);
        waitFor("the event's data", () -> shadowOf(download).peekNextStartedActivity() != null);
        return follow(download);
    }

    /** The event screen's panels, in the order it adds them: share, more, agenda, attendee, other. */
    public static ViewGroup panel(Activity event, int index) {
        return (ViewGroup) ((ViewGroup) event.findViewById(R.id.lay_content)).getChildAt(index);
    }

    /** Clicks the view showing the text, or the clickable view around it (a menu item). */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The time as the app writes dates, to the minute. */
    public static String minute(long millis) {
        return String.format("%1$tY/%1$tm/%1$td %1$tR", millis);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks a button of the dialog shown last. */
    public static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return shadowOf(dialog).getMessage().toString();
    }
}
