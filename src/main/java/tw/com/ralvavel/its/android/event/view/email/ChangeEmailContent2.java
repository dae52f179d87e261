/*
 * Lets a member replace the email on record. onCreate reads the shared device and the current
 * email from EventShareUtils, and initView builds the form. The send button validates the two
 * entries, then posts a ChangeEmailRequest through ChangeEmailAsynctask, which runs the POST off
 * the main thread and reads the response header code. Code 0 counts as success and closes the
 * screen once the member acknowledges the dialog; any other code shows the server's message and
 * keeps the form open.
 */
package tw.com.ralvavel.its.android.event.view.email;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Header;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.ChangeEmailRequest;
import tw.com.ralvavel.its.android.event.http.request.Device;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;

public class ChangeEmailContent2 extends BaseActivity {
    private EditText et_email, et_email_check;
    /**
     * Current email, read once in onCreate. It is shown on screen, used to reject an unchanged
     * address and sent as the member in the request.
     */
    private String userEmail;
    /**
     * Holds the same object as EventShareUtils.device, so setMember below also changes the shared
     * device.
     */
    private Device device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_content);
        initToolbar(true);
        device = EventShareUtils.device;
        userEmail = EventShareUtils.userEmail;
        initView();
    }

    private void initView() {
        // The form is inflated without a parent and then added to the lay_content container, so
        // the findViewById lookups that follow only find its views after addView.
        RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.v2_lay_email_change, null);
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.lay_content);
        parent.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tv_userEmail = (TextView) findViewById(R.id.tv_userEmail);
        tv_userEmail.setText(userEmail);
        et_email = (EditText) findViewById(R.id.et_email);
        et_email.setBackgroundResource(R.drawable.bg_corners_white);
        et_email_check = (EditText) findViewById(R.id.et_email_check);
        et_email_check.setBackgroundResource(R.drawable.bg_corners_white);

        Button btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ShareUtils.isEmail(et_email.getText().toString())
                        || !ShareUtils.isEmail(et_email_check.getText().toString())) {
                    ShareUtils.addAlertDialog(ChangeEmailContent2.this,
                            getString(R.string.label_prompt),
                            getString(R.string.label_email_error_format),
                            getString(android.R.string.ok));
                    return;
                }

                if (et_email.getText().toString().equals(userEmail)
                        || et_email_check.getText().toString().equals(userEmail)) {
                    ShareUtils.addAlertDialog(ChangeEmailContent2.this,
                            getString(R.string.label_prompt),
                            getString(R.string.label_email_error_same),
                            getString(android.R.string.ok));
                    return;
                }

                if (!et_email.getText().toString().equals(et_email_check.getText().toString())) {
                    ShareUtils.addAlertDialog(ChangeEmailContent2.this,
                            getString(R.string.label_prompt),
                            getString(R.string.label_email_error_different),
                            getString(android.R.string.ok));
                    return;
                }

                // The device names the account by its current email, while the new address travels
                // in its own request field.
                device.setMember(userEmail);

                ChangeEmailRequest request = new ChangeEmailRequest();
                request.setDevice(device);
                request.setNewEmail(et_email.getText().toString());

                // Gson turns the request into the JSON body that the task receives as params[0].
                new ChangeEmailAsynctask().execute(new Gson().toJson(request).toString());
            }
        });
    }

    private class ChangeEmailAsynctask extends AsyncTask<String, Void, String> {
        String url = "";
        /**
         * Cancelable dialog: dismissing it with back does not stop the request, and onPostExecute
         * still runs and calls dismiss.
         */
        ProgressDialog progressDialog;

        public ChangeEmailAsynctask() {
            url = HttpClient.getPATH_member_change();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ChangeEmailContent2.this, "", getString(R.string.label_wait), false, true);
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpClient.doPost(url, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // A null or empty response shows nothing and leaves the form as it was.
            if (!TextUtils.isEmpty(result)) {
                try {
                    Log.e("變更mail驗證回傳", "" + result);

                    JSONObject jsonObject = new JSONObject(result);
                    Header header = new Gson().fromJson(jsonObject.getJSONObject("header").toString(), Header.class);
                    final int code = header.getCode();
                    String msg;

                    // Only code 0 is success; its message comes from a string template with one
                    // email inserted.
                    if (code == 0) {
                        msg = String.format(getString(R.string.label_email_verification), userEmail);
                    } else {
                        msg = header.getMessage();
                    }

                    new AlertDialog.Builder(ChangeEmailContent2.this)
                            .setTitle(getString(R.string.label_prompt))
                            .setMessage(msg)
                            .setPositiveButton(getString(android.R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // code is final so this listener can read it; only
                                            // success closes the screen when OK is pressed.
                                            if (code == 0)
                                                finish();
                                        }
                                    })
                            .show();

                } catch (Exception e) {
                    // Any parse failure, such as a missing header object, ends here without a
                    // dialog.
                    e.getStackTrace();
                }
            }
        }
    }
}
