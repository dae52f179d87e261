/*
 * Keeps process-wide event and user state in static fields that screens read and write directly,
 * and steers a user toward sign-up. updateName and updateEmail store the new value in the field
 * and also persist it through SharedPreferencesUtils; updateEmail also sets it as the member on
 * the shared Device object. check_Participate relies on check_VerificationEmail: while the cached
 * email is blank, the user is sent to the email verification screen and no sign-up prompt is
 * shown. Because everything is static, the state lasts as long as the process and is shared by
 * every caller.
 */
package tw.com.ralvavel.its.android.event.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.AgendaInfo;
import tw.com.ralvavel.its.android.event.domain.Attendee;
import tw.com.ralvavel.its.android.event.domain.Document;
import tw.com.ralvavel.its.android.event.domain.Event;
import tw.com.ralvavel.its.android.event.domain.InfoDetail;
import tw.com.ralvavel.its.android.event.http.request.Device;
import tw.com.ralvavel.its.android.event.view.email.VerificationEmailContent;
import tw.com.ralvavel.its.android.event.view.participate.ParticipateActivity;

public class EventShareUtils {
    // 活動資訊
    public static ArrayList<AgendaInfo> agendaInfos = new ArrayList<>();
    public static ArrayList<Attendee> attendees = new ArrayList<>();
    public static ArrayList<Document> documents = new ArrayList<>();
    public static ArrayList<InfoDetail> infoDetails = new ArrayList<>();
    public static boolean isParticipate = false;

    public static Event event;
    public static boolean cancelSignup = false;
    public static boolean isCancelSignup_UpdateView = false;

    /**
     * Intent extra keys; the sending and receiving screens must use these same constants.
     */
    public final static String EXTRA_Event = "event";
    public final static String EXTRA_Detail = "detail";
    public final static String EXTRA_QRCode = "QRCode";

    public static String eventImgUrl = "";
    public static Bitmap eventBitmapBlur;

    /**
     * Both start as empty strings, not null, so check_VerificationEmail can call equals before
     * anything is loaded.
     */
    public static String userEmail = "", userName = "";
    public static boolean getUserEmail = false;

    public static String locale = "";
    public static boolean isVerificationEmail = false, isQuickVerification = false;
    public static Device device = new Device();


    // 使用者資訊
    public static Intent check_VerificationEmail(Context context) {
        // Only the cached field is checked, not stored preferences; call getUserEmail first if a
        // saved email should count.
        if (userEmail.equals(""))
            return new Intent(context, VerificationEmailContent.class);
        else
            return null;
    }

    // 使用者資訊
    public static void updateName(String name) {
        // The field is set before persisting, so later reads in this process see the new name
        // without reloading.
        userName = name;
        SharedPreferencesUtils.put(SharedPreferencesUtils.USER_NAME, userName);
    }

    public static void updateEmail(String email) {
        userEmail = email;
        SharedPreferencesUtils.put(SharedPreferencesUtils.USER_EMAIL, userEmail);
        // Keeps the shared Device's member in step with the email just saved.
        device.setMember(userEmail);
    }

    public static String getUserEmail() {
        // SharedPreferencesUtils.get falls back to an empty string for a missing key, so whatever
        // is stored, including nothing, replaces the cached userEmail.
        if (SharedPreferencesUtils.get(SharedPreferencesUtils.USER_EMAIL) != null)
            userEmail = SharedPreferencesUtils.get(SharedPreferencesUtils.USER_EMAIL);
        return userEmail;
    }

    /**
     * Email verification comes first. Once verified, the user is told registration is required.
     * With dateType 1 (sign-up open) the dialog also offers a button to ParticipateActivity; any
     * other value shows an alert with only OK.
     */
    public static void check_Participate(final Context context, int dateType) {
        // A non-null intent means no email is known yet, so verification takes priority and
        // neither dialog is shown.
        Intent toIntent = check_VerificationEmail(context);
        if (toIntent != null)
            context.startActivity(toIntent);
        else {
            if (dateType == 1)
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.label_prompt))
                        .setMessage(context.getString(R.string.label_must_register))
                        .setNeutralButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            // Empty handler: AlertDialog buttons dismiss the dialog on their own,
                            // so OK just closes it.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(context.getString(R.string.label_report), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Started from the captured context passed to check_Participate.
                                Intent intent = new Intent(context, ParticipateActivity.class);
                                context.startActivity(intent);
                            }
                        }).show();
            else
                ShareUtils.addAlertDialog(
                        context,
                        context.getString(R.string.label_prompt),
                        context.getString(R.string.label_must_register),
                        context.getString(android.R.string.ok));
        }
    }
}
