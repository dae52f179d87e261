/*
 * Copies one named asset from the root of the app's asset folder into the app's external files
 * directory, using the application context held by ApplicationBase. copyAssets first scans the
 * root asset listing for an exact name match, then opens that asset and streams it through
 * copyFile in 1 KB chunks into a file of the same name. Both streams are closed in the finally
 * block whether or not the copy succeeded.
 */
package tw.com.ralvavel.its.android.event.util;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tw.com.ralvavel.its.android.event.widget.ApplicationBase;

public class AssetsUtils {
    /**
     * Copies the named top-level asset into the app's external files directory and returns that
     * file. Returns null when no asset has that name or the copy fails.
     */
    public static File copyAssets(String assetName) {
        AssetManager assetManager = ApplicationBase.AppContext.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        File myFile = null;
        // Names are compared exactly; when no entry matches, myFile stays null and null is
        // returned.
        for (String filename : files) {
            if (filename.equals(assetName)) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(filename);
                    // The target keeps the asset's name, so FileOutputStream replaces any file
                    // already there with that name.
                    myFile = new File(ApplicationBase.AppContext.getExternalFilesDir(null), filename);
                    out = new FileOutputStream(myFile);
                    copyFile(in, out);
                } catch (IOException e) {
                    Log.e("tag", "Failed to copy asset file: " + filename, e);
                    // a partial copy is no copy
                    myFile = null;
                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close; close errors are ignored because the result is already
                    // decided.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                }
            }
        }
        return myFile;
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 only at end of stream; writing just the count read keeps stale bytes
        // from the previous chunk out of a shorter final chunk.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
