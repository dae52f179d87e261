package tw.com.ralvavel.its.android.event.myself;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.URL;

public class ImageUtils {
    /**
     * Downloads an image; blocking, so it runs off the main thread.
     */
    public static Drawable loadImageFromUrl(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            return Drawable.createFromStream(in, url);
        } finally {
            in.close();
        }
    }
}
