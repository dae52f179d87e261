/*
 * Sends a typed email for verification. The send button checks the format, puts the address on the
 * shared device as member and posts the serialized InfoRequest to the device-register path through
 * VerificationAsynctask. When the response header code is 1, the shared verified flag is set and
 * OK on the result dialog closes the screen; any other code shows the server's message and leaves
 * the form open.
 */
package tw.com.ralvavel.its.android.event.view.email;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Header;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.InfoRequest;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;

public class VerificationEmailContent2 extends BaseActivity {
    private EditText et_email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_content);
        initToolbar(true);
        initView();
    }

    private void initView() {
        // The form is added to the lay_content container before the field and button are looked
        // up, since both live inside it.
        RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.lay_email_verification, null);
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.lay_content);
        parent.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        et_email = (EditText) findViewById(R.id.et_email);
        et_email.setBackgroundResource(R.drawable.bg_corners_white);

        Button btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid format only shows an alert; no request is sent.
                if (!ShareUtils.isEmail(et_email.getText().toString())) {
                    ShareUtils.addAlertDialog(VerificationEmailContent2.this,
                            getString(R.string.label_prompt),
                            getString(R.string.label_email_error_format),
                            getString(android.R.string.ok));
                } else {
                    // The shared device keeps the typed address afterwards, so later code reading
                    // EventShareUtils.device sees it as member.
                    EventShareUtils.device.setMember(et_email.getText().toString());

                    InfoRequest request = new InfoRequest();
                    request.setDevice(EventShareUtils.device);

                    new VerificationAsynctask().execute(new Gson().toJson(request).toString());
                }
            }
        });
    }

    private class VerificationAsynctask extends AsyncTask<String, Void, String> {
        String url = "";
        /**
         * Cancelable: back hides the dialog, but the POST still completes and onPostExecute runs.
         */
        ProgressDialog progressDialog;

        public VerificationAsynctask() {
            url = HttpClient.getPATH_device_register();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(VerificationEmailContent2.this, "", getString(R.string.label_wait), false, true);
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpClient.doPost(url, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // A null or empty response leaves the screen without any feedback.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Header header = new Gson().fromJson(jsonObject.getJSONObject("header").toString(), Header.class);
                    final int code = header.getCode();
                    String msg;

                    // Success here is code 1; the confirmation message is formatted with the typed
                    // address.
                    if (code == 1) {
                        EventShareUtils.isVerificationEmail = true;
                        msg = String.format(getString(R.string.label_email_verification), et_email.getText().toString());
                    } else {
                        msg = header.getMessage();
                    }

                    new AlertDialog.Builder(VerificationEmailContent2.this)
                            .setTitle(getString(R.string.label_prompt))
                            .setMessage(msg)
                            .setPositiveButton(getString(android.R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only success closes the activity after OK.
                                            if (code == 1)
                                                finish();
                                        }
                                    })
                            .show();

                } catch (Exception e) {
                    // JSON or header parse errors end here, so no dialog appears.
                    e.getStackTrace();
                }
            }
        }
    }
}
