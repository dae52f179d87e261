/*
 * Reuses the download and progress steps of DownloadAsynctask_File and replaces only the open
 * step, showing the saved image in a dialog titled with fileName.
 */
package tw.com.ralvavel.its.android.event.myself.DownloadAsynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Downloads an image to filePath, then shows it.
 */
public class DownloadAsynctask_Img extends DownloadAsynctask_File {

    public DownloadAsynctask_Img(Context context, String url, String filePath, String fileName) {
        // Passes an empty extension, which the overriding open never reads.
        super(context, url, filePath, fileName, "");
    }

    @Override
    protected void open() {
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        // decodeFile returns null for a file it cannot decode, which leaves the image view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
        new AlertDialog.Builder(context)
                .setTitle(fileName)
                .setView(imageView)
                .setPositiveButton(context.getString(android.R.string.ok), null)
                .show();
    }
}
