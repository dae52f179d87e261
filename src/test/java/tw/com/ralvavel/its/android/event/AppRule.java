package tw.com.ralvavel.its.android.event;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.AppServer;
import stubs.server.VoteServer;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.Device;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;

/**
 * Starts the server stand-ins, points the app's settings at them and gives the app a fresh process
 * state; drives activities the way Android would.
 */
public class AppRule extends ExternalResource {
    private static VoteServer voteServer;
    public AppServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        server = new AppServer();
        if (voteServer == null)
            voteServer = new VoteServer().startAndWait();
        voteServer.tally.clear();
        HttpClient.WEB = server.url();
        HttpClient.IP_vote = "127.0.0.1";
        HttpClient.QR_SERVICE = server.url() + "/qr/";
        // a new process: the app's static state starts over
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
        android.support.v7.widget.RecyclerView recycler = list.findViewById(R.id.recyclerView);
        waitFor("the event list", () -> recycler.getAdapter().getItemCount() > 0 && recycler.getChildCount() > 0);
        return list;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return shadowOf(dialog).getMessage().toString();
    }
}
