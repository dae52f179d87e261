/*
 * Asks the server about a device id in the background and updates the shared email state and two
 * given views from the reply. The constructor builds the URL from the id and keeps the context and
 * views. onPostExecute parses the header: code 2 stores the returned email in EventShareUtils and
 * on the shared device, and shows the change-email icon and text. Any other code clears the stored
 * email and shows the plain verification icon and text.
 */
package tw.com.ralvavel.its.android.event.view.event;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Header;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;

public class VerificationAsynctask extends AsyncTask<String, Void, String> {

    String url;
    Context context;
    ImageView btn_email;
    TextView tv_email;

    public VerificationAsynctask(Context context, String id, ImageView btn_email, TextView tv_email) {

        // The URL is built here from the id, so doInBackground needs no execute arguments.
        url = HttpClient.getPATH_device(id);
        this.context = context;
        this.btn_email = btn_email;
        this.tv_email = tv_email;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {

        return HttpClient.doGet(url);
    }

    @Override
    protected void onPostExecute(String results) {

        if (!TextUtils.isEmpty(results)) {

            try {
                JSONObject jsonObject = new JSONObject(results);

                Gson gson = new Gson();
                Header header = gson.fromJson(jsonObject.getJSONObject("header").toString(), Header.class);
                int code = header.getCode();

                // If "email" is missing, getString throws before any assignment, so nothing in
                // this branch is changed.
                if(code == 2){
                    EventShareUtils.userEmail = jsonObject.getString("email");
                    EventShareUtils.device.setMember(jsonObject.getString("email"));
                    btn_email.setImageResource(R.drawable.btn_email_change);
                    tv_email.setText(R.string.label_verification_update);
                } else {
                    // Only userEmail is cleared here; any member already set on
                    // EventShareUtils.device is left as it was.
                    EventShareUtils.userEmail = "";
                    btn_email.setImageResource(R.drawable.btn_email);
                    tv_email.setText(R.string.label_verification);
                }
            } catch (Exception e) {
                // An empty response, bad JSON or a missing header leaves the shared email and both
                // views unchanged.
                e.getStackTrace();
            }
        }
    }
}
