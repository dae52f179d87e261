/*
 * Fetches a QR code image for a text from the QR service, shows it in an ImageView and stores it
 * in the database under the key "QRCode". The wait dialog appears as soon as the task is
 * constructed. The background step leaves the downloaded drawable in pic, and onPostExecute works
 * from that field, not from the returned string.
 */
package tw.com.ralvavel.its.android.event.view.qrcode;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.net.URLEncoder;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.db.DatabaseHelper;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.myself.ImageUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;

public class QRCodeAsynctask extends AsyncTask<Void, Void, String> {

	Drawable pic = null;
	Context context;
	String target = "";
	ImageView img_qrcode;
	DatabaseHelper databaseHelper;

	ProgressDialog progressDialog;

	public QRCodeAsynctask(Context context, String qrcodeText, ImageView img_qrcode, DatabaseHelper databaseHelper) {
		this.context = context;
		this.target = qrcodeText;
		this.img_qrcode = img_qrcode;
		this.databaseHelper = databaseHelper;

		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.label_wait), false, true);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// The text is URL-encoded as UTF-8, so a space becomes "+": for "a b" the query ends
			// in data=a+b. Any failure here leaves pic null.
			String url = HttpClient.QR_SERVICE + "?size=400x400&data=" + URLEncoder.encode(target, "UTF-8").trim();

			pic = ImageUtils.loadImageFromUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// A null pic shows the failure message and stores nothing. When no ImageView was
			// given, the view update is skipped but the image is still stored.
			if (pic != null) {
				if (img_qrcode != null) {
					Bitmap bitmap = ShareUtils.drawableToBitmap(pic);
					img_qrcode.setImageBitmap(bitmap);
				}
				databaseHelper.insetImage(pic, "QRCode");

			} else {
				ShareUtils.showMessage(context, context.getString(R.string.label_qrcode_fail));
			}

			progressDialog.dismiss();
		} catch (Exception e) {

		}
	}
}
