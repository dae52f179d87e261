/*
 * Robolectric tests for a signed-in member's actions on an event. The actions covered are sign-up
 * with its questions, answers kept on the device, cancellation, asking a question, the survey, the
 * QR code and live voting. Each test makes a member with AppRule.verifiedMember and may register a
 * sign-up on the fake server with signedUp. It then opens the seminar and uses app.follow to start
 * the screen the last click queued. Server work runs in the background, so results are awaited
 * with waitFor before reading the fake server's records. These are signups by event id then
 * e-mail, questions, questionnaire answers and the vote tally.
 */
package tw.com.ralvavel.its.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.ralvavel.its.android.event.AppRule.clickDialog;
import static tw.com.ralvavel.its.android.event.AppRule.dialogMessage;
import static tw.com.ralvavel.its.android.event.AppRule.text;
import static tw.com.ralvavel.its.android.event.AppRule.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.view.event.EventContent;

@RunWith(RobolectricTestRunner.class)
public class MemberActionsTest {
    /**
     * Used both as the member's login and as the e-mail answer the sign-up form must fill in.
     */
    private static final String AMY = "amy@mail.example";
    @Rule
    public AppRule app = new AppRule();

    /**
     * Labels of the participate button by state; the tests expect index 1 after a fresh sign-up
     * and index 5 while a cancellable sign-up exists.
     */
    private static String[] apply(Activity activity) {
        return activity.getResources().getStringArray(R.array.array_apply);
    }

    /**
     * Each question row holds its answer in an editText field.
     */
    private static EditText answer(ViewGroup rows, int index) {
        return rows.getChildAt(index).findViewById(R.id.editText);
    }

    /** Picks an answer of a pick-list question: a tap opens its list, then a row is chosen. */
    private static void pick(EditText field, int index) {
        // A touch release on the field opens the latest alert dialog's option list. The row view
        // is built from the adapter so the click goes through the list's item listener.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView options = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        options.performItemClick(options.getAdapter().getView(index, null, options), index, index);
    }

    @Test
    public void signUpAnswersTheQuestionsAndShowsTheSignedUpState() {
        app.verifiedMember(AMY, "Amy");
        Activity list = app.launch();
        EventContent seminar = app.openEvent(list, "Tax Reform Seminar");
        // the QR code needs a sign-up; the prompt leads there
        seminar.findViewById(R.id.btn_qrcode).performClick();
        assertEquals(seminar.getString(R.string.label_must_register), dialogMessage());
        // The positive button of the sign-up prompt starts the sign-up screen, which app.follow
        // starts in turn.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Activity signup = app.follow(seminar);
        ViewGroup rows = signup.findViewById(R.id.lay_item);
        // Questions arrive from the server, so the test waits for all three rows.
        waitFor("the questions", () -> rows.getChildCount() == 3);
        assertEquals("E-mail", text(rows.getChildAt(0), R.id.tv_question));
        assertEquals("Company", text(rows.getChildAt(1), R.id.tv_question));
        assertEquals("Meal", text(rows.getChildAt(2), R.id.tv_question));
        // The e-mail answer is filled from the signed-in member and locked.
        assertEquals(AMY, answer(rows, 0).getText().toString());
        assertFalse(answer(rows, 0).isEnabled());

        Button send = signup.findViewById(R.id.btn_send);
        send.performClick();
        // Consent is checked before required answers: the first send reports only the missing
        // consent.
        assertEquals(signup.getString(R.string.label_must_agree_personal), dialogMessage());
        ((CheckBox) signup.findViewById(R.id.checkBox)).setChecked(true);
        send.performClick();
        assertEquals("Company is required.", dialogMessage());
        answer(rows, 1).setText("Chen & Co.");
        pick(answer(rows, 2), 1);
        assertEquals("Vegetarian", answer(rows, 2).getText().toString());
        send.performClick();
        waitFor("the answer", () -> dialogMessage().equals("You are signed up for Tax Reform Seminar."));
        // The fake server keys sign-ups by event id, then e-mail, then question id 1 to 3.
        Map<Long, String> answers = app.server.signups.get(2).get(AMY);
        assertEquals(AMY, answers.get(1L));
        assertEquals("Chen & Co.", answers.get(2L));
        assertEquals("Vegetarian", answers.get(3L));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog closes the sign-up screen.
        assertTrue(signup.isFinishing());

        // Back on the event, the button shows the signed-up label and the sign-up date is hidden.
        // The list row gains its mark only after a refresh, hence the wait.
        app.returnTo(seminar);
        assertEquals(apply(seminar)[1], ((Button) seminar.findViewById(R.id.btn_participate)).getText().toString());
        assertEquals(View.GONE, seminar.findViewById(R.id.tv_signupDate).getVisibility());
        app.returnTo(list);
        waitFor("the list's signed-up mark",
                () -> AppRule.row(list, "Tax Reform Seminar").findViewById(R.id.img_default_report).getVisibility() == View.VISIBLE);
    }

    @Test
    public void typedAnswersAreKeptOnTheDeviceForTheNextTime() {
        app.verifiedMember(AMY, "Amy");
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        seminar.findViewById(R.id.btn_participate).performClick();
        Activity first = app.follow(seminar);
        ViewGroup rows = first.findViewById(R.id.lay_item);
        waitFor("the questions", () -> rows.getChildCount() == 3);
        // The picked option is stored before the field is cleared. The restored form still shows
        // that pick, with its check mark on row 0 only.
        pick(answer(rows, 2), 0);
        answer(rows, 1).setText("Chen & Co.");
        answer(rows, 2).setText("");
        ((CheckBox) first.findViewById(R.id.checkBox)).setChecked(true);
        first.findViewById(R.id.btn_send).performClick();
        assertEquals("Meal is required.", dialogMessage());
        // Nothing was sent, yet the typed company comes back when the form is opened again.
        first.finish();

        seminar.findViewById(R.id.btn_participate).performClick();
        Activity again = app.follow(seminar);
        ViewGroup restored = again.findViewById(R.id.lay_item);
        waitFor("the questions", () -> restored.getChildCount() == 3);
        assertEquals("Chen & Co.", answer(restored, 1).getText().toString());
        assertEquals("Meat", answer(restored, 2).getText().toString());
        answer(restored, 2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView options = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        assertEquals(View.VISIBLE, options.getAdapter().getView(0, null, options).findViewById(R.id.img_check).getVisibility());
        assertEquals(View.INVISIBLE, options.getAdapter().getView(1, null, options).findViewById(R.id.img_check).getVisibility());
        // The refused send never reached the server.
        assertTrue(app.server.signups.get(2).isEmpty());
    }

    @Test
    public void cancelRegistrationWhereTheServerAllowsIt() {
        app.verifiedMember(AMY, "Amy");
        // Registers a sign-up on the fake server, so the event opens with the cancel label.
        app.signedUp(2, AMY);
        Activity list = app.launch();
        EventContent seminar = app.openEvent(list, "Tax Reform Seminar");
        Button button = seminar.findViewById(R.id.btn_participate);
        assertEquals(apply(seminar)[5], button.getText().toString());

        // The sign-up is removed on the server behind the app's back. The cancel is refused and
        // the event screen stays open.
        app.server.signups.get(2).remove(AMY);
        button.performClick();
        waitFor("the refusal", () -> "You have not signed up for this event.".equals(dialogMessage()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(seminar.isFinishing());

        // With the sign-up back, cancelling succeeds, the event screen closes and the server's
        // record is empty.
        app.signedUp(2, AMY);
        button.performClick();
        waitFor("the cancellation", () -> "Your registration is cancelled.".equals(dialogMessage()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(seminar.isFinishing());
        assertTrue(app.server.signups.get(2).isEmpty());
        app.returnTo(list);
        waitFor("the list without the mark",
                () -> AppRule.row(list, "Tax Reform Seminar").findViewById(R.id.img_default_report).getVisibility() == View.GONE);
    }

    @Test
    public void askAQuestion() {
        app.verifiedMember(AMY, "Amy");
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        seminar.findViewById(R.id.btn_question).performClick();
        Activity ask = app.follow(seminar);
        ask.findViewById(R.id.btn_send).performClick();
        // An empty question is refused before anything is sent.
        assertEquals(ask.getString(R.string.label_inout_information), dialogMessage());
        ((EditText) ask.findViewById(R.id.et_question)).setText("Will the slides be shared?");
        ask.findViewById(R.id.btn_send).performClick();
        waitFor("the answer", () -> ask.getString(R.string.label_question_success).equals(dialogMessage()));
        assertEquals("Will the slides be shared?", app.server.questions.get(0).get("question").getAsString());
        assertEquals(AMY, app.server.questions.get(0).get("email").getAsString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ask.isFinishing());

        // the member stops waiting and leaves: the late answer shows nothing on the closed screen
        seminar.findViewById(R.id.btn_question).performClick();
        Activity again = app.follow(seminar);
        ((EditText) again.findViewById(R.id.et_question)).setText("And the recording?");
        again.findViewById(R.id.btn_send).performClick();
        // The latest dialog is the waiting one. It is cancelled, and the screen is left and
        // destroyed before AppRule.requestsDone lets the pending request finish.
        Dialog waiting = ShadowDialog.getLatestDialog();
        waiting.cancel();
        again.onBackPressed();
        app.destroy(again);
        AppRule.requestsDone();
        // The second question still reaches the server. No new dialog appears for its late answer,
        // so the latest dialog is still the cancelled one.
        assertEquals(2, app.server.questions.size());
        assertSame(waiting, ShadowDialog.getLatestDialog());
    }

    @Test
    public void questionnaireConfirmsIncompleteAnswersAndNeedsConsent() {
        app.verifiedMember(AMY, "Amy");
        app.signedUp(2, AMY);
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        seminar.findViewById(R.id.btn_questionnaire).performClick();
        Activity survey = app.follow(seminar);
        ViewGroup rows = survey.findViewById(R.id.linearLayout);
        waitFor("the questions", () -> rows.getChildCount() == 2);
        assertEquals("How would you rate the seminar?", text(rows.getChildAt(0), R.id.tv_title));
        assertEquals("What should we improve?", text(rows.getChildAt(1), R.id.tv_question));

        survey.findViewById(R.id.btn_send).performClick();
        // An incomplete survey first asks to confirm. Confirming then stops on the missing consent
        // instead of sending.
        assertEquals(survey.getString(R.string.label_questionnaire_nodata_send), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(survey.getString(R.string.label_must_agree_personal), dialogMessage());

        ((CheckBox) survey.findViewById(R.id.checkBox)).setChecked(true);
        ((RatingBar) rows.getChildAt(0).findViewById(R.id.mRatingBar)).setRating(4);
        ((EditText) rows.getChildAt(1).findViewById(R.id.editText)).setText("More examples");
        survey.findViewById(R.id.btn_send).performClick();
        waitFor("the answer", () -> survey.getString(R.string.label_send_success).equals(dialogMessage()));
        JsonArray sent = app.server.questionnaireAnswers.get(0).getAsJsonArray("answers");
        // Each answer is sent with its question id, and the rating is sent as the string "4".
        assertEquals("{\"question\":31,\"answer\":\"4\"}", sent.get(0).toString());
        assertEquals("{\"question\":32,\"answer\":\"More examples\"}", sent.get(1).toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(survey.isFinishing());
    }

    @Test
    public void qrCodeComesFromTheServiceThenFromTheCache() throws Exception {
        app.verifiedMember(AMY, "Amy");
        app.signedUp(2, AMY);
        Activity list = app.launch();
        EventContent seminar = app.openEvent(list, "Tax Reform Seminar");
        seminar.findViewById(R.id.btn_qrcode).performClick();
        ImageView code = app.follow(seminar).findViewById(R.id.qrcodeImg);
        waitFor("the QR code", () -> code.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The QR bitmap's pixels are decoded with ZXing, and the code must hold AppRule.DEVICE.
        assertEquals(AppRule.DEVICE, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());

        // With the fake server stopped, opening the QR code from the list's menu still shows an
        // image, taken from the cache.
        app.server.stop();
        AppRule.click(list, "My QR code");
        ImageView cached = app.follow(list).findViewById(R.id.qrcodeImg);
        assertNotNull(cached.getDrawable());
    }

    @Test
    public void liveVoteSendsTheChosenOptions() {
        app.verifiedMember(AMY, "Amy");
        app.signedUp(2, AMY);
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        ((ViewGroup) seminar.findViewById(R.id.platform_content)).getChildAt(0).performClick();
        AppRule.panel(seminar, 3).findViewById(R.id.btn_vote).performClick();
        Activity vote = app.follow(seminar);
        ViewGroup options = vote.findViewById(R.id.lay_items);
        waitFor("the question", () -> options.getChildCount() == 3);
        assertEquals("Which topic should the panel take first?", text(vote, R.id.tv_title));
        assertEquals("Income abroad", text(options.getChildAt(0), R.id.tv_text));
        assertEquals("Transfer pricing", text(options.getChildAt(1), R.id.tv_text));
        assertEquals("Tax credits", text(options.getChildAt(2), R.id.tv_text));
        // The member starts with two votes.
        assertEquals("Votes left: 2", text(vote, R.id.tv_votes));

        // Sending with nothing chosen asks for an option first.
        vote.findViewById(R.id.btn_send_item).performClick();
        assertEquals(vote.getString(R.string.label_please_select_option), dialogMessage());
        options.getChildAt(1).performClick();
        assertEquals("Selected: 2", text(vote, R.id.tv_select_option));
        vote.findViewById(R.id.btn_send_item).performClick();
        assertEquals(vote.getString(R.string.label_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Votes left: 1", text(vote, R.id.tv_votes));
        assertEquals("Sent: 2", text(vote, R.id.tv_send_option));
        // The tally is recorded in the background by the fake vote service, so the test waits for
        // its count.
        waitFor("the tally", () -> Integer.valueOf(1).equals(app.vote().tally.get("211/1")));
        // the choice is spent with the vote
        vote.findViewById(R.id.btn_send_item).performClick();
        assertEquals(vote.getString(R.string.label_please_select_option), dialogMessage());
        assertEquals("Votes left: 1", text(vote, R.id.tv_votes));

        // the grid of score buttons chooses the same options
        vote.findViewById(R.id.btn_title_right).performClick();
        assertEquals(View.VISIBLE, vote.findViewById(R.id.lay_btns).getVisibility());
        // The third score button chooses the third option, and the grid's own send button submits
        // it.
        vote.findViewById(R.id.btn_score_03).performClick();
        vote.findViewById(R.id.btn_send).performClick();
        waitFor("the second vote", () -> Integer.valueOf(1).equals(app.vote().tally.get("211/2")));
        // Both votes are spent, so sending again reports that no votes are left.
        vote.findViewById(R.id.btn_score_01).performClick();
        vote.findViewById(R.id.btn_send).performClick();
        assertEquals(vote.getString(R.string.label_votes_null), dialogMessage());
        vote.findViewById(R.id.btn_title_right).performClick();
        assertEquals(View.GONE, vote.findViewById(R.id.lay_btns).getVisibility());
    }

    @Test
    public void voteBeforeAQuestionIsPublishedWaits() {
        app.verifiedMember(AMY, "Amy");
        app.signedUp(2, AMY);
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        ((ViewGroup) seminar.findViewById(R.id.platform_content)).getChildAt(1).performClick();
        AppRule.panel(seminar, 3).findViewById(R.id.btn_vote).performClick();
        Activity vote = app.follow(seminar);
        waitFor("the server's answer", () -> vote.getString(R.string.label_wait_problems).equals(text(vote, R.id.tv_title)));
        vote.findViewById(R.id.btn_send_item).performClick();
        assertEquals(vote.getString(R.string.label_wait_sending_problem), dialogMessage());
    }
}
