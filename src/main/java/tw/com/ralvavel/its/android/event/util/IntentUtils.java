/*
 * Builds Intents for external apps: phone calls, web pages, text sharing, email, map markers and
 * directions, opening PDF, Excel and Word files, and adding an event to a calendar. Most methods
 * only build and return the Intent, leaving the caller to start it; setIntentCalendar starts its
 * own, and isExistAPP may start the store page from its dialog. The map intents are bound to the
 * Google Maps package, so only that app can handle them.
 */
package tw.com.ralvavel.its.android.event.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.com.ralvavel.its.android.event.myself.calendar.CalendarIntentHelper;

public class IntentUtils {

    /**
     * Parses dates as yyyy/MM/dd and times as HH:mm, splits each into numeric parts by
     * reformatting, then rebuilds begin and end Calendars in the default time zone and hands them
     * to CalendarIntentHelper as epoch milliseconds.
     */
    public static void setIntentCalendar(Context context, String eventDate, String eventEndDate, String eventTime, String eventEndTime, String Title, String Message, String location) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date date = dateFormat.parse(eventDate);
            Date dateEnd = dateFormat.parse(eventEndDate);
            SimpleDateFormat temp_yyyy = new SimpleDateFormat("yyyy");
            SimpleDateFormat temp_MM = new SimpleDateFormat("MM");
            SimpleDateFormat temp_dd = new SimpleDateFormat("dd");
            int eventDate_yyyy = Integer.valueOf(temp_yyyy.format(date));
            // Calendar months are zero-based, so a month field of 03 becomes index 2; the end date
            // gets the same shift.
            int eventDate_MM = Integer.valueOf(temp_MM.format(date)) - 1;
            int eventDate_dd = Integer.valueOf(temp_dd.format(date));
            int eventEndDate_yyyy = Integer.valueOf(temp_yyyy.format(dateEnd));
            int eventEndDate_MM = Integer.valueOf(temp_MM.format(dateEnd)) - 1;
            int eventEndDate_dd = Integer.valueOf(temp_dd.format(dateEnd));

            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            Date time = timeFormat.parse(eventTime);
            Date timeEnd = timeFormat.parse(eventEndTime);
            SimpleDateFormat temp_HH = new SimpleDateFormat("HH");
            SimpleDateFormat temp_mm = new SimpleDateFormat("mm");
            int eventTime_HH = Integer.valueOf(temp_HH.format(time));
            int eventTime_mm = Integer.valueOf(temp_mm.format(time));
            int eventEndTime_HH = Integer.valueOf(temp_HH.format(timeEnd));
            int eventEndTime_mm = Integer.valueOf(temp_mm.format(timeEnd));


            Calendar beginTimeCalendar = Calendar.getInstance();
            // This overload sets only year through minute, so seconds and milliseconds stay as the
            // current time from getInstance.
            beginTimeCalendar.set(eventDate_yyyy, eventDate_MM, eventDate_dd, eventTime_HH, eventTime_mm);
            Calendar endTimeCalendar = Calendar.getInstance();
            endTimeCalendar.set(eventEndDate_yyyy, eventEndDate_MM, eventEndDate_dd,eventEndTime_HH,eventEndTime_mm);

            CalendarIntentHelper helper = new CalendarIntentHelper();
            helper.setTitle(Title);
            helper.setDescription(Message);
            helper.setBeginTimeInMillis(beginTimeCalendar.getTimeInMillis());
            helper.setEndTimeInMillis(endTimeCalendar.getTimeInMillis());
            helper.setLocation(location);
            context.startActivity(helper.getIntentAfterSetting());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Intent getIntentCallPhone(String phoneNumber) {
        // ACTION_CALL places the call at once instead of opening the dialer, and needs the
        // call-phone permission.
        return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
    }

    public static Intent getIntentWeb(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static Intent getIntentShareMessage(String shareMsg, String p_Name) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        intent.setType("text/plain");

        // Bound to package p_Name, so only that app can receive the share; if it is not installed,
        // nothing resolves.
        intent.setPackage(p_Name);
        return intent;
    }

    public static Intent getIntentEmail(String address, String subject, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI limits matching to email apps; subject and body travel
        // as extras.
        intent.setData(Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static Intent getIntentMapMark(double lat, double lng) {
        // %6f means width at least 6 with six decimals, so 25.0 becomes "25.000000"; a space
        // follows the comma as written.
        String uriString = String.format("geo:%6f, %6f", lat, lng);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        intent.setPackage("com.google.android.apps.maps");
        return intent;
    }

    public static Intent getIntentMapMarkAddress(double lat, double lng, String label) {
        // The label is appended after q= as given, with the same coordinate format as
        // getIntentMapMark.
        String uriString = String.format("geo:%6f, %6f?q=%s", lat, lng, label);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        intent.setPackage("com.google.android.apps.maps");
        return intent;
    }

    public static Intent getIntentMapPlan(double slat, double slng, double dlat, double dlng) {
        // Web directions URL carrying start and destination coordinates, with hl=tw passed as the
        // language parameter.
        String uriString = String.format("http://maps.google.com/maps?f=d&saddr=%6f,%6f&daddr=%6f,%6f&hl=tw", slat, slng, dlat, dlng);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        intent.setPackage("com.google.android.apps.maps");
        return intent;
    }

    public static Intent getIntentMapPlan(double dlat, double dlng) {
        // With only a destination, google.navigation starts turn-by-turn navigation from the
        // device's current position.
        Uri uri = Uri.parse(String.format("google.navigation:q=%6f,%6f", dlat, dlng));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.google.android.apps.maps");
        return intent;
    }

    public static Intent getIntentPdfFile(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        File file = new File(path);
        // Unlike the Excel and Word variants, this sets no NEW_TASK flag, so it should be started
        // from an Activity context.
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");

        return intent;
    }

    public static Intent getIntentExcelFile(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File file = new File(path);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");

        return intent;
    }

    public static Intent getIntentWordFile(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File file = new File(path);
        intent.setDataAndType(Uri.fromFile(file), "application/msword");
        return intent;
    }



    /**
     * Returns true when any activity in the sheets app package resolves. Otherwise it shows a
     * dialog offering that app's Play Store page and returns false at once, before the user picks
     * a button.
     */
    public static boolean isExistAPP(final Context context) {
        // 查詢是否已安裝 Google 試算表 APP
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(
                new Intent().setPackage("com.google.android.apps.docs.editors.sheets"),
                PackageManager.GET_INTENT_FILTERS);
        if (appList != null && appList.size() >= 1) {
            Log.e("存在", "存在");
            return true;
        } else {
            Log.e("不存在", "不存在");
            new AlertDialog.Builder(context)
                    .setTitle("建議使用Excel專屬APP來開啟檔案?")
                    .setPositiveButton("前往下載", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.docs.editors.sheets");
                            Intent in = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(in);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return false;
        }
    }

    public void getFileIntent(){}
}
