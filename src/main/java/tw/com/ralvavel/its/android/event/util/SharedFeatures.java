/*
 * Reformats date and time strings and joins them into display ranges. Both parsing methods log
 * failures and return an empty string instead of throwing.
 */
package tw.com.ralvavel.its.android.event.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SharedFeatures {

    public static String getStringToDate(String trnsDate) {
        String dateString = "";
        try {
            // Regroups eight digits in yyyyMMdd order as yyyy/MM/dd; input that does not parse
            // yields "".
            Date date = new SimpleDateFormat("yyyyMMdd").parse(trnsDate);
            dateString = new SimpleDateFormat("yyyy/MM/dd").format(date);
        } catch (Exception ex) {
            Log.e("error", "" + ex.getMessage());
        }
        return dateString;
    }

    public static String getStringToTime(String trnsDate) {
        String dateString = "";
        try {
            // Pattern mmss reads minutes and seconds, so "0930" becomes "09:30".
            Date date = new SimpleDateFormat("mmss").parse(trnsDate);
            dateString = new SimpleDateFormat("mm:ss").format(date);
        } catch (Exception ex) {
            Log.e("error", "" + ex.getMessage());
        }
        return dateString;
    }

    public static String build_Date(String date, String S_time, String E_time) {
        // Example: ("D", "09:00", "10:00") gives "D 09:00 - 10:00".
        return String.format("%s %s - %s", date, S_time, E_time);
    }

    public static String check_Date(String S_Date, String E_Date) {
        String[] start_date_time = S_Date.split(" "), end_date_time = E_Date.split(" ");
        // Each input must hold a date and a time separated by a space; when the date parts match,
        // only the end time is shown, so "D 09:00" and "D 10:00" give "D 09:00 - 10:00".
        if (start_date_time[0].equals(end_date_time[0])) {
            return S_Date + " - " + end_date_time[1];
        } else {
            return S_Date + " - " + E_Date;
        }
    }

}
