/*
 * Runs one file download off the main thread behind a modal progress dialog, then opens the file.
 * onPreExecute shows the dialog, and doInBackground calls the blocking
 * HttpDownloadSdCard.download. onPostExecute dismisses the dialog and then either opens the file
 * or shows an error message. Subclasses replace only open, which runs on the main thread and only
 * after a successful download.
 */
package tw.com.ralvavel.its.android.event.myself.DownloadAsynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.util.IntentUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;
import tw.com.ralvavel.its.android.event.view.download_alldata.PDFViewActivity;

/**
 * Downloads a file to filePath, then opens it by its extension: a PDF in PDFViewActivity, a
 * spreadsheet or a Word document in an app that views it.
 */
public class DownloadAsynctask_File extends AsyncTask<Void, Void, Boolean> {
    /**
     * context, filePath and fileName are protected so that a subclass's open can use them.
     */
    protected Context context;
    protected String filePath, fileName;
    private String url, extension;
    private ProgressDialog progressDialog;

    public DownloadAsynctask_File(Context context, String url, String filePath, String fileName, String extension) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.extension = extension;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is indeterminate and cannot be cancelled, so the user waits until
        // onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(context, fileName, context.getString(R.string.label_wait), false, false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return HttpDownloadSdCard.download(url, filePath);
    }

    @Override
    protected void onPostExecute(Boolean isDownloaded) {
        progressDialog.dismiss();
        // isDownloaded is boxed from the boolean that download returns, so it is never null here.
        if (isDownloaded)
            open();
        else
            ShareUtils.showMessage(context, context.getString(R.string.label_error_docUrl));
    }

    /**
     * Opens the downloaded file by its extension.
     */
    protected void open() {
        // Extensions are matched exactly and with case; any other value, such as "txt", opens
        // nothing and shows no message.
        if (extension.equals("pdf")) {
            context.startActivity(new Intent(context, PDFViewActivity.class).putExtra("filePath", filePath));
        } else if (extension.equals("xls") || extension.equals("xlsx")) {
            // A spreadsheet is started only when IntentUtils.isExistAPP returns true and otherwise
            // nothing happens, while a Word file is started without that check.
            if (IntentUtils.isExistAPP(context))
                context.startActivity(IntentUtils.getIntentExcelFile(filePath));
        } else if (extension.equals("doc") || extension.equals("docx")) {
            context.startActivity(IntentUtils.getIntentWordFile(filePath));
        }
    }
}
