package tw.com.ralvavel.its.android.event.myself.DownloadAsynctask;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;

/**
 * The app's download folder, Download/&lt;app name&gt; on the shared storage, and the download into it.
 */
public class HttpDownloadSdCard {
    public static String ALBUM_PATH;
    private static Context context;

    public HttpDownloadSdCard(Context context) {
        HttpDownloadSdCard.context = context.getApplicationContext();
    }

    /**
     * Sets ALBUM_PATH and makes the folder when it is missing.
     */
    public static void checkSDPath() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                context.getString(R.string.app_name));
        if (!folder.exists())
            folder.mkdirs();
        ALBUM_PATH = folder.getAbsolutePath();
    }

    /**
     * Saves the body of url at filePath; blocking. True when the server answered 200 and all was
     * written.
     */
    public static boolean download(String url, String filePath) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            byte[] body = HttpClient.read(connection.getInputStream());
            OutputStream out = new FileOutputStream(filePath);
            out.write(body);
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
