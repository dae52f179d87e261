/*
 * Lets the signed-in user review and edit the profile answers held by the member service. On
 * create it builds the layout, links the privacy statement to a PDF download, and posts the device
 * uuid and user email to the member-search path. Each question in the reply becomes a row with an
 * EditText recorded in mInformations, and only then does the send button get its handler. Sending
 * requires the consent box, posts one field/value pair per row to the member-update path, and on a
 * header code of 0 passes the edited name to EventShareUtils.
 */
package tw.com.ralvavel.its.android.event.view.userdata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.dao.MemberData;
import tw.com.ralvavel.its.android.event.domain.Header;
import tw.com.ralvavel.its.android.event.domain.Member;
import tw.com.ralvavel.its.android.event.domain.UserMember;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.MemberRequest;
import tw.com.ralvavel.its.android.event.http.request.MemberUpdateRequest;
import tw.com.ralvavel.its.android.event.myself.DownloadAsynctask.DownloadAsynctask_File;
import tw.com.ralvavel.its.android.event.myself.DownloadAsynctask.HttpDownloadSdCard;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;

public class UserDataActivity extends BaseActivity {

    /**
     * Set to the activity in onCreate before initView, since the listeners and background tasks
     * below build views and dialogs from it.
     */
    private Context context;

    private LinearLayout lay_item;
    private Button btn_send;
    private ProgressBar progressBar;
    private CheckBox checkBox;
    /**
     * Holds one entry per question row, in display order, and send reads its values from here. In
     * this class it is only ever appended to.
     */
    private ArrayList<Information> mInformations = new ArrayList<Information>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_content);
        initToolbar(true);
        context = this;
        initView();
    }

    private void initView() {
        RelativeLayout lay_userdata = (RelativeLayout) RelativeLayout.inflate(this, R.layout.lay_userdata, null);
        RelativeLayout lay_content = (RelativeLayout) findViewById(R.id.lay_content);
        lay_content.addView(lay_userdata, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        lay_item = (LinearLayout) findViewById(R.id.lay_item);
        btn_send = (Button) findViewById(R.id.btn_send);
        checkBox = (CheckBox) findViewById(R.id.checkBox);

        TextView tv_policy = (TextView) findViewById(R.id.tv_policy);
        String text = "<u>" + getString(R.string.label_privacy_statement) + "</u>";
        tv_policy.setText(Html.fromHtml(text));
        tv_policy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String url = HttpClient.getPolicyUrl();
                // The download helper is built with the context and its storage path is checked
                // before ALBUM_PATH is read to form the target file path.
                new HttpDownloadSdCard(context);
                HttpDownloadSdCard.checkSDPath();
                String fileName = getString(R.string.label_consent);
                String path = HttpDownloadSdCard.ALBUM_PATH + "/" + fileName;
                File desFile = new File(path);
                // An earlier copy of the consent PDF is deleted so the download writes a fresh
                // file under the same name.
                if (desFile.exists()) {
                    desFile.delete();
                }
                DownloadAsynctask_File mDownloadAsynctask_File = new DownloadAsynctask_File(context, url, path,
                        fileName, "pdf");
                mDownloadAsynctask_File.execute();
            }
        });

        UserMember mUserMember = new UserMember();
        mUserMember.setUuid(EventShareUtils.device.getUuid());
        mUserMember.setMember(EventShareUtils.userEmail);
        SearchMemberAsynctask mSearchMemberAsynctask = new SearchMemberAsynctask();
        // The request body is the Gson JSON of a UserMember holding the device uuid and the user's
        // email.
        mSearchMemberAsynctask.execute(new Gson().toJson(mUserMember).toString());

    }

    /**
     * Called only after a successful search reply, so until then this class sets no handler on the
     * send button.
     */
    private void setSendBtnEvent() {
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without the consent box ticked, only a prompt is shown and no request is sent.
                if (!checkBox.isChecked()) {
                    ShareUtils.addAlertDialog(context, getString(R.string.label_prompt), getString(R.string.label_must_agree_personal), getString(android.R.string.ok));
                } else {
                    // Values are read from the EditTexts at tap time, so edits made after loading
                    // are sent. Index i in the array matches row i, so three rows give three
                    // requests.
                    MemberRequest[] mMemberRequests = new MemberRequest[mInformations.size()];
                    for (int i = 0; i < mInformations.size(); i++) {
                        Information mInformation = mInformations.get(i);

                        MemberRequest mMemberRequest = new MemberRequest();
                        mMemberRequest.setField(mInformation.field);
                        mMemberRequest.setNewValue(mInformation.editText.getText().toString());

                        mMemberRequests[i] = mMemberRequest;
                    }


                    MemberUpdateRequest mMemberUpdateRequest = new MemberUpdateRequest();
                    mMemberUpdateRequest.setMember(EventShareUtils.userEmail);
                    mMemberUpdateRequest.setInfomation(mMemberRequests);

                    UpdateMemberAsynctask mUpdateMemberAsynctask = new UpdateMemberAsynctask();
                    mUpdateMemberAsynctask.execute(new Gson().toJson(mMemberUpdateRequest));
                }
            }
        });
    }

    private class SearchMemberAsynctask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... url) {
            // url[0] carries the JSON body, not a URL, and is posted to the member-search path.
            String result = HttpClient.doPost(HttpClient.getPATH_member_search(), url[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(result)) {
                try {
                    // The whole reply is parsed as MemberData, whose info array gives one
                    // question, field key and current answer per entry.
                    MemberData mMemberData = new Gson().fromJson(result, MemberData.class);
                    Member[] members = mMemberData.getInfo();
                    for (int i = 0; i < members.length; i++) {
                        Member mMember = members[i];
                        // Rows are inflated into lay_item in reply order, the same order in which
                        // they are added to mInformations.
                        LinearLayout lay_question = (LinearLayout) LinearLayout.inflate(context, R.layout.item_question, null);
                        lay_item.addView(lay_question);

                        TextView tv_question = (TextView) lay_question.findViewById(R.id.tv_question);
                        tv_question.setText(mMember.getQuestion());

                        EditText editText = (EditText) lay_question.findViewById(R.id.editText);
                        editText.setBackgroundResource(R.drawable.bg_corners_white);

                        // Prefill an empty name answer with the signed-in user's name
                        if (mMember.getField().equals("name") && mMember.getAns().equals("")) {
                            editText.setText(EventShareUtils.userName);
                        } else {
                            editText.setText(mMember.getAns());
                        }
                        // Keeping the field key with its EditText lets send pair each typed value
                        // with the field it updates.
                        Information mInformation = new Information(mMember.getQuestion(), mMember.getField(), editText);
                        mInformations.add(mInformation);
                    }

                    // Reached only when every row was built. If parsing or a row throws, the rows
                    // added so far stay on screen but the send button is not wired.
                    setSendBtnEvent();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * Links a question's title and field key to the EditText holding the user's answer.
     */
    public class Information {
        String title;
        String field;
        EditText editText;

        public Information(String title, String field, EditText editText) {
            this.title = title;
            this.field = field;
            this.editText = editText;
        }
    }

    private class UpdateMemberAsynctask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... url) {
            // As in the search task, url[0] is the JSON body, here posted to the member-update
            // path.
            String result = HttpClient.doPost(HttpClient.getPATH_member_update(), url[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("result", "" + result);
            progressBar.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(result)) {
                try {
                    String msg = "";
                    JSONObject object = new JSONObject(result);
                    Gson gson = new Gson();
                    // Success is judged only by the code in the reply's "header" object: 0 means
                    // success and any other value means failure.
                    Header mHeader = gson.fromJson(object.getJSONObject("header").toString(), Header.class);
                    if (mHeader.getCode() == 0) {
                        msg = getString(R.string.label_success);
                        for (int i = 0; i < mInformations.size(); i++) {
                            Information mInformation = mInformations.get(i);
                            Log.e("fieldfield", "" + mInformation.field);
                            // Each row whose field key is "name" has its current text passed to
                            // EventShareUtils.updateName.
                            if (mInformation.field.equals("name")) {
                                EventShareUtils.updateName(mInformation.editText.getText().toString());
                            }

                        }
                    } else {
                        msg = getString(R.string.label_send_fail);
                    }

                    // The dialog is shown for both outcomes and its OK button only closes it. An
                    // empty reply or a parse error shows no dialog.
                    new AlertDialog.Builder(context)
                            .setTitle(getString(R.string.label_prompt))
                            .setMessage(msg)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }
}
