/*
 * Runs a live voting screen for one agenda session, fed over a WebSocket. onResume starts a
 * background task that opens the socket; when it opens, the task logs in with the session id and
 * user email and starts a ten-second heartbeat, while onPause closes the socket and stops the
 * heartbeat. Server messages are handled on the UI thread: they post a question with its options
 * and vote count, open or close answering, drive a countdown bar, echo the heartbeat, or clear the
 * screen. The user picks an option from nine round score buttons or from the option list, and
 * sendOption submits it while votes remain.
 */
package tw.com.ralvavel.its.android.event.view.vote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.AgendaDetail;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.Device;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;

public class VoteScoreActivity extends BaseActivity {
    /**
     * Replaced by each connect task, so it always refers to the most recently built socket.
     */
    private WebSocketClient mWebSocketClient;
    /**
     * Stays false until the first server message is parsed without error, and goes false again
     * when the heartbeat times out; while false, no ping is sent.
     */
    private boolean isCheckUpDate = false;
    private Context context;
    private AgendaDetail detail;
    private Device device;
    private LinearLayout lay_btns, lay_items, lay_vote_list;
    private ImageView btn_title_right;

    private TextView tv_select_option, tv_send_option, tv_votes, tv_title;
    /**
     * Holds at most nine buttons, so options beyond the ninth can only be chosen from the list.
     */
    private TextView[] scoreBtns = new TextView[9];
    private PaintDrawable paintDrawable_off, paintDrawable_on, paintDrawable_yellow, paintDrawable_orange, paintDrawable_offline;
    private StringBuffer strBuffer = new StringBuffer(), strSend = new StringBuffer();
    private String select_of_option, use_of_votes, send_of_option;
    private JSONArray arrayOptions = new JSONArray();
    /**
     * Zero means answering is closed, and sendOption refuses to send; any other value from the
     * server allows sending.
     */
    private int answerableStatus = 0;
    /**
     * Votes left for the current question: set by setQuestion and lowered by one on each send.
     */
    private int votes;
    /**
     * One-based number of the picked option; 0 means nothing picked yet, and -1 means the last
     * pick was just sent.
     */
    private int send_Option = 0;
    private ArrayList<RelativeLayout> item_options = new ArrayList<>();
    private ProgressBar progressBar_Time;
    /**
     * Epoch milliseconds: nowTime is the local clock at each heartbeat tick, and oldTime is the
     * last value echoed back in a VitalPing.
     */
    private long nowTime = 0, oldTime = 0;
    private Handler handler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen always builds a new socket.
        WebSocketClientConnectTask task = new WebSocketClientConnectTask();
        task.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Inside try because the socket may not exist yet if the connect task has not assigned
            // it.
            mWebSocketClient.close();
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Stops the heartbeat so it cannot ping or reconnect while the screen is paused.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_content);
        initToolbar(true);

        // The session's id is sent in the login and in every answer.
        detail = (AgendaDetail) getIntent().getSerializableExtra("detail");
        context = this;
        device = EventShareUtils.device;

        initView();
        setTitleRightBtn();

        select_of_option = getString(R.string.label_select_option);
        use_of_votes = getString(R.string.label_used_votes);
        send_of_option = getString(R.string.label_send_option);

    }

    /**
     * Reschedules itself every 10 s after each check; it is first posted from onOpen and removed
     * in onPause.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            check_onLine();
            handler.postDelayed(this, 10000);
        }
    };

    /**
     * One heartbeat tick: it sends the local time as a ping and reconnects when no echo has come
     * for over 20 s.
     */
    public void check_onLine() {
        nowTime = new Date().getTime();
        // On the first tick no echo has arrived yet, so the clock starts from now instead of from
        // zero, which would trigger a reconnect at once.
        if (oldTime == 0) {
            oldTime = nowTime;
        }
        //send 系統目前時間
        String strJSON_send = "{\"version\":\"1\",\"action\":\"VitalPing\",\"checksum\":1,\"data\":{\"value\":" + nowTime + "}}";
        if (isCheckUpDate) {
            mWebSocketClient.send(strJSON_send);
        }
        if (oldTime != 0 && nowTime != 0) {
            //20秒沒收到心跳認定為是server斷線
            if ((nowTime - oldTime) > 20000) {
                Log.e("系統斷線", "系統斷線");
                isCheckUpDate = false;
                // A reconnect is tried only when the device reports a network; otherwise the next
                // tick checks again.
                if (ShareUtils.isOnline(context)) {
                    mWebSocketClient.close();
                    WebSocketClientConnectTask task = new WebSocketClientConnectTask();
                    task.execute();
                }
            }
        }
    }

    private void setTitleRightBtn() {
        btn_title_right = (ImageView) findViewById(R.id.btn_title_right);
        btn_title_right.setImageResource(R.drawable.ic_action_th_list);
        // Switches between the score-button grid and the option list, showing the icon for the
        // view that is hidden.
        btn_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lay_btns.getVisibility() == View.VISIBLE) {
                    btn_title_right.setImageResource(R.drawable.ic_action_th);
                    lay_btns.setVisibility(View.GONE);
                    lay_vote_list.setVisibility(View.VISIBLE);
                } else {
                    btn_title_right.setImageResource(R.drawable.ic_action_th_list);
                    lay_btns.setVisibility(View.VISIBLE);
                    lay_vote_list.setVisibility(View.GONE);
                }

            }
        });
    }

    private void initView() {
        // The vote layout fills the activity's content area, and the option-list layout is then
        // nested inside it.
        LinearLayout primary = (LinearLayout) LinearLayout.inflate(this, R.layout.v2_lay_vote, null);
        RelativeLayout lay_vote = (RelativeLayout) findViewById(R.id.lay_content);
        lay_vote.addView(primary, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        progressBar_Time = (ProgressBar) findViewById(R.id.progressBar_Time);
        progressBar_Time.setVisibility(View.GONE);

        lay_vote_list = (LinearLayout) LinearLayout.inflate(this, R.layout.v2_lay_vote_list, null);
        RelativeLayout lay_vote_list_content = (RelativeLayout) findViewById(R.id.lay_vote_content);
        lay_vote_list_content.addView(lay_vote_list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lay_btns = (LinearLayout) findViewById(R.id.lay_btns);
        lay_items = (LinearLayout) findViewById(R.id.lay_items);
        // The screen starts on the option list, with the grid hidden.
        lay_btns.setVisibility(View.GONE);
        lay_vote_list.setVisibility(View.VISIBLE);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_select_option = (TextView) findViewById(R.id.tv_select_option);
        tv_votes = (TextView) findViewById(R.id.tv_votes);
        tv_send_option = (TextView) findViewById(R.id.tv_send_option);

        scoreBtns[0] = (TextView) findViewById(R.id.btn_score_01);
        scoreBtns[1] = (TextView) findViewById(R.id.btn_score_02);
        scoreBtns[2] = (TextView) findViewById(R.id.btn_score_03);
        scoreBtns[3] = (TextView) findViewById(R.id.btn_score_04);
        scoreBtns[4] = (TextView) findViewById(R.id.btn_score_05);
        scoreBtns[5] = (TextView) findViewById(R.id.btn_score_06);
        scoreBtns[6] = (TextView) findViewById(R.id.btn_score_07);
        scoreBtns[7] = (TextView) findViewById(R.id.btn_score_08);
        scoreBtns[8] = (TextView) findViewById(R.id.btn_score_09);

        paintDrawable_off = new PaintDrawable(getResources().getColor(R.color.color_white));
        paintDrawable_on = new PaintDrawable(getResources().getColor(R.color.color_kpmg_blue1));
        paintDrawable_yellow = new PaintDrawable(getResources().getColor(R.color.color_kpmg_yellow));
        paintDrawable_orange = new PaintDrawable(getResources().getColor(R.color.color_kpmg_orange));
        paintDrawable_offline = new PaintDrawable(getResources().getColor(R.color.color_kpmg_blue4));
        // A radius of 100 px makes each drawable a pill or circle on buttons of ordinary size.
        paintDrawable_off.setCornerRadius(100);
        paintDrawable_on.setCornerRadius(100);
        paintDrawable_yellow.setCornerRadius(100);
        paintDrawable_orange.setCornerRadius(100);
        paintDrawable_offline.setCornerRadius(100);
        setScoreBtns();

        TextView btn_send = (TextView) findViewById(R.id.btn_send);
        btn_send.setBackground(paintDrawable_yellow);
        // Both send buttons call the same method, so whichever view is showing, the checks and the
        // message are the same.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOption();
            }
        });
        TextView btn_send_item = (TextView) findViewById(R.id.btn_send_item);
        btn_send_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOption();
            }
        });
    }

    /**
     * Enables one score button per current option and greys out the rest; it runs again after each
     * question and each clear, so the button count follows arrayOptions.
     */
    private void setScoreBtns() {
        for (int i = 0; i < scoreBtns.length; i++) {
            final TextView oneBtn = scoreBtns[i];
            oneBtn.setTextColor(getResources().getColor(R.color.color_kpmg_blue3));
            if (i < arrayOptions.length()) {
                oneBtn.setBackground(paintDrawable_off);
                oneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view's tag is parsed as an integer and passed to setOptions, which
                        // reads it as a one-based option number.
                        setOptions(Integer.valueOf(String.valueOf(oneBtn.getTag())));
                    }
                });
            } else {
                oneBtn.setBackground(paintDrawable_offline);
                // The empty listener replaces any listener from an earlier question that had more
                // options, so a greyed button does nothing.
                oneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    /**
     * Wires each list row built by setQuestion; each row's tag is its one-based position.
     */
    private void setOptionsItemEvent() {
        for (int i = 0; i < item_options.size(); i++) {
            final RelativeLayout oneBtn = item_options.get(i);
            if (i < arrayOptions.length()) {
                oneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setOptions(Integer.valueOf(String.valueOf(oneBtn.getTag())));
                    }
                });
            }
        }
    }

    /**
     * Marks option tagNum as picked in both views after resetting every option to unpicked; -1
     * only resets. It needs item_options to hold at least as many rows as arrayOptions, which
     * setQuestion ensures.
     */
    private void setOptions(int tagNum) {
        Log.e("tag", "_" + tagNum);
        // Stored before the reset, so a call with -1 also forces the user to pick again before the
        // next send.
        send_Option = tagNum;
        for (int i = 0; i < arrayOptions.length(); i++) {
            if (i < 9) {
                scoreBtns[i].setTextColor(getResources().getColor(R.color.color_kpmg_blue3));
                scoreBtns[i].setBackground(paintDrawable_off);
            }
            item_options.get(i).setBackgroundResource(R.drawable.bg_corners_white);
            TextView tv_item = (TextView) item_options.get(i).findViewById(R.id.tv_text);
            tv_item.setTextColor(getResources().getColor(R.color.color_kpmg_blue3));
        }
        if (tagNum == -1) {
            return;
        }
        // Options 1 to 9 also have a score button. Example: tagNum 3 highlights scoreBtns[2] and
        // list row 2, and the label ends in 3.
        if (tagNum < 10) {
            scoreBtns[tagNum - 1].setTextColor(Color.WHITE);
            scoreBtns[tagNum - 1].setBackground(paintDrawable_on);
        }
        item_options.get(tagNum - 1).setBackgroundResource(R.drawable.bg_corners_blue1);
        TextView tv_item = (TextView) item_options.get(tagNum - 1).findViewById(R.id.tv_text);
        tv_item.setTextColor(Color.WHITE);

        tv_select_option.setText(select_of_option + tagNum);
    }

    /**
     * The checks run in order: answering open, option picked, network up, votes left. The first
     * one that fails shows its own prompt and nothing is sent.
     */
    private void sendOption() {
        if (answerableStatus == 0) {
            // With answering closed, an empty option list means no question has arrived yet;
            // otherwise the question is there but voting has not started.
            if (arrayOptions.length() == 0) {
                ShareUtils.addAlertDialog(context, getString(R.string.label_prompt), getString(R.string.label_wait_sending_problem), getString(android.R.string.ok));
            } else {
                ShareUtils.addAlertDialog(context, getString(R.string.label_prompt), getString(R.string.label_voting_not_started), getString(android.R.string.ok));
            }
            return;
        }
        if (send_Option <= 0) {
            ShareUtils.addAlertDialog(context, getString(R.string.label_prompt), getString(R.string.label_please_select_option), getString(android.R.string.ok));
            return;
        }
        if (!ShareUtils.isOnline(context)) {
            ShareUtils.addAlertDialog(context, getString(R.string.label_prompt), getString(R.string.label_check_online), getString(android.R.string.ok));
            return;
        }
        if (votes <= 0) {
            ShareUtils.addAlertDialog(context, getString(R.string.label_prompt), getString(R.string.label_votes_null), getString(android.R.string.ok));
            return;
        }
        try {
            // The server gets a zero-based value, so picking option 3 sends 2.
            String strJSON_send = "{\"version\":\"1\",\"action\":\"VitalSetAnswer\",\"checksum\":1,\"data\":{\"clientId\":1,\"value\":" + (send_Option - 1) + ",\"name\":\"" + EventShareUtils.userEmail + "\",\"sessionId\":" + detail.getIid() + ",\"mail\":\"" + EventShareUtils.userEmail + "\" ,\"uuid\":\"" + device.getUuid() + "\"}}";
            mWebSocketClient.send(strJSON_send);
            // The count drops only after send returns; if send throws, the vote is kept.
            votes--;
            tv_votes.setText(use_of_votes + votes);
            tv_send_option.setText(send_of_option + send_Option);
            ShareUtils.showMessage(this, getString(R.string.label_send_success));

            // Clears the highlight and sets send_Option to -1, so the same option is not sent
            // twice by accident.
            setOptions(-1);
        } catch (Exception e) {
            // the socket is not connected: nothing was sent
            ShareUtils.addAlertDialog(context, getString(R.string.label_prompt), getString(R.string.label_check_online), getString(android.R.string.ok));
        }
    }

    /**
     * Runs on ClearDisplay: it empties the options, resets the labels and greys out all nine
     * buttons, because setScoreBtns now sees zero options.
     */
    private void clearDisplay() {
        arrayOptions = new JSONArray();
        tv_title.setText(getString(R.string.label_wait_problems));
        tv_select_option.setText(select_of_option);
        tv_votes.setText(use_of_votes);
        tv_send_option.setText(send_of_option);
        lay_items.removeAllViews();
        setScoreBtns();
        send_Option = 0;
        // Closing answering here means a send is refused until the server sends a new
        // AnswerableStatus.
        answerableStatus = 0;
    }

    /**
     * Builds and connects a socket off the UI thread. Its callbacks report open and close through
     * publishProgress, so the login in onProgressUpdate runs on the UI thread.
     */
    private class WebSocketClientConnectTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            URI uri = null;
            try {
                // If the server address does not form a valid URI, no socket is built and
                // mWebSocketClient keeps its earlier value.
                uri = new URI("ws://" + HttpClient.IP_vote + ":1337");
            } catch (URISyntaxException e) {
                return null;
            }
            mWebSocketClient = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    // Progress 1 asks onProgressUpdate to send the login for this session.
                    publishProgress(1);
                    // A reconnect starts the heartbeat again instead of adding a second one
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1000);
                    Log.e("onOpen", "onOpen");
                }

                @Override
                public void onMessage(final String message) {
                    // Every message handler touches views, so all of them run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("我要看的", message);
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                String action = jsonObject.getString("action");
                                Log.e("action", "" + action);
                                if (action.equals("ClearDisplay")) {
                                    clearDisplay();
                                } else if (action.equals("AnswerableStatus")) {
                                    // A non-zero status enables sendOption; zero also hides the
                                    // countdown bar.
                                    answerableStatus = jsonObject.getInt("answerable_status");
                                    if (answerableStatus == 0) {
                                        progressBar_Time.setVisibility(View.GONE);
                                    }

                                } else if (action.equals("Countdown")) {
                                    progressBar_Time.setVisibility(View.VISIBLE);
                                    progressBar_Time.setMax(jsonObject.getInt("total"));
                                    // The bar shows elapsed time. Example: total 30 and value 10
                                    // gives progress 20 of 30.
                                    progressBar_Time.setProgress(jsonObject.getInt("total") - jsonObject.getInt("value"));
                                } else if (action.equals("VitalPing")) {
                                    JSONObject get_jsonObject = jsonObject.getJSONObject("data");
                                    // The server's echo of the time this client sent becomes the
                                    // new reference for the 20 s timeout.
                                    oldTime = get_jsonObject.getLong("value");
                                } else if (action.equals("setQuestion")) {
                                    // A new question clears any pick carried over from the
                                    // previous one.
                                    send_Option = 0;
                                    lay_items.removeAllViews();
                                    tv_title.setText(jsonObject.getString("title"));

                                    votes = jsonObject.getInt("votes");
                                    tv_votes.setText(use_of_votes + votes);

                                    // The targets field holds a JSON array encoded as a string, so
                                    // it is parsed a second time.
                                    arrayOptions = new JSONArray(jsonObject.getString("targets"));
                                    // order the options by their "no" field
                                    JSONArray sort = new JSONArray();
                                    // For each position i, this finds the first option whose no
                                    // equals i+1. Example: nos 2, 1, 2 give [no 1, the first no
                                    // 2], and a third slot with nothing. Options whose numbers
                                    // skip or repeat are dropped, so the sorted list can be
                                    // shorter than the original.
                                    for (int i = 0; i < arrayOptions.length(); i++) {
                                        for (int j = 0; j < arrayOptions.length(); j++) {
                                            JSONObject item = (JSONObject) arrayOptions.get(j);
                                            if (Integer.valueOf(item.get("no").toString()) == (i + 1)) {
                                                sort.put(item);
                                                break;
                                            }
                                        }
                                    }
                                    // The sorted array is used from here on, so button count, list
                                    // rows and sent values all follow the no order.
                                    arrayOptions = sort;

                                    item_options = new ArrayList<>();
                                    for (int i = 0; i < arrayOptions.length(); i++) {
                                        JSONObject item = (JSONObject) arrayOptions.get(i);
                                        RelativeLayout lay_item_vote = (RelativeLayout) RelativeLayout.inflate(context, R.layout.item_vote, null);
                                        lay_item_vote.setBackgroundResource(R.drawable.bg_corners_white);
                                        // The one-based tag is what setOptionsItemEvent reads back
                                        // when the row is tapped.
                                        lay_item_vote.setTag(i + 1);
                                        TextView tv_item = (TextView) lay_item_vote.findViewById(R.id.tv_text);
                                        tv_item.setText(item.getString("title"));
                                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                        param.setMargins(0, 10, 0, 10);
                                        lay_item_vote.setLayoutParams(param);
                                        lay_items.addView(lay_item_vote);
                                        item_options.add(lay_item_vote);
                                    }

                                    setScoreBtns();
                                    setOptionsItemEvent();

                                    // Each new question brings the view back to the option list.
                                    lay_btns.setVisibility(View.GONE);
                                    lay_vote_list.setVisibility(View.VISIBLE);
                                }

                                // Any message that parses sets this; a message that throws earlier
                                // leaves it unchanged.
                                isCheckUpDate = true;
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onClose(int i, String s, boolean b) {
                    // Progress 2 reports a close; onProgressUpdate sends nothing for it.
                    publishProgress(2);
                    Log.e("onClose", "onClose");
                }

                @Override
                public void onError(Exception e) {
                    Log.e("APP", "Error " + e.getMessage());
                }
            };
            // Starts connecting without waiting for it; the result arrives through onOpen, onClose
            // or onError.
            mWebSocketClient.connect();

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            try {
                // The login carries the session id, the client type and the user email.
                String strJSON_send = "{\"version\":\"1\",\"action\":\"VitalLogin\",\"checksum\":1,\"data\":{\"sessionId\":" + detail.getIid() + ",\"type\":\"app\",\"name\":\"" + EventShareUtils.userEmail + "\"}}";
                // 1 is an opened socket; a closed one (2) takes no login
                if (values[0] == 1)
                    mWebSocketClient.send(strJSON_send);
            } catch (Exception e) {

            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
