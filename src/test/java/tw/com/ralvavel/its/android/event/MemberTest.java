/*
 * Drives the app's member screens under Robolectric through AppRule, which launches and follows
 * activities, reads dialogs and holds a server whose mailbox, devices and profiles maps the tests
 * read back. Each test walks one path: verifying an e-mail by its mailed link, the first
 * verification screen, quick verification from a Google or Facebook sign-in result, changing the
 * e-mail, and the profile with its privacy policy. The helpers type into an EditText by id, press
 * the shared send button and open the verification screen from the list. Dialog text is matched
 * against string resources, and waitFor is given a label and a condition wherever the answer comes
 * back later.
 */
package tw.com.ralvavel.its.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.ralvavel.its.android.event.AppRule.click;
import static tw.com.ralvavel.its.android.event.AppRule.clickDialog;
import static tw.com.ralvavel.its.android.event.AppRule.dialogMessage;
import static tw.com.ralvavel.its.android.event.AppRule.text;
import static tw.com.ralvavel.its.android.event.AppRule.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import tw.com.ralvavel.its.android.event.myself.DownloadAsynctask.HttpDownloadSdCard;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.SharedPreferencesUtils;
import tw.com.ralvavel.its.android.event.view.email.ChangeEmailContent2;
import tw.com.ralvavel.its.android.event.view.email.VerificationEmailContent;
import tw.com.ralvavel.its.android.event.view.email.VerificationEmailContent2;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * The one member address in every test; the server's mailbox is keyed by it, so link lookups
     * below depend on this exact value.
     */
    private static final String AMY = "amy@mail.example";
    /**
     * JUnit builds a new test instance, and so a new AppRule, for each test method.
     */
    @Rule
    public AppRule app = new AppRule();

    /**
     * Fails with a ClassCastException if the id is not an EditText, and with a
     * NullPointerException if the screen has no view with that id.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Every form screen tested here submits through a button with the same id, btn_send.
     */
    private static void send(Activity activity) {
        activity.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Taps the list's entry by its visible label, then returns the activity that tap started,
     * taken from the list through app.follow.
     */
    private Activity verificationScreen(Activity list) {
        click(list, "Verify e-mail");
        return app.follow(list);
    }

    /**
     * The full path: a rejected format, a valid address, the confirmation dialog, then opening the
     * mailed link.
     */
    @Test
    public void verifyByTheMailedLinkThenTheListShowsTheEmail() throws Exception {
        Activity list = app.launch();
        // The menu entry for verifying is shown only while no e-mail is verified; the last line of
        // this test checks that it is gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.lay_menu_email).getVisibility());
        Activity verify = verificationScreen(list);
        type(verify, R.id.et_email, "amy@mail");
        send(verify);
        // A bad format is answered at once with a dialog, so no waitFor is needed here, unlike the
        // mail request below.
        assertEquals(verify.getString(R.string.label_email_error_format), dialogMessage());
        type(verify, R.id.et_email, AMY);
        send(verify);
        // The expected message is the resource text with the address filled in through
        // String.format.
        waitFor("the mail", () -> String.format(verify.getString(R.string.label_email_verification), AMY).equals(dialogMessage()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog closes the verification screen.
        assertTrue(verify.isFinishing());

        // Opening the URL the server mailed to AMY is what verifies the address; a 200 answer
        // means the server accepted the link.
        HttpURLConnection link = (HttpURLConnection) new URL(app.server.mailbox.get(AMY)).openConnection();
        assertEquals(200, link.getResponseCode());
        // Back on the list, it loads again and shows the now verified e-mail.
        app.returnTo(list);
        waitFor("the e-mail", () -> AMY.equals(text(list, R.id.tv_userEmail)));
        assertEquals(View.GONE, list.findViewById(R.id.lay_menu_email).getVisibility());
    }

    @Test
    public void firstVerificationScreenRegistersTheEmailToo() {
        app.launch();
        // The second verification screen is started directly rather than from the list.
        Activity verify = app.start(VerificationEmailContent2.class);
        type(verify, R.id.et_email, "not an e-mail");
        send(verify);
        assertEquals(verify.getString(R.string.label_email_error_format), dialogMessage());
        type(verify, R.id.et_email, AMY);
        send(verify);
        waitFor("the mail", () -> String.format(verify.getString(R.string.label_email_verification), AMY).equals(dialogMessage()));
        // A mailbox entry for AMY shows this screen both registered the address and sent the mail.
        assertTrue(app.server.mailbox.containsKey(AMY));
    }

    @Test
    public void quickVerificationThroughGoogle() {
        Activity list = app.launch();
        Activity first = verificationScreen(list);
        // The Google and Facebook buttons sit in this view, which the first screen shows.
        assertEquals(View.VISIBLE, first.findViewById(R.id.view_quick_verification).getVisibility());

        first.findViewById(R.id.btn_google).performClick();
        // The sign-in request is captured so its result can be delivered by hand below.
        ShadowActivity.IntentForResult signIn = shadowOf(first).getNextStartedActivityForResult();
        // the phone turns while the account is chosen: the new screen takes the result
        Activity verify = app.recreate(first);
        // A cancelled sign-in ends in the general error dialog and keeps the screen open for a
        // second try.
        shadowOf(verify).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals(verify.getString(R.string.label_error), dialogMessage());

        verify.findViewById(R.id.btn_google).performClick();
        signIn = shadowOf(verify).getNextStartedActivityForResult();
        // A successful result carries the chosen account's email and name as extras.
        shadowOf(verify).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("email", AMY).putExtra("name", "Amy Chen"));
        // Before verifying, the app asks whether to log in with the named service; the positive
        // button agrees.
        assertEquals(String.format(verify.getString(R.string.label_login_check), "Google"), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // This message is a literal English text, not built from a resource.
        waitFor("the verification", () -> dialogMessage().equals("Your e-mail " + AMY + " is verified."));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(verify.isFinishing());
        // The server binds the device's uuid, kept in shared preferences, to the verified address.
        assertEquals(AMY, app.server.devices.get(SharedPreferencesUtils.get("uuid")));
        assertEquals(AMY, SharedPreferencesUtils.get(SharedPreferencesUtils.USER_EMAIL));
        assertEquals("Amy Chen", SharedPreferencesUtils.get(SharedPreferencesUtils.USER_NAME));

        // the app starts again in a new process; the kept e-mail's device is checked and the list loads
        app.newProcess();
        // After the restart the list shows the kept address, which proves it was stored and not
        // only held in memory.
        assertEquals(AMY, text(app.launch(), R.id.tv_userEmail));
    }

    @Test
    public void quickVerificationThroughFacebook() {
        Activity verify = verificationScreen(app.launch());
        verify.findViewById(R.id.btn_fb).performClick();
        ShadowActivity.IntentForResult login = shadowOf(verify).getNextStartedActivityForResult();
        // An address the server refuses comes first, to check the failure path.
        shadowOf(verify).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("email", "amy@nowhere").putExtra("first_name", "Amy").putExtra("last_name", "Chen"));
        waitFor("the question", () -> String.format(verify.getString(R.string.label_login_check), "Facebook").equals(dialogMessage()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The refusal is matched only by the start of its message.
        waitFor("the refusal", () -> dialogMessage().startsWith("手機驗證失敗"));

        verify.findViewById(R.id.btn_fb).performClick();
        login = shadowOf(verify).getNextStartedActivityForResult();
        shadowOf(verify).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("email", AMY).putExtra("first_name", "Amy").putExtra("last_name", "Chen"));
        waitFor("the question", () -> String.format(verify.getString(R.string.label_login_check), "Facebook").equals(dialogMessage()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the verification", () -> dialogMessage().equals("Your e-mail " + AMY + " is verified."));
        // The name is joined from first_name and last_name with a space: "Amy" and "Chen" give
        // "Amy Chen", kept in EventShareUtils' static fields.
        assertEquals("Amy Chen", EventShareUtils.userName);
        assertEquals(AMY, EventShareUtils.userEmail);
    }

    @Test
    public void changeEmailChecksBothFieldsThenMailsTheCurrentAddress() throws Exception {
        // The member is verified beforehand, so the change screen has a current address to show.
        app.verifiedMember(AMY, "Amy");
        app.launch();
        Activity change = app.start(ChangeEmailContent2.class);
        assertEquals(AMY, text(change, R.id.tv_userEmail));
        // Each row holds the new address, its repeat, and the name of the string resource the
        // error dialog must show: a bad format, the current address again, and two fields that
        // differ.
        String[][] cases = {{"amy@mail", "amy@mail", "label_email_error_format"}, {AMY, AMY, "label_email_error_same"},
                {"amy.chen@mail.example", "amy.c@mail.example", "label_email_error_different"}};
        for (String[] wrong : cases) {
            type(change, R.id.et_email, wrong[0]);
            type(change, R.id.et_email_check, wrong[1]);
            send(change);
            // getIdentifier turns the resource name from the row into its id in the app's package.
            assertEquals(change.getString(change.getResources().getIdentifier(wrong[2], "string", change.getPackageName())), dialogMessage());
        }
        type(change, R.id.et_email_check, "amy.chen@mail.example");
        send(change);
        // The message names the current address, AMY, because that is where the change link is
        // mailed.
        waitFor("the answer", () -> String.format(change.getString(R.string.label_email_verification), AMY).equals(dialogMessage()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(change.isFinishing());
        // the link goes to the current address and binds the new one
        HttpURLConnection link = (HttpURLConnection) new URL(app.server.mailbox.get(AMY)).openConnection();
        assertEquals(200, link.getResponseCode());
        // Opening the link moved the device's binding from AMY to the new address.
        assertEquals("amy.chen@mail.example", app.server.devices.get(AppRule.DEVICE));
    }

    @Test
    public void profileNeedsAnEmailFirst() {
        Activity unverified = app.launch();
        click(unverified, "Profile");
        // Without a verified e-mail, the Profile entry starts the verification screen instead of
        // the profile.
        assertEquals(VerificationEmailContent.class.getName(), shadowOf(unverified).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileSavesTheFieldsAndKeepsTheName() {
        app.verifiedMember(AMY, "Amy");
        Activity list = app.launch();
        click(list, "Profile");
        Activity profile = app.follow(list);
        ViewGroup rows = profile.findViewById(R.id.lay_item);
        // The profile's question rows arrive later, so the test waits for all three.
        waitFor("the fields", () -> rows.getChildCount() == 3);
        assertEquals("Name", text(rows.getChildAt(0), R.id.tv_question));
        assertEquals("Amy", text(rows.getChildAt(0), R.id.editText));
        // The second row starts empty; its answer is stored under "company" on the server, as
        // checked below.
        assertEquals("", text(rows.getChildAt(1), R.id.editText));

        send(profile);
        // Sending before ticking the consent checkbox only shows a dialog asking for agreement.
        assertEquals(profile.getString(R.string.label_must_agree_personal), dialogMessage());
        ((CheckBox) profile.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) rows.getChildAt(0).findViewById(R.id.editText)).setText("Amy Chen");
        ((EditText) rows.getChildAt(1).findViewById(R.id.editText)).setText("Chen & Co.");
        send(profile);
        waitFor("the answer", () -> profile.getString(R.string.label_success).equals(dialogMessage()));
        // The server keeps the saved profile by address, and the changed name is also written to
        // preferences.
        assertEquals("Chen & Co.", app.server.profiles.get(AMY).get("company"));
        assertEquals("Amy Chen", SharedPreferencesUtils.get(SharedPreferencesUtils.USER_NAME));
        app.returnTo(list);
        // The list shows the new name once it is back on screen.
        waitFor("the name", () -> "Amy Chen".equals(text(list, R.id.tv_userName)));
    }

    @Test
    public void privacyStatementOpensThePolicy() {
        app.verifiedMember(AMY, "Amy");
        Activity list = app.launch();
        click(list, "Profile");
        Activity profile = app.follow(list);
        profile.findViewById(R.id.tv_policy).performClick();
        // The policy screen starts only after a delay, so the test waits for a started activity
        // before following it.
        waitFor("the policy", () -> shadowOf(profile).peekNextStartedActivity() != null);
        Activity pdf = app.follow(profile);
        assertEquals("privacy_consent.pdf", text(pdf, R.id.pdf_view));
        // The PDF is written to ALBUM_PATH; a file longer than zero bytes shows it was downloaded.
        assertTrue(new File(HttpDownloadSdCard.ALBUM_PATH, "privacy_consent.pdf").length() > 0);
    }
}
