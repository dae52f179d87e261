/*
 * Shows this device's QR code, built from the device uuid. The image is read from the database
 * under "QRCode". When no bytes are stored, QRCodeAsynctask downloads it, fills the image view and
 * saves it, so later visits decode the stored copy instead of going online.
 */
package tw.com.ralvavel.its.android.event.view.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.db.DatabaseHelper;
import tw.com.ralvavel.its.android.event.domain.ImageHelper;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;

public class QRcodeContent extends BaseActivity {
	DatabaseHelper databaseHelper;
	ImageView qrcodeImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_content);
		initToolbar(true);
		// initView must run first, since it assigns qrcodeImg, which both the task and setUpImage
		// use.
		initView();

		databaseHelper = new DatabaseHelper(this);
		ImageHelper helper = databaseHelper.getImage("QRCode");

		// No cached QR code yet: generate it and store it
		if(helper.getImageByteArray() == null) {
			QRCodeAsynctask mQRCodeAsynctask = new QRCodeAsynctask(this, EventShareUtils.device.getUuid(),qrcodeImg, databaseHelper);
			mQRCodeAsynctask.execute();

		}else {
			setUpImage(helper.getImageByteArray());
		}
	}

	private void initView(){
		LinearLayout lay_qrcode = (LinearLayout) LinearLayout.inflate(this, R.layout.v2_lay_qrcode, null);
		RelativeLayout lay_content = (RelativeLayout) findViewById(R.id.lay_content);
		lay_content.addView(lay_qrcode, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		qrcodeImg = (ImageView) findViewById(R.id.qrcodeImg);
	}

	private void setUpImage(byte[] bytes) {
		// The whole stored array is decoded. If the bytes are not an image, decodeByteArray
		// returns null and the view is left without a picture.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		qrcodeImg.setImageBitmap(bitmap);
	}
}
