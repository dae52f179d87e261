/*
 * Lets a member type one question about the event opened in EventContent and post it to the
 * server. onCreate copies the current event and the shared user email from static fields, and
 * initView adds the form to the base layout and wires the send button. A click checks for text,
 * then setRequest packs the device, event id, question and email into an AskQuestions body, and
 * Gson turns it into JSON. JsonAsynctask posts that body off the main thread and shows the outcome
 * in a dialog, whose OK button closes the screen only on success.
 */
package tw.com.ralvavel.its.android.event.view.event;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Event;
import tw.com.ralvavel.its.android.event.domain.Header;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.AskQuestions;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;

public class QuestionContent extends BaseActivity {

    private Event event;

    private EditText et_question;
    private Button btn_send;
    private String userEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_content);
        initToolbar(true);
        // EventContent.event must already be set before this screen starts, because setRequest
        // reads its id. The email is read only once here, so a change made on another screen later
        // is not picked up.
        event = EventContent.event;
        userEmail = EventShareUtils.userEmail;
        initView();
    }

    private void initView() {

        // The layout is inflated with no parent and then added to fill lay_content; the
        // findViewById calls below can only find its views after this addView.
        LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(QuestionContent.this, R.layout.v2_lay_content_question, null);
        RelativeLayout lay_content = (RelativeLayout) findViewById(R.id.lay_content);
        lay_content.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        et_question = (EditText) findViewById(R.id.et_question);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a length of zero is rejected: text made only of spaces, such as "  ", has
                // length 2 and is sent as typed.
                if(et_question.getText().toString().length()==0){
                    ShareUtils.addAlertDialog(QuestionContent.this, getString(R.string.label_prompt), getString(R.string.label_inout_information), getString(android.R.string.ok));
                }else{
                    setRequest(HttpClient.getPATH_question_add(), et_question.getText().toString());
                }
            }
        });
    }

    private void setRequest(String url, String str) {

        AskQuestions request=new AskQuestions();
        request.setDevice(EventShareUtils.device);
        request.setEvent(event.getIid());
        request.setQuestion(str);
        request.setEmail(userEmail);

        // A new task is made on each click, since one AsyncTask instance can be executed only
        // once.
        JsonAsynctask jsonAsynctask = new JsonAsynctask(url);
        jsonAsynctask.execute(new Gson().toJson(request).toString());
    }

    private class JsonAsynctask extends AsyncTask<String, Void, String> {

        String url;
        /**
         * Stays -1 unless a server header is parsed; the dialog's OK handler reads it to decide
         * whether to close the screen.
         */
        int code = -1;
        ProgressDialog progressDialog;

        public JsonAsynctask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            // The dialog can be cancelled with back; the request keeps running, and its result is
            // shown only if the screen is still open.
            progressDialog = ProgressDialog.show(QuestionContent.this, "", QuestionContent.this.getString(R.string.label_wait), false, true);
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs on a worker thread; a null or empty result is handled as a failure in
            // onPostExecute.
            return HttpClient.doPost(url, params[0]);
        }

        @Override
        protected void onPostExecute(String results) {

            progressDialog.dismiss();
            // The member left while waiting: a closed screen shows no dialog.
            if (isFinishing())
                return;

            String str = "";
            if (!TextUtils.isEmpty(results)) {
                Log.e("TAG", "" + results);

                try {
                    JSONObject jsonObject = new JSONObject(results);
                    Gson gson = new Gson();
                    Header header = gson.fromJson(jsonObject.getJSONObject("header").toString(), Header.class);
                    // Code 0 is success and shows the local success text; any other code shows the
                    // server's own message instead.
                    code = header.getCode();

                    if (code == 0) {
                        str = QuestionContent.this.getString(R.string.label_question_success);
                    } else {
                        str = header.getMessage();
                    }
                } catch (Exception e) {
                    // Unparsable JSON or a missing header object ends here with code still -1, so
                    // OK will not close the screen.
                    str = QuestionContent.this.getString(R.string.label_question_fail);
                }
            } else {
                str = QuestionContent.this.getString(R.string.label_question_fail);
            }
            new AlertDialog.Builder(QuestionContent.this)
                    .setTitle(QuestionContent.this.getString(R.string.label_prompt))
                    .setMessage(str)
                    .setPositiveButton(QuestionContent.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only a result with code 0 closes the screen. After -1 or any
                            // non-zero server code the typed question stays in place, so it can be
                            // sent again.
                            if(code == 0) {
                                finish();
                            }
                        }
                    })
                    .show();
        }
    }
}
