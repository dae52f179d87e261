/*
 * Shows a download screen that sends four background POST requests (agenda, attendees, documents,
 * info), all with the same JSON request body, and parses each reply into the shared lists on
 * EventShareUtils. It then fetches one image per attendee and per info item through Glide into the
 * static bitmap maps. Six flags record progress, and each completion callback calls initNext. Only
 * when all six are set does initNext open EventContent with the same event and finish this screen.
 * The back key and the back button both cancel the four tasks and close the screen.
 */
package tw.com.ralvavel.its.android.event.view.download_alldata;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.dao.AgendaData;
import tw.com.ralvavel.its.android.event.dao.AttendeeData;
import tw.com.ralvavel.its.android.event.dao.DocumentData;
import tw.com.ralvavel.its.android.event.dao.InfoData;
import tw.com.ralvavel.its.android.event.domain.Agenda;
import tw.com.ralvavel.its.android.event.domain.AgendaDetail;
import tw.com.ralvavel.its.android.event.domain.AgendaInfo;
import tw.com.ralvavel.its.android.event.domain.Attendee;
import tw.com.ralvavel.its.android.event.domain.Event;
import tw.com.ralvavel.its.android.event.domain.InfoDetail;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.InfoRequest;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;
import tw.com.ralvavel.its.android.event.view.event.EventContent;

/***
 * 下載全部資料並載入功能表
 *
 */
public class DownloadAllDataActivity extends BaseActivity {

    /**
     * Held for the post-execute callbacks, which build the data parsers and Glide requests against
     * this activity.
     */
    private Context context;
    /**
     * Event passed in under the "event" extra; its iid goes into the request and the same object
     * is forwarded to EventContent.
     */
    private Event event;

    /**
     * Each task flag is set as soon as that task's onPostExecute runs, even when the reply was
     * empty or failed to parse, so a failed request still lets the screen move on.
     */
    private boolean finish_Agenda = false;
    private boolean finish_Attendee = false;
    private boolean finish_Document = false;
    private boolean finish_Other = false;
    /**
     * The image flags are set either when the matching list is empty or when its bitmap map holds
     * one entry per list item.
     */
    private boolean finish_Attendee_img = false;
    private boolean finish_Other_img = false;

    /**
     * Static so the images outlive this activity; OtherFun reads otherBitmaps by info iid, and
     * attendee images are keyed by member number, suffixed when repeated.
     */
    public static HashMap<Integer, Bitmap> attendeeBitmaps = new HashMap<>();
    public static HashMap<Integer, Bitmap> otherBitmaps = new HashMap<>();

    /**
     * Fallback images stored when a Glide load fails, so every item still adds a map entry and the
     * counts in the setters can reach the list size.
     */
    private Bitmap bitmap_Default_kpmg;
    private Bitmap bitmap_Default_attendee;


    /**
     * Keys already used in attendeeBitmaps, kept as strings so setAttendeeBitmaps can detect
     * repeated member numbers.
     */
    ArrayList<String> memberList = new ArrayList<>();

    /**
     * Kept as fields so goBack can cancel them.
     */
    AgendaAsynctask agendaAsynctask;
    AttendeeAsynctask attendeeAsynctask;
    DocumentAsynctask documentAsynctask;
    OtherAsynctask otherAsynctask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_content);
        initToolbar(true);
        context = this;
        // The caller must supply this extra; initView reads its iid right away.
        event = (Event) getIntent().getSerializableExtra("event");
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack so the running tasks are cancelled before the screen
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 初始化整體View
    private void initView() {
        // The download layout fills the whole content area.
        RelativeLayout lay_download = (RelativeLayout) RelativeLayout.inflate(this, R.layout.lay_download, null);
        RelativeLayout lay_content = (RelativeLayout) findViewById(R.id.lay_content);
        lay_content.addView(lay_download, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Decoded before any task starts so the failure callbacks always have a fallback bitmap
        // ready.
        bitmap_Default_kpmg = ShareUtils.getBitmap(DownloadAllDataActivity.this, R.drawable.default_kpmg);
        bitmap_Default_attendee = ShareUtils.getBitmap(DownloadAllDataActivity.this, R.drawable.default_attendee);

        // 需要資料
        attendeeBitmaps = new HashMap<>();
        // Both static maps are replaced on each start so images left from an earlier event don't
        // count toward the new totals.
        otherBitmaps = new HashMap<>();

        // 抓取資料
        InfoRequest infoRequest = new InfoRequest();
        // One InfoRequest is serialised separately for each task; only the endpoint differs
        // between the four.
        infoRequest.setEvent(event.getIid());
        infoRequest.setDevice(EventShareUtils.device);
        infoRequest.setType(2L);

        agendaAsynctask = new AgendaAsynctask();
        // With execute, the four requests run one after another on AsyncTask's default serial
        // executor, while every onPostExecute arrives on the main thread, so the flags are only
        // touched from that thread.
        agendaAsynctask.execute(new Gson().toJson(infoRequest).toString());
        attendeeAsynctask = new AttendeeAsynctask();
        attendeeAsynctask.execute(new Gson().toJson(infoRequest).toString());
        documentAsynctask = new DocumentAsynctask();
        documentAsynctask.execute(new Gson().toJson(infoRequest).toString());
        otherAsynctask = new OtherAsynctask();
        otherAsynctask.execute(new Gson().toJson(infoRequest).toString());

        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * 抓取其他資料Asynctask
     */
    private class OtherAsynctask extends AsyncTask<String, Void, String> {

        String path = "/info/list";
        String[] imgUrls;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns the raw reply body, which onPostExecute parses.
            String result = HttpClient.doPost(HttpClient.getPATH_info(), params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String string) {
            // Marked done before parsing so any outcome counts as finished.
            finish_Other = true;
            InfoData otherData = new InfoData(context);

            if (!TextUtils.isEmpty(string)) {
                try {
                    EventShareUtils.infoDetails = new ArrayList<>();
                    JSONObject data = new JSONObject(string);
                    otherData.setInfoDetails(data.getJSONObject("infos"));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            // The list is taken from otherData whether or not parsing succeeded.
            EventShareUtils.infoDetails = otherData.getInfoDetails();

            imgUrls = new String[EventShareUtils.infoDetails.size()];


            // With no items no image callback would ever fire, so the image flag must be set here
            // or initNext could never proceed.
            if (EventShareUtils.infoDetails.size() == 0) {
                finish_Other_img = true;
            }


            for (int i = 0; i < EventShareUtils.infoDetails.size(); i++) {

                final InfoDetail infoDetail = EventShareUtils.infoDetails.get(i);
                // The "info" URL pattern gets the item iid filled in through String.format.
                imgUrls[i] = String.format(HttpClient.getEventImgUrl("info"), infoDetail.getIid());
                Glide.with(context)
                        .load(imgUrls[i])
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // Storing the default keeps the map count rising on failure too,
                                // so the total can still reach the list size.
                                setOtherBitmaps(infoDetail.getIid(), bitmap_Default_kpmg);
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                setOtherBitmaps(infoDetail.getIid(), resource);
                            }
                        });
            }


            // Usually runs while images are still loading; it only proceeds if every flag is
            // already set.
            initNext();
        }
    }


    /**
     * Runs on the main thread from Glide callbacks; completion is detected by count, once the map
     * holds as many entries as infoDetails.
     */
    private void setOtherBitmaps(int key, Bitmap value) {
        try {
            otherBitmaps.put(key, value);
            if (otherBitmaps.size() == EventShareUtils.infoDetails.size()) {
                finish_Other_img = true;
                initNext();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * 抓取文件資料Asynctask
     */
    private class DocumentAsynctask extends AsyncTask<String, Void, String> {

        String path = "/doc/list";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = HttpClient.doPost(HttpClient.getPATH_doc(), params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String string) {
            // Documents have no images, so this single flag covers the whole document branch.
            finish_Document = true;
            DocumentData documentData = new DocumentData(context);

            if (!TextUtils.isEmpty(string)) {
                try {
                    EventShareUtils.documents = new ArrayList<>();
                    JSONObject data = new JSONObject(string);
                    documentData.setHeader(data.getJSONObject("header"));
                    documentData.setDocuments(data.getJSONArray("docs"));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            // Taken from documentData whether or not parsing succeeded.
            EventShareUtils.documents = documentData.getDocuments();


            initNext();
        }
    }


    /**
     * 抓取Attendee資料Asynctask
     */
    private class AttendeeAsynctask extends AsyncTask<String, Void, String> {

        String[] imgUrls;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = HttpClient.doPost(HttpClient.getPATH_attendee(), params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String string) {
            finish_Attendee = true;
            AttendeeData attendeeData = new AttendeeData(context);

            if (!TextUtils.isEmpty(string)) {
                try {
                    EventShareUtils.attendees = new ArrayList<>();
                    JSONObject data = new JSONObject(string);
                    attendeeData.setHeader(data.getJSONObject("header"));
                    attendeeData.setAttendees(data.getJSONArray("attendees"));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            EventShareUtils.attendees = attendeeData.getAttendees();

            // One URL slot per attendee.
            imgUrls = new String[EventShareUtils.attendees.size()];

            // Same empty-list case as the info task: no image callback would fire, so the flag is
            // set here.
            if (EventShareUtils.attendees.size() == 0) {
                finish_Attendee_img = true;
            }

            for (int i = 0; i < EventShareUtils.attendees.size(); i++) {

                final Attendee attandee = EventShareUtils.attendees.get(i);
                // Attendee images are addressed by member number rather than iid.
                imgUrls[i] = String.format(HttpClient.getEventImgUrl("attendee"), attandee.getMember());
                Glide.with(context)
                        .load(imgUrls[i])
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // The fallback also goes through setAttendeeBitmaps so a failed
                                // load still counts toward the total.
                                setAttendeeBitmaps(attandee.getMember(), bitmap_Default_attendee);
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                setAttendeeBitmaps(attandee.getMember(), resource);
                            }
                        });
            }


            initNext();
        }
    }

    /**
     * Member ids must parse as integers. memberList records every key already used, and a used key
     * gets "2" appended until it is unused, so every attendee adds an entry. Example: three
     * attendees with member 105 are stored under 105, 1052 and 10522, giving size 3 for a list of 3.
     */
    private void setAttendeeBitmaps(String key, Bitmap value) {
        try {

            // 重複的會員編號加上後綴以免覆蓋，加後綴後再從頭比對
            for (int i = 0; i < memberList.size(); i++) {
                // Resetting i to -1 makes the loop restart at index 0 after the increment, so the
                // suffixed key is checked against every used key again.
                if (key.equals(memberList.get(i))) {
                    key = key + "2";
                    i = -1;
                }
            }
            memberList.add(key);

            attendeeBitmaps.put(Integer.valueOf(key), value);
            // The count reaches the list size only after the last callback, in whatever order the
            // loads finish.
            if (attendeeBitmaps.size() == EventShareUtils.attendees.size()) {
                finish_Attendee_img = true;
                initNext();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * 抓取Agenda資料Asynctask
     */
    private class AgendaAsynctask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = HttpClient.doPost(HttpClient.getPATH_agenda(), params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String string) {
            Log.e("agenda", "" + string);
            // Agenda images are not fetched, so this flag covers the whole agenda branch.
            finish_Agenda = true;
            AgendaData agendaData = new AgendaData(context);

            if (!TextUtils.isEmpty(string)) {
                try {
                    // The list is reset before parsing because entries are appended in the loop
                    // below.
                    EventShareUtils.agendaInfos = new ArrayList<>();
                    JSONObject data = new JSONObject(string);
                    agendaData.setHeader(data.getJSONObject("header"));
                    agendaData.setAgendas(data.getJSONArray("agendas"));
                    agendaData.setAgendaDetails(data.getJSONObject("details"));

                    ArrayList<Agenda> agenda = agendaData.getAgendas();
                    HashMap<Integer, ArrayList<AgendaDetail>> agendaDetail = agendaData.getAgendaDetails();
                    // Each agenda is joined with each detail stored under its iid in the details
                    // map, giving one AgendaInfo per pair; for example, agenda 7 with details d1
                    // and d2 yields two entries.
                    for (Agenda a : agenda) {
                        for (AgendaDetail d : agendaDetail.get(a.getIid())) {
                            AgendaInfo agendaInfo = new AgendaInfo();
                            agendaInfo.setAgenda(a);
                            agendaInfo.setAgendaDetail(d);
                            EventShareUtils.agendaInfos.add(agendaInfo);
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            initNext();
        }
    }

    /**
     * Main-thread gate called after each task and after the last image of each group; the call
     * that sees all six flags set opens EventContent and finishes this activity.
     */
    private void initNext() {
        if (finish_Agenda && finish_Attendee && finish_Document && finish_Other &&
                finish_Attendee_img && finish_Other_img) {
            // Only the event travels in the intent; the loaded data is reached through
            // EventShareUtils and the static bitmap maps.
            Intent intent = new Intent(this, EventContent.class);
            intent.putExtra("event", event);
            startActivity(intent);
            finish();
        }

    }

    /**
     * cancel(false) lets a running request finish but suppresses its onPostExecute, so no task
     * callback reaches initNext after the screen closes.
     */
    private void goBack() {
        agendaAsynctask.cancel(false);
        attendeeAsynctask.cancel(false);
        documentAsynctask.cancel(false);
        otherAsynctask.cancel(false);
        finish();
    }
}
