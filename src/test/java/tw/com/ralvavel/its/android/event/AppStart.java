/*
 * Runs the app once under Robolectric on a 360 x 640 dp xhdpi screen. It launches the app through
 * AppRule and prints each row of the event list with its marks. It then draws the screen twice to
 * one bitmap and saves the second drawing as a PNG. The first drawing only starts the images'
 * cross-fade, and the one-second wait lets that fade finish before the saved drawing.
 */
package tw.com.ralvavel.its.android.event;

import static tw.com.ralvavel.its.android.event.AppRule.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (README): the server stand-ins, then the launcher as Android starts it; prints the
 * event list and writes target/screens/start.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void start() throws Exception {
        System.out.println("App server: " + app.server.url() + ", vote server: ws://127.0.0.1:1337");
        Activity list = app.launch();
        View root = list.getWindow().getDecorView();
        System.out.println("== " + list.getClass().getSimpleName() + ": " + list.getString(R.string.app_name));
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = AppRule.rowAt(list, i);
            // A row is marked when img_type shows, and signed up when img_default_report shows.
            System.out.println(" - [" + text(row, R.id.tv_category) + "] " + text(row, R.id.tv_title) + " | " + text(row, R.id.tv_date)
                    + (row.findViewById(R.id.img_type).getVisibility() == View.VISIBLE ? " (marked)" : "")
                    + (row.findViewById(R.id.img_default_report).getVisibility() == View.VISIBLE ? " (signed up)" : ""));
        }
        // Scrolls back to the first row, since printing the rows scrolled the list to its end.
        AppRule.rowAt(list, 0);
        // the images come in with a cross-fade, which runs from the first time the screen is drawn
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        long faded = System.currentTimeMillis() + 1000;
        AppRule.waitFor("the images", () -> System.currentTimeMillis() > faded);
        System.out.println("side menu: name '" + text(root, R.id.tv_userName) + "', e-mail '" + text(root, R.id.tv_userEmail) + "'");
        // Clears the bitmap to transparent so nothing of the first drawing stays under the second.
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/start.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }

}
