/*
 * Tests the event screen, reached as a user would: AppRule launches the list, clicks a row,
 * follows the download activity, then follows the event screen it starts. Each test gets a fresh
 * AppRule with its own test server, so the expected texts and counts come from that server's
 * events. The tests check the shown fields, what hides when a field is empty, cancelling the
 * download with back, and the intents the action buttons start.
 */
package tw.com.ralvavel.its.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.ralvavel.its.android.event.AppRule.clickDialog;
import static tw.com.ralvavel.its.android.event.AppRule.dialogMessage;
import static tw.com.ralvavel.its.android.event.AppRule.text;
import static tw.com.ralvavel.its.android.event.AppRule.waitFor;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import tw.com.ralvavel.its.android.event.view.event.EventContent;

@RunWith(RobolectricTestRunner.class)
public class EventContentTest {
    private static final String AMY = "amy@mail.example";
    @Rule
    public AppRule app = new AppRule();

    /**
     * Gives View.VISIBLE, INVISIBLE or GONE for the view with the id.
     */
    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Counts the children of a container, that is, the entries the screen added to that section.
     */
    private static int items(Activity activity, int id) {
        return ((ViewGroup) activity.findViewById(id)).getChildCount();
    }

    @Test
    public void openingAnEventShowsItsFieldsAndSections() {
        // openEvent waits until the download activity starts the next one, so the event's data are
        // in place when the assertions run.
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        assertEquals("Tax Reform Seminar", text(seminar, R.id.tv_title));
        assertEquals("No. 7, Xinyi Rd. Sec. 5, Taipei\nConference Room 3", text(seminar, R.id.tv_place));
        assertEquals("NT$ 1,500", text(seminar, R.id.tv_pay));
        assertEquals("Tax Department", text(seminar, R.id.tv_organizer));
        assertEquals("12.0小時", text(seminar, R.id.tv_time));
        assertEquals(View.VISIBLE, visibility(seminar, R.id.btn_pay));
        // The counts are of entries each section added, so they change with the seminar's data on
        // the test server.
        assertEquals(3, items(seminar, R.id.platform_content));
        assertEquals(View.GONE, visibility(seminar, R.id.layout_vote));
        assertEquals(3, items(seminar, R.id.attendee_content));
        assertEquals(5, items(seminar, R.id.document_content));
        assertEquals(4, items(seminar, R.id.other_content));
        // Index 0 of array_apply is the label for registration still open; the closed case in the
        // next test expects index 2.
        assertEquals(seminar.getResources().getStringArray(R.array.array_apply)[0], ((Button) seminar.findViewById(R.id.btn_participate)).getText().toString());

        // the long description is cut to four lines; "more" shows all of it
        waitFor("the cut description", () -> visibility(seminar, R.id.tv_content_more) == View.VISIBLE);
        assertTrue(text(seminar, R.id.tv_content).endsWith("..."));
        // Clicking the description opens its full form; the third child of lay_content then holds
        // the uncut text, checked by its first and last words.
        seminar.findViewById(R.id.view_content).performClick();
        View more = (View) seminar.findViewById(R.id.view_content).getRootView().findViewById(R.id.lay_content);
        TextView full = (TextView) ((ViewGroup) more).getChildAt(2).findViewById(R.id.tv_content);
        assertTrue(full.getText().toString().startsWith("The new tax rules") && full.getText().toString().endsWith("morning sessions."));
    }

    @Test
    public void emptyFieldsAreHiddenAndClosedRegistrationIsSaid() {
        EventContent night = app.openEvent(app.launch(), "Year-end Networking Night");
        // The networking night's data leave phone, web, fee and time empty, so their buttons are
        // gone while e-mail stays.
        assertEquals(View.GONE, visibility(night, R.id.btn_tel));
        assertEquals(View.GONE, visibility(night, R.id.btn_web));
        assertEquals(View.GONE, visibility(night, R.id.btn_pay));
        assertEquals(View.GONE, visibility(night, R.id.btn_time));
        assertEquals(View.VISIBLE, visibility(night, R.id.btn_email));
        assertEquals(View.GONE, visibility(night, R.id.layout_attendee));
        assertEquals(View.GONE, visibility(night, R.id.layout_document));
        assertEquals(View.GONE, visibility(night, R.id.layout_other));
        assertEquals(night.getResources().getStringArray(R.array.array_apply)[2], ((Button) night.findViewById(R.id.btn_participate)).getText().toString());
    }

    @Test
    public void backDuringTheDownloadCancelsIt() {
        Activity list = app.launch();
        AppRule.row(list, "Tax Reform Seminar").performClick();
        Activity download = app.follow(list);
        // Back is pressed while the event's data are still loading.
        download.findViewById(R.id.btn_back).performClick();
        assertTrue(download.isFinishing());
        // requestsDone waits until the background pool is idle and the main looper has run the
        // results, so a late result would have started the event screen by now.
        AppRule.requestsDone();
        // No next activity means the cancelled download never opened the event.
        assertNull(shadowOf(download).getNextStartedActivity());
    }

    @Test
    public void eventActionsOpenCalendarMapPhoneWebAndMail() {
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        seminar.findViewById(R.id.btn_date).performClick();
        Intent calendar = shadowOf(seminar).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Tax Reform Seminar", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The begin and end millis are formatted back to the minute, in the same yyyy/MM/dd HH:mm
        // form as the server's sdate and edate strings.
        assertEquals(app.server.events.get(1).get("sdate").getAsString(), AppRule.minute(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)));
        assertEquals(app.server.events.get(1).get("edate").getAsString(), AppRule.minute(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)));

        // location and phone are asked for first
        seminar.findViewById(R.id.btn_place).performClick();
        // Without the location and phone permissions, the first click only starts the permission
        // library's request activity.
        assertEquals("com.yanzhenjie.permission.PermissionActivity", shadowOf(seminar).getNextStartedActivity().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.CALL_PHONE");
        // With both permissions granted, the same click starts the navigation intent straight
        // away.
        seminar.findViewById(R.id.btn_place).performClick();
        Intent map = shadowOf(seminar).getNextStartedActivity();
        assertEquals("google.navigation:q=25.033000,121.565000", map.getDataString());
        seminar.findViewById(R.id.btn_tel).performClick();
        Intent call = shadowOf(seminar).getNextStartedActivity();
        // ACTION_CALL dials at once instead of opening the dialer, which is why CALL_PHONE was
        // granted above.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02-2720-1234", call.getDataString());
        seminar.findViewById(R.id.btn_web).performClick();
        assertEquals("https://events.example/2", shadowOf(seminar).getNextStartedActivity().getDataString());
        seminar.findViewById(R.id.btn_email).performClick();
        assertEquals("mailto:events@events.example", shadowOf(seminar).getNextStartedActivity().getDataString());

        // A long click shows the number in a dialog; its positive button copies the number to the
        // clipboard.
        seminar.findViewById(R.id.btn_tel).performLongClick();
        assertEquals("02-2720-1234", dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) seminar.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("02-2720-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
