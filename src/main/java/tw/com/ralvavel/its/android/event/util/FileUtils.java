/*
 * Saves and loads a string as a private file in the app's internal storage, using the application
 * context from ApplicationBase. Failures are logged rather than thrown: save simply returns, and
 * load returns an empty string.
 */
package tw.com.ralvavel.its.android.event.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import tw.com.ralvavel.its.android.event.widget.ApplicationBase;

public class FileUtils {

    public static void save(String fileName, String value) {
        FileOutputStream outputStream;
        BufferedWriter writer = null;
        try {
            // MODE_PRIVATE truncates any existing file, so each save replaces the previous content
            // rather than appending.
            outputStream = ApplicationBase.AppContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            writer.write(value);
            writer.flush();
            // The finally block closes the writer again; a second close on a BufferedWriter has no
            // effect.
            writer.close();
        } catch (IOException e) {
            Log.d("eOffice", "FileUtils save file fail.");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String load(String fileName) {
        FileInputStream inputStream;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            inputStream = ApplicationBase.AppContext.openFileInput(fileName);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String tmp;
            // readLine strips line terminators and lines are appended with no separator, so saved
            // "a\nb" loads back as "ab".
            while ((tmp = reader.readLine()) != null) {
                sb.append(tmp);
            }
            return sb.toString();
        } catch (IOException e) {
            Log.d("eOffice", "FileUtils load file fail.");
            // A missing file also lands here, since FileNotFoundException is an IOException, so
            // callers cannot tell it apart from an empty file.
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
