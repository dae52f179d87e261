/*
 * Helpers for event screens tied to one Context: checkDate places a current time against an
 * event's start and end, copyText asks before copying text to the clipboard, and setQRcodeImg
 * draws a 180 by 180 QR code bitmap with ZXing. checkDate parses each "Y/M/D H:M" string into a
 * Calendar and compares the millisecond values. The methods share no state beyond the Context,
 * which copyText needs for its dialog and for the clipboard service.
 */
package tw.com.ralvavel.its.android.event.view.event;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;

public class EventShareFunction {
    Context context;
    AlertDialog dialog_Question;
    public EventShareFunction(Context context){
        this.context = context;
    }

    /**
     * 檢查有沒有過期
     * @param nowTime
     * @param sdate
     * @param edate
     * @return 0:還未開始|1:開始但未過期|2:過期
     */
    public int checkDate(String nowTime, String sdate, String edate){
        // Stays 0 when parsing inside the try block fails, so a bad number reads the same as "not
        // started".
        int state = 0;
        // Year must come first, as Calendar.set takes year, month, day; a value with no space
        // throws ArrayIndexOutOfBoundsException before the try, so that error reaches the caller.
        String[] str_nowTime = nowTime.split(" ");
        String[] str_sdate = sdate.split(" ");
        String[] str_edate = edate.split(" ");
        String[] str_nowTime_day = str_nowTime[0].split("/");
        String[] str_sdate_day = str_sdate[0].split("/");
        String[] str_edate_day = str_edate[0].split("/");

        String[] str_nowTime_time = str_nowTime[1].split(":");
        String[] str_sdate_time = str_sdate[1].split(":");
        String[] str_edate_time = str_edate[1].split(":");
        try {
            long day_nowTime = 0, day_sdate = 0, day_edate = 0;

            // set does not touch seconds or milliseconds, so each Calendar keeps those of the
            // moment it was created; the three are created back to back, so these carry into each
            // difference almost equally.
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            Calendar c3 = Calendar.getInstance();

            int str_nowTime_hour = Integer.parseInt(str_nowTime_time[0]);
            int str_nowTime_minute = Integer.parseInt(str_nowTime_time[1]);

            int str_sdate_hour = Integer.parseInt(str_sdate_time[0]);
            int str_sdate_minute = Integer.parseInt(str_sdate_time[1]);

            int str_edate_hour = Integer.parseInt(str_edate_time[0]);
            int str_edate_minute = Integer.parseInt(str_edate_time[1]);

            // Calendar months are zero-based
            c1.set(Integer.parseInt(str_nowTime_day[0]), Integer.parseInt(str_nowTime_day[1]) - 1, Integer.parseInt(str_nowTime_day[2]), str_nowTime_hour, str_nowTime_minute);
            c2.set(Integer.parseInt(str_sdate_day[0]), Integer.parseInt(str_sdate_day[1]) - 1, Integer.parseInt(str_sdate_day[2]), str_sdate_hour, str_sdate_minute);
            c3.set(Integer.parseInt(str_edate_day[0]), Integer.parseInt(str_edate_day[1]) - 1, Integer.parseInt(str_edate_day[2]), str_edate_hour, str_edate_minute);


            day_nowTime = c1.getTimeInMillis();
            day_sdate = c2.getTimeInMillis();
            day_edate = c3.getTimeInMillis();

            // Differences are whole seconds truncated toward zero, so now at the same minute as
            // the start gives 0 and counts as started, and at the same minute as the end also
            // gives 0 and counts as running: both bounds are inclusive.
            long startTime_time = (day_nowTime - day_sdate) / 1000;
            long edTime_time = (day_nowTime - day_edate) / 1000;
            if (startTime_time < 0) {
                state = 0;
            } else if (startTime_time >= 0) {
                if (edTime_time <= 0) {
                    state = 1;
                } else if (edTime_time > 0) {
                    state = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }


    //複製文字
    public void copyText(final String text){
        new AlertDialog.Builder(context)
                .setTitle("複製以下文字")
                .setMessage(text)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies only on the positive button; the negative button does nothing
                        // beyond the dialog's own dismissal.
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", text);
                        clipboard.setPrimaryClip(clip);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }


    // Checks a fixed sample place string; the argument is not used
    public static String checkPlace(String inputString) {
        String return_inputString = "";
        String placeString = "台北市北平西路3號(台北高鐵站)";
        String[] str_CheckString = placeString.split("");
        if (str_CheckString.length == 1) {
            return_inputString = placeString;
        } else if (str_CheckString.length == 2) {
            int start_position = placeString.indexOf("(");
            int end_position = placeString.indexOf(")");
        }
        Log.e("", return_inputString+"");
        // Only the one-piece branch assigns a result; in every other case the empty string set at
        // the start is returned.
        return return_inputString;
    }

    public Bitmap setQRcodeImg(String qrCodeWords) {
        Bitmap qrBitmap = null;
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(
                EncodeHintType.class);

        // UTF-8 lets the code carry non-ASCII text such as the Chinese strings used in this class.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix bitMatrix;
        try {
            // Asking for 180 by 180 makes the matrix the same size as the bitmap, so each matrix
            // cell maps to one pixel in the loop below.
            bitMatrix = writer.encode(qrCodeWords, BarcodeFormat.QR_CODE,
                    180, 180, hints);
            qrBitmap = Bitmap.createBitmap(180, 180,
                    Bitmap.Config.ARGB_8888);
            // Set cells become black pixels and the rest white, which takes 32,400 setPixel calls.
            for (int y = 0; y < 180; y++) {
                for (int x = 0; x < 180; x++) {
                    boolean isBlack = bitMatrix.get(x, y);
                    int color = isBlack ? Color.BLACK : Color.WHITE;
                    qrBitmap.setPixel(x, y, color);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Null when encoding fails, so callers have to check before showing it.
        return qrBitmap;
    }
}
