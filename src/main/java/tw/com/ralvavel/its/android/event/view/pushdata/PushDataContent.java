/*
 * Shows the push messages stored for the signed-in user. On create it resets the launcher badge
 * count and the saved "badge" value, places the push-list layout into the shared content frame,
 * and starts a background GET on the push path for the user's email. When the reply arrives, its
 * "data" array is turned into PushData records with Gson and a new PushDataAdapter is set on the
 * list. Until then, and whenever the reply is empty or cannot be parsed, no adapter is set and the
 * list shows its empty-view text.
 */
package tw.com.ralvavel.its.android.event.view.pushdata;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leethink.badger.BadgeUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.PushData;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.SharedPreferencesUtils;

public class PushDataContent extends BaseActivity {

    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Replaced by the parsed result in onPostExecute, and the adapter built there holds that same
     * list.
     */
    private ArrayList<PushData> pushDatas = new ArrayList<PushData>();
    private String member = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_content);
        initToolbar(true);
        // Read before initView, because initView builds the request URL from member.
        member = EventShareUtils.userEmail;
        initView();
        BadgeUtil.resetBadgeCount(this);
        SharedPreferencesUtils.put("badge", "");
    }

    private void initView() {
        LinearLayout lay_pushdata = (LinearLayout) LinearLayout.inflate(PushDataContent.this, R.layout.v2_lay_content_pushdata, null);
        RelativeLayout lay_content = (RelativeLayout) findViewById(R.id.lay_content);
        lay_content.addView(lay_pushdata, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_empty.setTextColor(Color.WHITE);
        tv_empty.setText(getString(R.string.label_noData));

        listView = (ListView) findViewById(R.id.listView);
        // The list shows tv_empty whenever it has no adapter or an empty one, which covers both a
        // failed load and a reply with an empty array.
        listView.setEmptyView(tv_empty);
        listView.setDivider(new ColorDrawable(Color.WHITE));
        listView.setDividerHeight(1);

        CommentAsynctask mCommentAsynctask = new CommentAsynctask();
        mCommentAsynctask.execute(HttpClient.getPATH_push(member) + "/");
    }

    private class CommentAsynctask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... url) {
            String result = HttpClient.doGet(url[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // An empty or null reply skips parsing, so no adapter is set.
            if (!TextUtils.isEmpty(result)) {
                pushDatas = new ArrayList<PushData>();
                try {
                    JSONObject jobject = new JSONObject(result);
                    Gson gson = new Gson();
                    // The TypeToken subclass keeps the generic element type, so Gson builds
                    // PushData objects rather than maps.
                    Type listType = new TypeToken<ArrayList<PushData>>() {
                    }.getType();
                    // The reply must be a JSON object with a "data" array, which is turned back
                    // into text for Gson: {"data":[{…},{…}]} yields two rows. A missing key or bad
                    // JSON throws, and the catch leaves the list without an adapter.
                    pushDatas = gson.fromJson(jobject.getJSONArray("data").toString(), listType);
                    PushDataAdapter mPushDataAdapter = new PushDataAdapter(PushDataContent.this, pushDatas);
                    listView.setAdapter(mPushDataAdapter);
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        }
    }

}
