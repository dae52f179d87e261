/*
 * Robolectric tests for the event detail screen's sections, each one driven from a fresh launch
 * through AppRule and the event opened by its title. The sections under test are sharing, agenda
 * cards, attendees, documents and info cards. Each test clicks views and then checks either the
 * detail panel chosen with AppRule.panel or the intents the screen starts. getNextStartedActivity
 * removes the intent it returns, so every click that starts something must be read once, in order,
 * before the next such click is checked. Event data comes from the rule's fake server, which a
 * test may change before launching.
 */
package tw.com.ralvavel.its.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.ralvavel.its.android.event.AppRule.dialogMessage;
import static tw.com.ralvavel.its.android.event.AppRule.panel;
import static tw.com.ralvavel.its.android.event.AppRule.text;
import static tw.com.ralvavel.its.android.event.AppRule.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import tw.com.ralvavel.its.android.event.myself.DownloadAsynctask.HttpDownloadSdCard;
import tw.com.ralvavel.its.android.event.view.event.EventContent;

@RunWith(RobolectricTestRunner.class)
public class EventSectionsTest {
    /**
     * JUnit needs the rule to be a public field; a new AppRule is built for every test.
     */
    @Rule
    public AppRule app = new AppRule();

    /**
     * Returns the child at index in a section container. ViewGroup.getChildAt gives null for an
     * index past the end, so a missing row fails later with a NullPointerException.
     */
    private static View item(Activity event, int section, int index) {
        return ((ViewGroup) event.findViewById(section)).getChildAt(index);
    }

    /** The image's colour at (x, y), or at its centre for -1, is the expected one (images may come as RGB 565). */
    private static void assertColor(int expected, ImageView view, int x, int y) {
        // The drawable must be a BitmapDrawable; any other drawable throws ClassCastException here
        // rather than failing the assertion.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // -1 picks the middle pixel by integer division: a 5×5 bitmap is read at (2, 2).
        int actual = bitmap.getPixel(x < 0 ? bitmap.getWidth() / 2 : x, y < 0 ? bitmap.getHeight() / 2 : y);
        // Shifts 0, 8, 16 and 24 check the blue, green, red and alpha bytes separately, each
        // allowed to differ by up to 8. For example, expected red 0xEF and actual 0xE7 differ by 8
        // and pass, while 0xE6 fails. This slack absorbs the low bits lost in RGB 565.
        for (int shift = 0; shift < 32; shift += 8)
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 8);
    }

    @Test
    public void shareByLineMailOrFacebook() {
        // The title button opens the share panel (panel index 1).
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        seminar.findViewById(R.id.btn_title_right).performClick();
        assertEquals(View.VISIBLE, panel(seminar, 1).getVisibility());

        seminar.findViewById(R.id.btn_share_line).performClick();
        // The chat app is not installed yet, so the click opens its store page instead.
        assertEquals("https://play.google.com/store/apps/details?id=jp.naver.line.android&hl=zh-TW", shadowOf(seminar).getNextStartedActivity().getDataString());
        // Registering a package with that name makes the package manager report it installed, so
        // the second click sends straight to it.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(seminar.getPackageManager()).installPackage(line);
        seminar.findViewById(R.id.btn_share_line).performClick();
        Intent toLine = shadowOf(seminar).getNextStartedActivity();
        assertEquals("jp.naver.line.android", toLine.getPackage());
        String text = toLine.getStringExtra(Intent.EXTRA_TEXT);
        // Checks the shared text's fixed parts only: the title with the time line, the location
        // line with address and room, and the app's store link at the end.
        assertTrue(text, text.startsWith("Tax Reform Seminar\nTime: ") && text.contains("\nLocation: No. 7, Xinyi Rd. Sec. 5, TaipeiConference Room 3\n")
                && text.endsWith("Get the app: https://play.google.com/store/apps/details?id=tw.com.ralvavel.its.android.event&hl=zh-TW"));

        seminar.findViewById(R.id.btn_share_email).performClick();
        Intent mail = shadowOf(seminar).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("K-Plus", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Overview: The new tax rules"));

        seminar.findViewById(R.id.btn_share_fb).performClick();
        // The click starts a wrapper intent; the intent carrying the shared link is inside it
        // under EXTRA_INTENT.
        Intent facebook = shadowOf(seminar).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=tw.com.ralvavel.its.android.event&hl=zh-TW", facebook.getStringExtra(Intent.EXTRA_TEXT));

        seminar.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, panel(seminar, 1).getVisibility());
    }

    @Test
    public void agendaCardsOpenTheirDetail() {
        // A signed-in member who has not signed up, so the vote button below is refused with the
        // sign-up prompt.
        app.verifiedMember("amy@mail.example", "Amy");
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        View keynote = item(seminar, R.id.platform_content, 0);
        assertEquals("Opening keynote", text(keynote, R.id.tv_title));
        assertEquals("Day 1: The new rules", text(keynote, R.id.tv_subtitle));
        assertEquals("Workshop: your first filing", text(item(seminar, R.id.platform_content, 2), R.id.tv_title));

        keynote.performClick();
        // Panel index 3 is the agenda detail. It shows the card's subtitle as its title and the
        // card's title as its subtitle.
        ViewGroup detail = panel(seminar, 3);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Day 1: The new rules", text(detail, R.id.tv_title));
        assertEquals("Opening keynote", text(detail, R.id.tv_subtitle));
        assertTrue(text(detail, R.id.tv_date).endsWith(" 09:00 - 10:30"));
        detail.findViewById(R.id.tv_date).performClick();
        Intent calendar = shadowOf(seminar).getNextStartedActivity();
        assertEquals("Opening keynote", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The day is the date text before its first space. The calendar's begin and end times,
        // formatted by AppRule.minute, must fall on that same day.
        String day = text(detail, R.id.tv_date).split(" ")[0];
        assertEquals(day + " 09:00", AppRule.minute(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)));
        assertEquals(day + " 10:30", AppRule.minute(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)));
        // Clicking another card refills the same detail panel, here with the third agenda item.
        item(seminar, R.id.platform_content, 2).performClick();
        detail.findViewById(R.id.tv_place).performClick();
        // The place opens navigation with the coordinates written to six decimals.
        assertEquals("google.navigation:q=25.037000,121.568000", shadowOf(seminar).getNextStartedActivity().getDataString());

        // voting needs a sign-up
        detail.findViewById(R.id.btn_vote).performClick();
        assertEquals(seminar.getString(R.string.label_must_register), dialogMessage());
        detail.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, detail.getVisibility());
    }

    @Test
    public void attendeesShowTheirPhotosAndDetail() {
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        View amy = item(seminar, R.id.attendee_content, 0);
        assertEquals("Amy Chen", text(amy, R.id.tv_name));
        // Amy's photo is sampled near its corner and Ben's at its centre.
        assertColor(0xFFEF6C00, amy.findViewById(R.id.img_round), 2, 2);
        View ben = item(seminar, R.id.attendee_content, 1);
        assertColor(0xFF90A4AE, ben.findViewById(R.id.img_round), -1, -1);

        amy.performClick();
        // Panel index 4 is the attendee detail.
        ViewGroup detail = panel(seminar, 4);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Tax Partner", text(detail, R.id.tv_nickname));
        assertEquals("Twenty years of corporate tax practice.", text(detail, R.id.tv_content));
        assertColor(0xFFEF6C00, detail.findViewById(R.id.img_round), 2, 2);
        detail.findViewById(R.id.btn_email).performClick();
        assertEquals("mailto:amy.chen@firm.example", shadowOf(seminar).getNextStartedActivity().getDataString());

        // The same panel is refilled for Ben; the nickname and e-mail button are hidden for him.
        ben.performClick();
        assertEquals("Ben Wu", text(detail, R.id.tv_name));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_nickname).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_email).getVisibility());
    }

    @Test
    public void documentsDownloadAndOpenByKind() throws Exception {
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        // The write permission is denied first, so the click is sent to the permission library's
        // request activity instead of downloading.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View slides = item(seminar, R.id.document_content, 1);
        assertEquals("Slides", text(slides, R.id.tv_name));
        slides.performClick();
        assertEquals("com.yanzhenjie.permission.PermissionActivity", shadowOf(seminar).getNextStartedActivity().getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        slides.performClick();
        // The download runs off the main thread; waitFor polls until the PDF viewer intent is
        // queued.
        waitFor("the PDF", () -> shadowOf(seminar).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(seminar).getNextStartedActivity();
        // The file is saved under HttpDownloadSdCard.ALBUM_PATH as the document name plus its
        // extension. Its content must hold the PDF text operator for the slide title.
        File file = new File(HttpDownloadSdCard.ALBUM_PATH, "Slides.pdf");
        assertEquals(file.getAbsolutePath(), pdf.getStringExtra("filePath"));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("(Tax Reform Seminar - slides) Tj"));
        // app.start launches the queued intent so the viewer screen itself is checked.
        assertEquals("Slides.pdf", text(app.start(pdf), R.id.pdf_view));

        View worksheet = item(seminar, R.id.document_content, 2);
        worksheet.performClick();
        // With no spreadsheet app resolvable, the click only shows a prompt dialog with this
        // title.
        waitFor("the spreadsheet prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "建議使用Excel專屬APP來開啟檔案?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Resolve info added for an intent addressed to that package makes the app find it
        // installed. The repeated click then opens the downloaded file with the spreadsheet MIME
        // type.
        ResolveInfo sheets = new ResolveInfo();
        sheets.activityInfo = new android.content.pm.ActivityInfo();
        sheets.activityInfo.packageName = "com.google.android.apps.docs.editors.sheets";
        sheets.activityInfo.name = "Sheets";
        shadowOf(seminar.getPackageManager()).addResolveInfoForIntent(new Intent().setPackage(sheets.activityInfo.packageName), sheets);
        worksheet.performClick();
        waitFor("the spreadsheet", () -> shadowOf(seminar).peekNextStartedActivity() != null);
        Intent excel = shadowOf(seminar).getNextStartedActivity();
        assertEquals("application/vnd.ms-excel", excel.getType());
        assertTrue(excel.getDataString().endsWith("/Worksheet.xlsx"));

        // The document at index 3 opens with the word-processor MIME type.
        item(seminar, R.id.document_content, 3).performClick();
        waitFor("the document", () -> shadowOf(seminar).peekNextStartedActivity() != null);
        assertEquals("application/msword", shadowOf(seminar).getNextStartedActivity().getType());

        // Pictures open in a dialog. The wait also requires an ImageView as the dialog view, so a
        // dialog shown before the picture arrives does not end the wait early.
        item(seminar, R.id.document_content, 0).performClick();
        waitFor("the picture", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ImageView);
        assertEquals("Venue map.jpg", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertColor(0xFF455A64, (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), 3, 3);

        // A link document opens its URL at once, with no download and no waiting.
        item(seminar, R.id.document_content, 4).performClick();
        assertEquals("https://tax.example/rules", shadowOf(seminar).getNextStartedActivity().getDataString());
    }

    @Test
    public void infoCardsShowTheirTypeAndDetail() {
        // The fake server's data is changed before launch so one info card carries a very long
        // address for the layout check below.
        app.server.events.get(1).getAsJsonArray("infos").get(1).getAsJsonObject()
                .addProperty("address", "Hall B, Taipei International Convention Center, No. 1, Xinyi Rd. Sec. 5, Xinyi District, Taipei");
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        // The four cards take these backgrounds and type icons by position, compared through the
        // resource IDs they were created from.
        int[] backgrounds = {R.drawable.bg_corners_color3, R.drawable.bg_corners_color9, R.drawable.bg_corners_color5, R.drawable.bg_corners_color6};
        int[] icons = {R.drawable.bg_other_img_1, R.drawable.bg_other_img_2, R.drawable.bg_other_img_3, R.drawable.bg_other_img_4};
        for (int i = 0; i < 4; i++) {
            View card = item(seminar, R.id.other_content, i);
            assertEquals(backgrounds[i], shadowOf(card.getBackground()).getCreatedFromResId());
            assertEquals(icons[i], shadowOf(((ImageView) card.findViewById(R.id.img_type)).getDrawable()).getCreatedFromResId());
            // the place stays clear of the type icon
            assertTrue(card.findViewById(R.id.tv_place).getRight() <= card.findViewById(R.id.img_type).getLeft());
        }
        View metro = item(seminar, R.id.other_content, 0);
        assertEquals("By metro", text(metro, R.id.tv_title));

        metro.performClick();
        // Panel index 5 is the info detail; its pictures are children of img_content.
        ViewGroup detail = panel(seminar, 5);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Take the Blue Line to Taipei City Hall, exit 3.", text(detail, R.id.tv_content));
        ImageView image = (ImageView) ((ViewGroup) detail.findViewById(R.id.img_content)).getChildAt(0);
        assertColor(0xFF37474F, image, 2, 2);
        // The detail and its ImageView are reused, so the same view now shows the fourth card's
        // picture.
        item(seminar, R.id.other_content, 3).performClick();
        assertEquals("Taipei 101", text(detail, R.id.tv_title));
        assertColor(0xFF5C6BC0, image, -1, -1);
        // The first card is selected again so the place click navigates to its coordinates.
        item(seminar, R.id.other_content, 0).performClick();
        detail.findViewById(R.id.tv_place).performClick();
        assertEquals("google.navigation:q=25.041000,121.565000", shadowOf(seminar).getNextStartedActivity().getDataString());
    }
}
