/*
 * Shows the list of events loaded from a server, with a text filter, a switch between all events
 * and joined events, a password unlock dialog and a badge for pushed messages. onCreate restores
 * or creates a persisted uuid, copies the stored user name and email into the shared
 * EventShareUtils state, builds the views and registers a receiver that refreshes the badge.
 * onStart reloads the list when another screen has raised a one-shot flag, checks the device's
 * email status when no email is known, and fetches push server settings the first time it runs.
 * Every load goes through EventAsynctask, which replaces allEvents and joinEvents, marks new
 * events and passes showEvents to the adapter through setEventList. showEvents, isJoin and the two
 * lists are shared by the loader, the filter and the menu switch, so each of them reassigns
 * showEvents to stay in step.
 */
package tw.com.ralvavel.its.android.event.view.event;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.dao.EventData;
import tw.com.ralvavel.its.android.event.domain.Event;
import tw.com.ralvavel.its.android.event.domain.Header;
import tw.com.ralvavel.its.android.event.domain.ResponseData;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.InfoRequest;
import tw.com.ralvavel.its.android.event.http.request.UnlockRequest;
import tw.com.ralvavel.its.android.event.myself.ClearableEditText;
import tw.com.ralvavel.its.android.event.util.DrawableUtils;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.ShareFunctionUtil;
import tw.com.ralvavel.its.android.event.util.ShareUtils;
import tw.com.ralvavel.its.android.event.util.SharedPreferencesUtils;
import tw.com.ralvavel.its.android.event.view.download_alldata.DownloadAllDataActivity;
import tw.com.ralvavel.its.android.event.view.email.VerificationEmailContent;
import tw.com.ralvavel.its.android.event.view.pushdata.PushDataContent;
import tw.com.ralvavel.its.android.event.view.qrcode.QRcodeContent;
import tw.com.ralvavel.its.android.event.view.userdata.UserDataActivity;

/**
 * Lifecycle callbacks, menu click handlers and four AsyncTasks all run on the main thread except
 * the doInBackground bodies, so the fields below are read and written from the UI thread only.
 */
public class EventListActivity extends BaseActivity{

    private Context context;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout laySwipe;
    private ProgressBar progressBar;
    private ImageView img_empty;
    private EventRecyclerAdapter eventRecyclerAdapter;

    private ImageView btn_push;
    private TextView tv_pushNumber;
    private TextView tv_pushNumber_side;

    private LinearLayout lay_tabs, lay_search;
    private ClearableEditText event_editText;

    private BroadcastReceiver mBroadcastReceiver;

    private boolean cancelSignup = false;// 是否顯示取消報名按鈕
    /**
     * Set by the swipe gesture so that EventAsynctask leaves the central progress bar hidden while
     * the swipe spinner is shown; the loader clears it when it finishes.
     */
    private boolean isSwipeUpdate = false;
    /**
     * Makes the push server lookup run only in the first onStart of this activity instance, not on
     * every return to the screen.
     */
    private boolean isCallPush = false;
    private boolean isCheckInstalled = false;
    /**
     * Persisted device id, read from SharedPreferences in onCreate after one has been generated if
     * none was stored.
     */
    private String uuid = "";

    private TextView tv_userName, tv_userEmail;
    private LinearLayout lay_menu_email;
    private TextView tv_menu_email, tv_menu_signup;

    /**
     * Holds the password dialog so that EventAsynctask can dismiss it after any load, whether or
     * not it was an unlock request.
     */
    private AlertDialog dialogAction;

    /**
     * Replaced with new lists on each successful load, so code that still holds the old list no
     * longer sees later data.
     */
    private ArrayList<Event> allEvents = new ArrayList<>();
    private ArrayList<Event> joinEvents = new ArrayList<>();
    /**
     * Starts as the list handed to the adapter in initView; after the first toggle or load it
     * refers to allEvents or joinEvents and is the source that searchEvent filters.
     */
    private ArrayList<Event> showEvents = new ArrayList<>();
    /**
     * True while the joined-events view is active; decides which list a load or an empty search
     * shows.
     */
    private boolean isJoin = false;
    /**
     * Taken from the first successful load only and kept afterwards, so later loads judge new
     * events against the same id.
     */
    int firstEventId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_content_main);

        initToolbar_Drawer();
        context = this;
        ShareUtils.getProportion(this);
        PackageManager pkManager = getPackageManager();

        // ShareUtils.getUUID is called only when phone state may be read.
        if (pkManager.checkPermission(
                Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            ShareUtils.getUUID(this);
        }
        Log.e("uuid", "" + SharedPreferencesUtils.get("uuid"));

        Log.e("uuid", "" + SharedPreferencesUtils.get("uuid"));
        // Fills the uuid only if the previous steps left it empty, so a random id is made once and
        // reused on later launches.
        if (SharedPreferencesUtils.get("uuid").equals("")) {
            SharedPreferencesUtils.put("uuid", UUID.randomUUID().toString());
        }
        // Stored name and email are copied only when present, otherwise the shared defaults stay
        // in place.
        if (SharedPreferencesUtils.get(SharedPreferencesUtils.USER_NAME) != null)
            EventShareUtils.userName = SharedPreferencesUtils.get(SharedPreferencesUtils.USER_NAME);
        if (SharedPreferencesUtils.get(SharedPreferencesUtils.USER_EMAIL) != null)
            EventShareUtils.userEmail = SharedPreferencesUtils.get(SharedPreferencesUtils.USER_EMAIL);

        // Read after the possible write above, so uuid is never the empty value here.
        uuid = SharedPreferencesUtils.get("uuid");

        // The device object is sent with every list request, so uuid and member email must be set
        // before any load starts.
        EventShareUtils.device.setUuid(uuid);
        EventShareUtils.device.setMember(EventShareUtils.userEmail);

        // Only the language code is checked: "zh" maps to "tw" and any other language, such as
        // "fr", maps to "en".
        EventShareUtils.locale = getResources().getConfiguration().locale.getLanguage().equals("zh") ? "tw" : "en";

        initView();

        new SearchParmAsynctask(this).execute();

        // The badge text is re-read one second after each broadcast instead of immediately.
        mBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setPushNumber();
                    }
                }, 1000);

            }
        };
        // Refresh the badge when the message center pushes a message
        registerReceiver(mBroadcastReceiver,
                new IntentFilter("tw.com.cloudoffice.PushFromMessageCenter"));

        Log.e("token", "_" + FirebaseInstanceId.getInstance().getToken());
        // Runs once per creation, after the views exist, since the dialog needs a live window.
        checkMessageCenterAvilible();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ShareUtils.isOnline(this);

        // Each flag is one-shot: it is cleared before the reload so one return from another screen
        // triggers one request per raised flag.
        if (EventShareUtils.isParticipate) {
            EventShareUtils.isParticipate = false;
            getEventList();
        }
        if (EventShareUtils.isVerificationEmail) {
            EventShareUtils.isVerificationEmail = false;
            getEventList();
        }
        if (EventShareUtils.isCancelSignup_UpdateView) {
            EventShareUtils.isCancelSignup_UpdateView = false;
            getEventList();
        }

        // When no email is known, or the shared getUserEmail flag asks for it, the server is asked
        // for the device's email state; that task then loads the list whatever the answer.
        // Otherwise the stored name and email are shown and the email menu entry is hidden.
        if (EventShareUtils.userEmail.equals("") || EventShareUtils.getUserEmail) {
            new CheckDeviceAsynctask(this, uuid).execute();
        }else {
            tv_userName.setText(EventShareUtils.userName);
            tv_userEmail.setText(EventShareUtils.userEmail);
            lay_menu_email.setVisibility(View.GONE);
        }

        if (!isCallPush) {
            new GetPushServerAsynctask().execute();
            isCallPush = true;
        }
        // Called on every start so that a badge count changed on another screen is shown on
        // return.
        setPushNumber();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 21 and above this asks for permissions on each resume until hasWritePermissions
        // reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !hasWritePermissions()) {
            requestAppPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the receiver lives exactly as long as
        // the activity.
        unregisterReceiver(mBroadcastReceiver);
    }

    private void checkMessageCenterAvilible() {
        // The dialog appears only when ShareFunctionUtil.isApplicationAvilible returns true; its
        // button opens the system application settings screen in a new task and the dialog has no
        // cancel button.
        if (ShareFunctionUtil.isApplicationAvilible(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.label_prompt))
                    .setMessage(getString(R.string.label_messageCenter_delete))
                    .setPositiveButton(getString(R.string.label_messageCenter_next),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(
                                            "android.settings.APPLICATION_SETTINGS");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        /****************鍵盤返回鍵盤******************/
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.label_prompt))
                    .setMessage(getString(R.string.label_finish))
                    .setNeutralButton(android.R.string.cancel, null)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventListActivity.this.finish();
                        }
                    })
                    .show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        laySwipe = (SwipeRefreshLayout) findViewById(R.id.laySwipe);
        // Swipe refresh is enabled or disabled by the scroll listener below depending on whether
        // the list is at its top.
        laySwipe.setOnRefreshListener(onSwipeToRefresh);//下拉更新
        laySwipe.setColorSchemeResources(DrawableUtils.color_PullDownRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(onListScroll);
        img_empty = (ImageView) findViewById(R.id.img_empty);
        img_empty.setImageResource(R.drawable.img_no_event);
        // The adapter is given showEvents and the empty placeholder view; later lists reach it
        // through updateEventData in setEventList.
        eventRecyclerAdapter = new EventRecyclerAdapter(context, showEvents, img_empty);
        recyclerView.setAdapter(eventRecyclerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_userEmail = (TextView) findViewById(R.id.tv_userEmail);
        tv_menu_email = (TextView) findViewById(R.id.tv_menu_email);
        tv_menu_signup = (TextView) findViewById(R.id.tv_menu_signup);

        lay_tabs = (LinearLayout) findViewById(R.id.lay_tabs);
        lay_search = (LinearLayout) findViewById(R.id.lay_search);
        lay_menu_email = (LinearLayout) findViewById(R.id.lay_menu_email);
        event_editText = (ClearableEditText) findViewById(R.id.event_editText);
        event_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchEvent();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        event_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard and consumes the action; the filter has
                // already run from the text watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager.isActive()) {
                        inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLaySearch();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayTabs();
            }
        });

        btn_push = (ImageView) findViewById(R.id.btn_push);
        btn_push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PushDataContent.class);
                startActivity(intent);
            }
        });
        tv_pushNumber = (TextView) findViewById(R.id.tv_pushNumber);
        tv_pushNumber_side = (TextView) findViewById(R.id.tv_pushNumber_side);

    }

    private void setPushNumber() {
        // The badge count is a string in SharedPreferences; an empty or "0" value hides both
        // counters and the push button.
        tv_pushNumber.setText(SharedPreferencesUtils.get("badge"));
        tv_pushNumber_side.setText(SharedPreferencesUtils.get("badge"));
        if (SharedPreferencesUtils.get("badge").equals("") || SharedPreferencesUtils.get("badge") == null || SharedPreferencesUtils.get("badge").equals("0")) {
            tv_pushNumber_side.setVisibility(View.GONE);
            tv_pushNumber.setVisibility(View.GONE);
            btn_push.setVisibility(View.GONE);
        } else {
            tv_pushNumber_side.setVisibility(View.VISIBLE);
            tv_pushNumber.setVisibility(View.VISIBLE);
            btn_push.setVisibility(View.VISIBLE);
            // Horizontal padding is 2 dp for counts of two or more characters and 5 dp for one;
            // for "12" at density 3.0 that gives 6 px, for "7" 15 px.
            int w = tv_pushNumber.getText().length() > 1 ? 2 : 5;
            int padding = (int) (w * getResources().getDisplayMetrics().density);
            tv_pushNumber.setPadding(padding, 0, padding, 0);
            tv_pushNumber_side.setPadding(padding, 0, padding, 0);
        }

    }

    /*********開啟tab*********/
    private void showLayTabs() {
        // Acts only when the tabs are hidden, so the frequent calls from the scroll listener do
        // nothing while the tabs already show.
        if (lay_tabs.getVisibility() == View.GONE) {
            lay_search.setVisibility(View.GONE);
            lay_tabs.setVisibility(View.VISIBLE);
            // Turning off touch focus keeps the hidden search box from taking focus and reopening
            // the keyboard.
            event_editText.setFocusableInTouchMode(false);
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(event_editText.getWindowToken(), 0);
        }
    }

    /*********開啟搜尋*********/
    private void showLaySearch() {
        lay_search.setVisibility(View.VISIBLE);
        lay_tabs.setVisibility(View.GONE);
        // Focus must be enabled and requested before showSoftInput, which needs a focused view to
        // attach the keyboard to.
        event_editText.setFocusableInTouchMode(true);
        event_editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) event_editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(event_editText, 0);
    }

    private RecyclerView.OnScrollListener onListScroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only vertical movement above 4 px in one callback counts: dy of 5 closes the search
            // bar, dy of 3 does not.
            boolean isSignificantDelta = Math.abs(dy) > 4;

            // getChildAt(0) is the first visible row; refresh is allowed only when its top edge
            // sits at 0, i.e. the list is scrolled to its start. With no rows the enabled state is
            // left as it was.
            if (recyclerView.getChildAt(0) != null) {
                if (recyclerView.getChildAt(0).getTop() == 0) { // 當第一個元素的座標與旗標一致時
                    laySwipe.setEnabled(true);
                } else {
                    laySwipe.setEnabled(false);
                }
            }

            if (isSignificantDelta) {
                showLayTabs();
            }
        }
    };

    /**
     * Runs on every text change. It does a case-insensitive substring match on category or name
     * over showEvents, the joined or full list last shown. Empty text restores the joined or full
     * list, depending on isJoin.
     */
    private void searchEvent() {
        if (!event_editText.getText().toString().equals("") && event_editText.getText().toString() != null) {
            // Results go to a new list and showEvents is left untouched, so each keystroke filters
            // the full source list and not the previous result.
            ArrayList<Event> searchEvents = new ArrayList<>();
            for (Event event : showEvents) {
                if (event_editText.getText().toString() != null && (event.getCategory().toLowerCase()
                        .contains(event_editText.getText().toString().toLowerCase()) || event.getName()
                        .toLowerCase().contains(event_editText.getText().toString().toLowerCase()))) {
                    searchEvents.add(event);
                }
            }
            setEventList(searchEvents);
        } else {
            if (eventRecyclerAdapter == null) {
                return;
            } else {
                if (isJoin) setEventList(joinEvents);
                else setEventList(allEvents);
            }
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onSwipeToRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The flag must be set before getEventList, because EventAsynctask's constructor reads
            // it to decide whether to show the progress bar.
            isSwipeUpdate = true;
            laySwipe.setRefreshing(true);
            getEventList();
        }
    };

    private void getEventList() {
        // A plain load sends the device and locale as JSON and runs without the blocking dialog.
        InfoRequest infoRequest = new InfoRequest();
        infoRequest.setDevice(EventShareUtils.device);
        infoRequest.setLocale(EventShareUtils.locale);
        new EventAsynctask(HttpClient.getPATH_event(), false).execute(new Gson().toJson(infoRequest).toString());
    }

    private void getEventList_Unlock(String password) {
        // An unlock load sends the device and password without a locale and shows a blocking
        // dialog; an empty response reports an unlock failure.
        UnlockRequest unlockRequest = new UnlockRequest();

        unlockRequest.setDevice(EventShareUtils.device);
        unlockRequest.setPassword(password);

        new EventAsynctask(HttpClient.getPATH_eventUnlock(), true).execute(new Gson().toJson(unlockRequest).toString());
    }

    private void showActionView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = (LinearLayout) LinearLayout.inflate(this, R.layout.alertdialog_attest, null);
        builder.setView(layout);
        // builder.show() returns the dialog, kept in dialogAction so both the close button and the
        // loader can dismiss it.
        dialogAction = builder.show();

        final EditText passwordET = (EditText) layout.findViewById(R.id.passwordET);

        Button sendBtn = (Button) layout.findViewById(R.id.SendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password shows a prompt and sends no request.
                if (passwordET.getText().length() != 0) {
                    getEventList_Unlock(passwordET.getText().toString());
                } else {
                    ShareUtils.addAlertDialog(context,
                            getString(R.string.label_prompt),
                            getString(R.string.label_inout_information),
                            getString(android.R.string.ok));
                }
            }
        });
        Button CloseBtn = (Button) layout.findViewById(R.id.CloseBtn);
        CloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAction.dismiss();
            }
        });
    }

    /*******SidKey*******/
    public void onClick_Key(View v) {
        closeSideMenu();
        // Without a verified email the user is sent to email verification instead of the unlock
        // dialog.
        if (EventShareUtils.userEmail.equals("")) {
            startActivity(new Intent(this, VerificationEmailContent.class));
        } else {
            showActionView();
        }
    }

    /*******QRCode*********/
    public void onClick_QRCode(View v) {
        closeSideMenu();
        startActivity(new Intent(this, QRcodeContent.class));
    }

    /*******Message*******/
    public void onClick_Message(View v) {
        closeSideMenu();
        startActivity(new Intent(this, PushDataContent.class));
    }

    /******活動報名記錄******/
    public void onClick_Signup(View v) {
        closeSideMenu();
        // Toggles between all events and joined events. The empty placeholder image and the menu
        // label switch to match, showEvents follows for the search, and isJoin flips only after
        // the list is shown.
        if (isJoin) {
            img_empty.setImageResource(R.drawable.img_no_event);
            tv_menu_signup.setText(getString(R.string.menu_event_signup));
            showEvents = allEvents;
        } else {
            img_empty.setImageResource(R.drawable.img_no_report);
            tv_menu_signup.setText(getString(R.string.menu_event_all));
            showEvents = joinEvents;
        }
        // The list is shown before isJoin flips, so inside this method isJoin still describes the
        // previous view.
        setEventList(showEvents);
        isJoin = !isJoin;
    }

    /*******驗證信箱*********/
    public void onClick_Email(View v) {
        closeSideMenu();
        startActivity(new Intent(context, VerificationEmailContent.class));
    }

    /*******To Personal Data******/
    public void onClick_UserData(View v) {
        closeSideMenu();
        Intent intent = null;
        // The personal data screen opens only when an email is known; otherwise email verification
        // opens.
        if (EventShareUtils.userEmail.equals("")) {
            intent = new Intent(context, VerificationEmailContent.class);
        } else {
            intent = new Intent(context, UserDataActivity.class);
        }
        startActivity(intent);
    }

    private void setEventList(final ArrayList<Event> events) {
        if (eventRecyclerAdapter == null) {
            return;
        }

        eventRecyclerAdapter.updateEventData(events);
        // The listener is replaced on each call and captures the list just shown, so a clicked
        // position indexes the same list the adapter displays, including search results.
        eventRecyclerAdapter.setOnItemClickLitener(new EventRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Event event = events.get(position);
                // The image URL is built by formatting the event's iid into the path returned for
                // "event".
                EventShareUtils.eventImgUrl = String.format(HttpClient.getEventImgUrl("event"), event.getIid());
                // The latest cancelSignup value from the server is copied into shared state for
                // the detail screen to read.
                EventShareUtils.cancelSignup = cancelSignup;
                Intent intent = new Intent(context, DownloadAllDataActivity.class);
                intent.putExtra("event", event);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Posts a JSON body to the given path and rebuilds the event lists from the response. The
     * constructor runs on the caller's thread and shows the progress bar unless a swipe refresh is
     * in progress; isShowDialog adds a blocking dialog and an unlock failure message.
     */
    private class EventAsynctask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog = new ProgressDialog(context);
        String url;
        boolean isShowDialog;

        public EventAsynctask(String PATH, boolean isShowDialog) {
            url = PATH;
            this.isShowDialog = isShowDialog;
            if (!isSwipeUpdate) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            if (isShowDialog) {
                // The dialog is cancelable, so the user can dismiss it while the request keeps
                // running.
                progressDialog = ProgressDialog.show(context, "", getString(R.string.label_wait), false, true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("傳入", "" + params[0]);
            // params[0] is the serialized request built by getEventList or getEventList_Unlock.
            return HttpClient.doPost(url, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("result", "" + result);
            // Progress indicators and the password dialog are cleared before the result is
            // checked, so they close even when the request fails.
            isSwipeUpdate = false;

            progressBar.setVisibility(View.GONE);

            if (isShowDialog) {
                progressDialog.dismiss();
                // The failure message appears only for requests that showed the dialog, that is
                // unlock requests.
                if (TextUtils.isEmpty(result)) {
                    ShareUtils.showMessage(context, getString(R.string.label_unlock_fail));
                }
            }

            laySwipe.setRefreshing(false);
            if (dialogAction != null)
                dialogAction.dismiss();
            if (!TextUtils.isEmpty(result)) {
                // Both lists are reset before parsing; if parsing throws they stay empty while
                // showEvents and the adapter keep the earlier data.
                allEvents = new ArrayList<>();
                joinEvents = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(result);
                    EventData eventData = new EventData(context);
                    eventData.setHeader(obj.getJSONObject("header"));
                    eventData.setEvents(obj.getJSONArray("events"));

                    eventData.setOrganizer(obj.getJSONObject("organizers"));
                    eventData.setPayment(obj.getJSONObject("payments"));
                    eventData.setSignup(obj.getJSONObject("signups"));
                    if (obj.has("cancelSignup"))
                        cancelSignup = obj.getBoolean("cancelSignup");
                    // Runs after all setters above and before getJoin_events reads the joined
                    // list.
                    eventData.setJoin_events();

                    if (firstEventId == 0) firstEventId = eventData.getFirstEventId();

                    allEvents = eventData.getEvents();
                    joinEvents = eventData.getJoin_events();

                    // Marks events listed ahead of the first-load event as new, skipping type 2.
                    // The first-load event, if type 1, sets rightResult and all later events are
                    // not new; new-marked events skip the type check, so they never set it.
                    // Example with firstEventId 5: types and ids (1,9), (2,8), (1,5), (1,4) give
                    // new, not new, not new, not new.
                    boolean rightResult = false;
                    for (Event event : allEvents) {
                        if (event.getType() == 2) { //活動大會
                            event.setIsNew(0);
                        } else if (event.getIid() == firstEventId) {
                            event.setIsNew(0);
                        } else {
                            if (!rightResult) {
                                event.setIsNew(1);
                                continue;
                            } else {
                                event.setIsNew(0);
                            }
                        }
                        if (event.getType() == 1) {//一般活動
                            rightResult = true;
                        }
                    }

                    // Whatever the search box holds, the full joined or all list is shown after a
                    // load.
                    if (isJoin) {
                        showEvents = joinEvents;
                    } else {
                        showEvents = allEvents;
                    }
                    setEventList(showEvents);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * Registers this device with the push server: the request goes to the given base URL plus
     * "register", and the Firebase token is read when the task is created.
     */
    private class PushRegisterAsynctask extends AsyncTask<String, Void, String> {

        String api, token;

        public PushRegisterAsynctask(String url) {
            // Plain concatenation, so a base URL "abc/" becomes "abc/register" and an empty one
            // becomes just "register".
            api = url + "register";
            token = FirebaseInstanceId.getInstance().getToken();
            Log.e("api", "" + api);
            Log.e("token", "" + token);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Gson serializes this as an object whose "device" key holds the map of app id, token,
            // device type and uuid.
            Registration registration = new Registration();
            registration.device = new HashMap<>();
            registration.device.put("appId", "YOUR_PUSH_APP_ID");
            registration.device.put("token", token);
            registration.device.put("deviceType", "android");
            registration.device.put("uuid", uuid);
            Log.e("APP", new Gson().toJson(registration));
            Log.e("APP", "android.os.Build.SERIAL: " + Build.SERIAL);
            return HttpClient.doPost_pushServer(api, new Gson().toJson(registration));
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("我要看的", "" + result);
            if (TextUtils.isEmpty(result)) {

            } else {

            }
        }
    }

    /**
     * Fetches the push server settings as a JSON array of key and value pairs, picks out the
     * server, port and KPush URL, then starts the registration with that URL.
     */
    private class GetPushServerAsynctask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return HttpClient.doGet(HttpClient.getPATH_PushServer());
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("GetPushServer", "" + result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    Type listType = new TypeToken<ArrayList<ResponseData>>() {
                    }.getType();
                    ArrayList<ResponseData> datas = new Gson().fromJson(result, listType);
                    String server = "";
                    String port = "";
                    String url = "";
                    // Later entries with the same key overwrite earlier ones, and a missing key
                    // leaves its value empty.
                    for (int i = 0; i < datas.size(); i++) {
                        ResponseData responseData = datas.get(i);

                        if (responseData.getSys_key().equals("Server")) {
                            server = responseData.getSys_value().trim();
                        } else if (responseData.getSys_key().equals("Port")) {
                            port = responseData.getSys_value().trim();
                        } else if (responseData.getSys_key().equals("KPush")) {
                            url = responseData.getSys_value().trim();
                        }
                    }

                    Log.e("server", "" + server);
                    Log.e("port", "" + port);
                    Log.e("url", "" + url);

                    callMessagecenter(server, port);
                    new PushRegisterAsynctask(url).execute();
                } catch (Exception e) {
                    e.getMessage();
                }

            }
        }
    }

    /**
     * Gson serializes the public field by name, which gives the "device" key of the registration
     * body.
     */
    private class Registration {
        public Map<String, String> device;
    }

    /**
     * Asks the server for the email state of the device with the given uuid, updates the shared
     * email and member accordingly, and always ends by loading the event list.
     */
    private class CheckDeviceAsynctask extends AsyncTask<String, Void, String> {

        String url;
        /**
         * Shadows the activity's context field inside this task.
         */
        Context context;

        public CheckDeviceAsynctask(Context context, String uuid) {
            url = HttpClient.getPATH_device(uuid);
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return HttpClient.doGet(url);

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("mail狀態回傳", "" + result);
            if (!TextUtils.isEmpty(result)) {//判斷信箱是否有驗證，並繼續是否是同一使用者
                try {

                    JSONObject obj = new JSONObject(result);
                    // Only the "header" object is mapped with Gson; the email is read straight
                    // from the top-level JSON.
                    Header header = new Gson().fromJson(obj.getJSONObject("header").toString(), Header.class);

                    // Header code 2 means verified: the top-level "email" becomes both the user
                    // email and the device member. Any other code clears both. An empty or
                    // unparsable result leaves them unchanged.
                    if (header.getCode() == 2) {
                        EventShareUtils.userEmail = obj.getString("email");
                        EventShareUtils.device.setMember(obj.getString("email"));

                        // The drawer is updated at once so the verified email shows without
                        // waiting for the next onStart.
                        tv_userName.setText(EventShareUtils.userName);
                        tv_userEmail.setText(EventShareUtils.userEmail);
                        lay_menu_email.setVisibility(View.GONE);
                    } else {
                        EventShareUtils.userEmail = "";
                        EventShareUtils.device.setMember("");
                    }
                } catch (Exception e) {

                    e.getStackTrace();
                }
            }
            // Runs for empty, failed or successful checks alike, so the list load waits for the
            // email state but is never skipped by it.
            getEventList();
        }
    }

    private void callMessagecenter(String server, String port) {
    }
}
