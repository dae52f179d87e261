/*
 * Verifies the member's email in one of two ways. A typed address is put on the shared device and
 * posted to the device-register path by VerificationAsynctask, where header code 1 means verified.
 * Alternatively, Facebook or Google sign-in supplies an email and name, login_check asks for
 * confirmation, and QuickVerificationAsynctask GETs the one-step verification path with that email
 * and the device UUID, where code 0 stores both in EventShareUtils. loginType tells
 * onActivityResult which SDK gets the returned result, and the userEmail and userName fields carry
 * account details from the sign-in callbacks to the final task.
 */
package tw.com.ralvavel.its.android.event.view.email;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;

import java.util.Arrays;

import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Header;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.InfoRequest;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;

/**
 * Implements the connection-failure listener because the Google client is auto-managed with this
 * activity as its listener.
 */
public class VerificationEmailContent extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    private EditText et_email;
    /**
     * Set just before a provider's sign-in starts. onActivityResult compares it with FACEBOOK, and
     * every other value, null included, falls to the Google branch.
     */
    private String loginType;
    private static String FACEBOOK = "Facebook";
    private static String GOOGLE = "Google";
    // Facebook
    private AccessToken accessToken;
    /**
     * Created in onCreate before initView registers the Facebook login callback on it.
     */
    private CallbackManager callbackManager;
    // Google
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the Google chooser, passed to startActivityForResult and matched again in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Filled by either provider's callback and read only when the member confirms, so a second
     * sign-in before confirming overwrites them.
     */
    private String userEmail;
    private String userName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before the layout and CallbackManager are created.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.lay_content);

        callbackManager = CallbackManager.Factory.create();

        initToolbar(true);
        initView();
    }

    private void initView() {
        RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.lay_email_verification_new, null);
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.lay_content);
        parent.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The provider sign-in section is hidden unless the shared quick-verification flag is set.
        if (!EventShareUtils.isQuickVerification)
            findViewById(R.id.view_quick_verification).setVisibility(View.GONE);

        et_email = (EditText) findViewById(R.id.et_email);
        et_email.setBackgroundResource(R.drawable.bg_corners_white);

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ShareUtils.isEmail(et_email.getText().toString())) {
                    ShareUtils.addAlertDialog(VerificationEmailContent.this,
                            getString(R.string.label_prompt),
                            getString(R.string.label_email_error_format),
                            getString(android.R.string.ok));
                    return;
                }

                // Mutates the shared device so the serialized InfoRequest carries the typed
                // address as member.
                EventShareUtils.device.setMember(et_email.getText().toString());

                InfoRequest request = new InfoRequest();
                request.setDevice(EventShareUtils.device);

                new VerificationAsynctask().execute(new Gson().toJson(request).toString());
            }
        });

        findViewById(R.id.btn_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = FACEBOOK;
                // Asks for profile, email and friends permissions. The result returns through
                // onActivityResult to callbackManager, then to the callback registered below.
                LoginManager.getInstance().logInWithReadPermissions(VerificationEmailContent.this, Arrays.asList("public_profile", "email", "user_friends"));
            }
        });

        findViewById(R.id.btn_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = GOOGLE;
                // Any account still signed in from an earlier attempt is signed out before the
                // chooser opens; the sign-out status is ignored.
                if (mGoogleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                        }
                    });
                }

                // A tap while the client is still connecting does nothing. mGoogleApiClient is
                // built at the end of initView, so it exists before any button can be pressed.
                if (!mGoogleApiClient.isConnecting()) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }
        });

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("onSuccess", "onSuccess");
                accessToken = loginResult.getAccessToken();
                // An asynchronous Graph me-request fetches the fields set below. Its callback
                // stores the email and a "first last" name, then asks for confirmation.
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            Log.e("FB", "complete");
                            // optString yields an empty string instead of throwing when the
                            // account shares no email, so the flow continues with an empty email.
                            userEmail = object.optString("email");
                            userName = String.format("%s %s", object.optString("first_name"), object.optString("last_name"));

                            login_check(FACEBOOK);
                        } catch (Exception e) {
                            e.getStackTrace();
                            Log.e("error", "" + e.getMessage());
                        }
                    }
                });

                Bundle parameters = new Bundle();
                //藉著 fields 來指定要取得的用戶資料
                parameters.putString("fields", "id, first_name, last_name, email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.e("FB", "CANCEL");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("FB", error.toString());
            }
        });

        // Only the email scope is requested beyond default sign-in; enableAutoManage ties the
        // client to this activity and routes failures to onConnectionFailed.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void login_check(String type) {
        // The dialog is shown and the provider is logged out right away, before the member
        // answers; the email and name stay in the fields for the OK handler.
        new AlertDialog.Builder(VerificationEmailContent.this)
                .setTitle(null)
                .setMessage(String.format(getString(R.string.label_login_check), type))
                .setNeutralButton(android.R.string.cancel, null)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.e("userEmail", "" + userEmail);
                        Log.e("userName", "" + userName);
                        Log.e("uuid", "" + EventShareUtils.device.getUuid());

                        String url = String.format("%s/%s/%s", HttpClient.getPath_oneVerification(), userEmail, EventShareUtils.device.getUuid());
                        new QuickVerificationAsynctask().execute(url);
                    }
                }).show();

        // Every type other than FACEBOOK is treated as Google.
        if (type.equals(FACEBOOK)) {
            LoginManager.getInstance().logOut();
        } else {
            if (mGoogleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "onActivityResult");
        // loginType is unset on a screen recreated during a sign-in
        if (FACEBOOK.equals(loginType)) {
            // Hands the result to the Facebook SDK, which then calls onSuccess, onCancel or
            // onError as registered in initView.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            if (requestCode == RC_SIGN_IN) {
                // A cancelled chooser gives an unsuccessful result, which handleSignInResult
                // reports as an error.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            }
        }

    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            Log.e("getDisplayName", "" + acct.getDisplayName());
            Log.e("getDisplayName", "" + acct.getEmail());

            // These become the name and email stored if quick verification succeeds.
            userName = acct.getDisplayName();
            userEmail = acct.getEmail();

            login_check(GOOGLE);
        } else {
            showAlertMsg(getString(R.string.label_error), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports activation and deactivation to Facebook app events in step with resume and
        // pause.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects in onStart and disconnects in onStop, so the client is connected only while the
        // screen is started.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only failures without a resolution show the Play services error dialog; resolvable
        // failures get no handling here.
        if (!connectionResult.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
            return;
        }
    }

    /**
     * Same POST flow as the separate typed-email screen; here code 1, not 0, counts as success.
     */
    private class VerificationAsynctask extends AsyncTask<String, Void, String> {
        String url = "";
        ProgressDialog progressDialog;

        public VerificationAsynctask() {
            url = HttpClient.getPATH_device_register();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(VerificationEmailContent.this, "", getString(R.string.label_wait), false, true);
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpClient.doPost(url, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Header header = new Gson().fromJson(jsonObject.getJSONObject("header").toString(), Header.class);
                    final int code = header.getCode();
                    String msg;

                    if (code == 1) {
                        // Sets the shared flag that marks the email verified; the message uses the
                        // typed address.
                        EventShareUtils.isVerificationEmail = true;
                        msg = String.format(getString(R.string.label_email_verification), et_email.getText().toString());
                    } else {
                        msg = header.getMessage();
                    }

                    new AlertDialog.Builder(VerificationEmailContent.this)
                            .setTitle(getString(R.string.label_prompt))
                            .setMessage(msg)
                            .setPositiveButton(getString(android.R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (code == 1)
                                                finish();
                                        }
                                    })
                            .show();

                } catch (Exception e) {
                    // Malformed JSON or a missing header ends here with no dialog.
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * GET task for the provider path; the complete URL arrives as params[0].
     */
    private class QuickVerificationAsynctask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(VerificationEmailContent.this, "", getString(R.string.label_wait), false, true);
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpClient.doGet(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (!TextUtils.isEmpty(result)) {
                try {
                    // A response containing this fixed text is shown as it is rather than parsed
                    // as JSON.
                    if (result.contains("手機驗證失敗")) {
                        showAlertMsg(result, false);
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        Header header = new Gson().fromJson(jsonObject.getJSONObject("header").toString(), Header.class);
                        int code = header.getCode();
                        boolean isFinished = false;

                        // Code 0 stores the provider's name and email in shared state and lets OK
                        // close the screen; other codes only show the server's message.
                        if (code == 0) {
                            EventShareUtils.updateName(userName);
                            EventShareUtils.updateEmail(userEmail);
                            EventShareUtils.isVerificationEmail = true;
                            isFinished = true;
                        }

                        showAlertMsg(header.getMessage(), isFinished);
                    }
                } catch (Exception e) {
                    // Unlike the typed-email task, a parse failure here shows a generic error
                    // dialog.
                    showAlertMsg(getString(R.string.label_error), false);
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * Shared alert for the sign-in path; isFinish decides whether OK also closes the activity.
     */
    private void showAlertMsg(String message, final boolean isFinish) {
        // The member left while waiting: a closed screen shows no dialog.
        if (isFinishing())
            return;
        new AlertDialog.Builder(VerificationEmailContent.this)
                .setTitle(getString(R.string.label_prompt))
                .setMessage(message)
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isFinish) {
                                    finish();
                                }
                            }
                        })
                .show();
    }

}
