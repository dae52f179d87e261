/*
 * Stand-in for the Facebook SDK 4 (a sign-in and share service that needs Facebook's servers and app),
 * written for this project: only the members the app calls.
 * Login asks the person to choose an account (ACTION_LOGIN, for result); the result Intent carries the
 * account's "email", "first_name" and "last_name". Cancelled, or no e-mail, is a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 0xFB;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String email = data == null ? null : data.getStringExtra("email");
                if (resultCode != Activity.RESULT_OK || email == null) {
                    callback.onCancel();
                    return;
                }
                JSONObject profile = new JSONObject();
                try {
                    profile.put("email", email);
                    profile.put("first_name", data.getStringExtra("first_name"));
                    profile.put("last_name", data.getStringExtra("last_name"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                callback.onSuccess(new LoginResult(new AccessToken(profile)));
            }
        });
    }

    public void logOut() {
    }
}
