/*
 * Static helpers used across screens: getProportion fills the shared size fields from the screen
 * width, getUUID keeps the device id in the preferences, and the other helpers build dialogs and
 * toasts or hand an intent from IntentUtils to startActivity. The size fields hold 0 until
 * getProportion has run. download_KPlus_APP leads through downloadAPP and openWeb to a web intent.
 */
package tw.com.ralvavel.its.android.event.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tw.com.ralvavel.its.android.event.R;

/**
 * Small helpers shared by the screens: sizes, device id, dialogs, formats and the intents that
 * leave the app.
 */
public class ShareUtils {
    /**
     * Screen width in px, and the event image's width and height (half the width).
     */
    public static int vWidth, imgWidth, imgHeight;

    /**
     * All three come from widthPixels and the image keeps a 2:1 ratio: a 1080 px screen gives 1080
     * x 540, and an odd width such as 1081 rounds the height down to 540.
     */
    public static void getProportion(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        vWidth = metrics.widthPixels;
        imgWidth = metrics.widthPixels;
        imgHeight = metrics.widthPixels / 2;
    }

    /**
     * Keeps the phone's device id as "uuid" when none is kept yet and the phone gives one.
     */
    public static String getUUID(Context context) {
        String uuid = SharedPreferencesUtils.get("uuid");
        // Only an empty kept value triggers the phone lookup; any kept id is returned as it is.
        if (uuid.equals("")) {
            try {
                // Without the phone-state permission getDeviceId throws SecurityException; the id
                // is then null, nothing is stored, and the next call asks the phone again.
                uuid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                uuid = null;
            }
            if (uuid != null)
                SharedPreferencesUtils.put("uuid", uuid);
        }
        return uuid;
    }

    /**
     * The button has no listener, so pressing it only dismisses the dialog.
     */
    public static void addAlertDialog(Context context, String title, String message, String button) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        return info != null && info.isConnected();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static Bitmap getBitmap(Context context, int drawableId) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        // Other drawables are drawn onto a new ARGB_8888 bitmap of their intrinsic size;
        // createBitmap rejects a width or height of 0 or less, and drawables without an intrinsic
        // size report -1.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable draws at whatever bounds it had.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Now as "yyyy/MM/dd HH:mm", the form of the events' dates.
     */
    public static String getNowDate() {
        // A new formatter on each call, using the device's default time zone and locale.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
    }

    public static float getRawSize(Context context, int unit, float value) {
        // Converts a value in the given TypedValue unit to pixels: 16 dp on a density-2 screen
        // gives 32 px.
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /**
     * {latitude, longitude} of the address, or {0, 0} when it is not found or the device has no
     * geocoder.
     */
    public static double[] keywordToLocation(Context context, String address) {
        if (!Geocoder.isPresent())
            return new double[]{0, 0};
        try {
            // Asks for at most one match. The lookup is synchronous, and an IOException or any
            // other failure lands in the catch and falls through to {0, 0}.
            List<Address> addresses = new Geocoder(context).getFromLocationName(address, 1);
            if (addresses != null && addresses.size() > 0)
                return new double[]{addresses.get(0).getLatitude(), addresses.get(0).getLongitude()};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new double[]{0, 0};
    }

    public static void openMapPlan(Context context, double lat, double lng) {
        context.startActivity(IntentUtils.getIntentMapPlan(lat, lng));
    }

    public static void openMapMarkAddress(Context context, double lat, double lng, String address) {
        context.startActivity(IntentUtils.getIntentMapMarkAddress(lat, lng, address));
    }

    public static void callPhone(Context context, String tel) {
        context.startActivity(IntentUtils.getIntentCallPhone(tel));
    }

    public static void openWeb(Context context, String url) {
        context.startActivity(IntentUtils.getIntentWeb(url));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra details; only the NameNotFoundException for an absent
            // package decides the answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of an app.
     */
    public static void downloadAPP(Context context, String storeUrl) {
        openWeb(context, storeUrl);
    }

    /**
     * The server no longer serves this version: the user is sent to the app's store page.
     */
    public static void download_KPlus_APP(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.label_prompt))
                .setMessage(context.getString(R.string.label_download_app))
                .setCancelable(false)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store link carries this app's own package name as its id.
                        downloadAPP(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    }
                })
                .show();
    }
}
