/*
 * Tests the event list, the app's first screen, launched through AppRule against a fresh test
 * server each time. The tests cover the public events shown for a kept, verified device, search by
 * name or category, the side menu's switch to the user's registrations, and pull-to-refresh. They
 * also cover unlocking a private event by password and the start-up dialogs for a retired app
 * version and the old message center app. Helpers count the adapter's items and read which
 * drawable resource an image view shows, and pullDown plays a finger drag as touch events.
 */
package tw.com.ralvavel.its.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.ralvavel.its.android.event.AppRule.click;
import static tw.com.ralvavel.its.android.event.AppRule.clickDialog;
import static tw.com.ralvavel.its.android.event.AppRule.dialogMessage;
import static tw.com.ralvavel.its.android.event.AppRule.row;
import static tw.com.ralvavel.its.android.event.AppRule.text;
import static tw.com.ralvavel.its.android.event.AppRule.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.SharedPreferencesUtils;
import tw.com.ralvavel.its.android.event.view.email.VerificationEmailContent;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {
    private static final String AMY = "amy@mail.example";
    @Rule
    public AppRule app = new AppRule();

    /**
     * Counts the adapter's items, including rows not laid out on screen.
     */
    private static int count(Activity list) {
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /**
     * Robolectric's shadow tells which drawable resource id the image was created from, which lets
     * a test tell icons apart.
     */
    private static int shown(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsThePublicEventsForTheKeptDevice() {
        // The device id, the name and the server's device record are set before launch, so the app
        // starts as a verified member.
        app.verifiedMember(AMY, "Amy");
        app.signedUp(4, AMY);
        Activity list = app.launch();

        // The kept id stays, as getUUID only asks the phone when none is kept.
        assertEquals(AppRule.DEVICE, SharedPreferencesUtils.get("uuid"));
        assertEquals(AMY, text(list, R.id.tv_userEmail));
        assertEquals("Amy", text(list, R.id.tv_userName));
        // The side menu's e-mail entry is hidden once an e-mail is known.
        assertEquals(View.GONE, list.findViewById(R.id.lay_menu_email).getVisibility());
        assertEquals(4, count(list));
        assertEquals(View.GONE, list.findViewById(R.id.img_empty).getVisibility());
        View workshop = row(list, "Data Analytics Workshop");
        assertEquals("Workshop", text(workshop, R.id.tv_category));
        // A one-day event shows its date once, followed by both times.
        assertTrue(text(workshop, R.id.tv_date).matches("\\d{4}/\\d\\d/\\d\\d 13:30 - 17:30"));
        assertEquals(View.VISIBLE, workshop.findViewById(R.id.img_default_report).getVisibility());
        assertEquals(View.GONE, workshop.findViewById(R.id.img_type).getVisibility());
        ViewGroup image = workshop.findViewById(R.id.img_content);
        // The image has loaded once the last image view in img_content holds a TransitionDrawable,
        // the cross-fade into the picture.
        waitFor("the event image", () -> ((ImageView) image.getChildAt(image.getChildCount() - 1)).getDrawable() instanceof TransitionDrawable);
        View seminar = row(list, "Tax Reform Seminar");
        assertTrue(text(seminar, R.id.tv_date).matches("\\d{4}/\\d\\d/\\d\\d 09:00 - \\d{4}/\\d\\d/\\d\\d 17:00"));
        assertEquals(View.GONE, seminar.findViewById(R.id.img_default_report).getVisibility());
    }

    @Test
    public void searchMatchesNameOrCategoryAndCancelReturnsToTheTabs() {
        Activity list = app.launch();
        list.findViewById(R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.lay_search).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.lay_tabs).getVisibility());

        EditText search = list.findViewById(R.id.event_editText);
        // Upper-case NIGHT still finds the networking night, so matching ignores case.
        search.setText("NIGHT");
        waitFor("one match", () -> count(list) == 1);
        search.setText("semi");
        waitFor("the category's match", () -> count(list) == 1 && text(list, R.id.tv_category).equals("Seminar"));
        // Empty text brings back all four events.
        search.setText("");
        waitFor("the whole list", () -> count(list) == 4);

        list.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.lay_tabs).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.lay_search).getVisibility());
    }

    @Test
    public void sideMenuSwitchesToMyRegistrationsAndBack() {
        app.verifiedMember(AMY, "Amy");
        app.signedUp(4, AMY);
        Activity list = app.launch();
        // click finds the menu text and clicks its nearest clickable ancestor.
        click(list, "My registrations");
        waitFor("the registration", () -> count(list) == 1);
        // a search looks in the registrations shown
        list.findViewById(R.id.btn_search).performClick();
        ((EditText) list.findViewById(R.id.event_editText)).setText("Night");
        // Checked without waiting, so the filtering must be done by the time setText returns.
        assertEquals(0, count(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_empty).getVisibility());
        // An empty registrations list shows its own empty image, unlike the all-events list.
        assertEquals(R.drawable.img_no_report, shown(list.findViewById(R.id.img_empty)));
        ((EditText) list.findViewById(R.id.event_editText)).setText("Workshop");
        assertEquals(1, count(list));

        click(list, "All events");
        waitFor("all events", () -> count(list) == 4);
        assertEquals(R.drawable.img_no_event, shown(list.findViewById(R.id.img_empty)));
        assertEquals("My registrations", text(list, R.id.tv_menu_signup));
    }

    /** A finger pulls the view down from its top. */
    private static void pullDown(View view) {
        // All events share the start time as their down time; the event times then run from start
        // + 60 to start + 1000 ms.
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Down near the top at y = 10, then moves every 60 px from 60 to 900 (15 moves), and up at
        // 900.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 900; y += 60)
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + y, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_UP, x, 900, 0));
    }

    @Test
    public void pullToRefreshLoadsTheNewEventMarkedNewAndDropsTheWithdrawnOne() {
        // the screen is drawn frame by frame, so the spinner's release animation ends as on a device
        ShadowView.setUseRealDrawTraversals(true);
        Activity list = app.launch();
        // Before the refresh, no row carries the new mark.
        assertEquals(View.GONE, row(list, "Leadership Forum").findViewById(R.id.img_type).getVisibility());
        // A deep copy of the server's event at index 4 gets iid 6, a new name and the same value
        // for all four dates, so only its identity and dates differ.
        JsonObject briefing = app.server.events.get(4).deepCopy();
        briefing.addProperty("iid", 6);
        briefing.addProperty("name", "Budget Briefing");
        for (String date : new String[]{"sdate", "edate", "signupSdate", "signupEdate"})
            briefing.addProperty(date, "+20 10:00");
        app.server.addEvent(briefing);
        // Adding one event and removing one keeps the count at four, so the wait below tells the
        // refreshed list apart by its first title.
        app.server.events.removeIf(event -> event.get("name").getAsString().equals("Year-end Networking Night"));

        SwipeRefreshLayout swipe = list.findViewById(R.id.laySwipe);
        // Scrolls to the top first: SwipeRefreshLayout starts a pull only when its child cannot
        // scroll up.
        AppRule.rowAt(list, 0);
        pullDown(swipe);
        // Activity-wide findViewById gives the first tv_title in the tree, which is the top row's.
        waitFor("the new list", () -> !swipe.isRefreshing() && count(list) == 4 && text(list, R.id.tv_title).equals("Budget Briefing"));

        View briefingRow = row(list, "Budget Briefing");
        // the row bound again shows one image
        assertEquals(1, ((ViewGroup) briefingRow.findViewById(R.id.img_content)).getChildCount());
        // Only the newly added event carries the new icon; the events already listed stay
        // unmarked.
        assertEquals(View.VISIBLE, briefingRow.findViewById(R.id.img_type).getVisibility());
        assertEquals(R.drawable.ic_type_new, shown(briefingRow.findViewById(R.id.img_type)));
        assertEquals(View.GONE, row(list, "Leadership Forum").findViewById(R.id.img_type).getVisibility());
        assertEquals(View.GONE, row(list, "Tax Reform Seminar").findViewById(R.id.img_type).getVisibility());
    }

    @Test
    public void unlockNeedsAnEmailFirst() {
        Activity list = app.launch();
        click(list, "Unlock events");
        // Without a known e-mail, Unlock events goes to the e-mail verification screen instead of
        // the password dialog.
        assertEquals(VerificationEmailContent.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlockByPasswordAddsThePrivateEvent() {
        app.verifiedMember(AMY, "Amy");
        Activity list = app.launch();
        click(list, "Unlock events");
        AlertDialog passwordDialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText password = passwordDialog.findViewById(R.id.passwordET);

        // Sending an empty password shows the fill-in prompt.
        passwordDialog.findViewById(R.id.SendBtn).performClick();
        assertEquals(list.getString(R.string.label_inout_information), dialogMessage());

        password.setText("guess");
        passwordDialog.findViewById(R.id.SendBtn).performClick();
        // A wrong password only brings a toast; the list keeps its four events.
        waitFor("the refusal", () -> list.getString(R.string.label_unlock_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, count(list));

        password.setText("conf2027");
        passwordDialog.findViewById(R.id.SendBtn).performClick();
        // The right password adds the private event as a fifth item and closes the dialog.
        waitFor("the private event", () -> count(list) == 5);
        assertFalse(passwordDialog.isShowing());
        View conference = row(list, "Members' Annual Conference");
        // Unlocked events carry the unlock icon.
        assertEquals(R.drawable.ic_type_unlock, shown(conference.findViewById(R.id.img_type)));
    }

    @Test
    public void retiredAppVersionSendsToTheStore() {
        // The server refuses this version, which leads to download_KPlus_APP's dialog.
        app.server.appVersionRetired = true;
        Activity list = app.launch();
        assertEquals(list.getString(R.string.label_download_app), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link ends with the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=tw.com.ralvavel.its.android.event", store.getDataString());
    }

    @Test
    public void oldMessageCenterAppIsToBeRemoved() {
        PackageInfo messageCenter = new PackageInfo();
        // Installing the package that ShareFunctionUtil checks for makes the list ask for its
        // removal.
        messageCenter.packageName = "tw.com.cloudoffice";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(messageCenter);
        Activity list = app.launch();
        assertEquals(list.getString(R.string.label_messageCenter_delete), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // OK opens the system's application settings.
        assertEquals("android.settings.APPLICATION_SETTINGS", shadowOf(list).getNextStartedActivity().getAction());
    }

    @Test
    public void backAsksBeforeLeaving() {
        Activity list = app.launch();
        // Only a key-down is sent; the list answers it with the leave dialog.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(list.isFinishing());
        assertEquals(list.getString(R.string.label_finish), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
        // After destroy, no receiver is left for the old message center's push action.
        app.destroy(list);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent("tw.com.cloudoffice.PushFromMessageCenter")).isEmpty());
    }
}
