package tw.com.ralvavel.its.android.event.myself.DownloadAsynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.util.ShareUtils;

/**
 * Downloads an image to filePath, then shows it.
 */
public class DownloadAsynctask_Img extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private String url, filePath, fileName;
    private ProgressDialog progressDialog;

    public DownloadAsynctask_Img(Context context, String url, String filePath, String fileName) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(context, fileName, context.getString(R.string.label_wait), false, false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return HttpDownloadSdCard.download(url, filePath);
    }

    @Override
    protected void onPostExecute(Boolean isDownloaded) {
        progressDialog.dismiss();
        if (!isDownloaded) {
            ShareUtils.showMessage(context, context.getString(R.string.label_error_docUrl));
            return;
        }
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
        new AlertDialog.Builder(context)
                .setTitle(fileName)
                .setView(imageView)
                .setPositiveButton(context.getString(android.R.string.ok), null)
                .show();
    }
}
