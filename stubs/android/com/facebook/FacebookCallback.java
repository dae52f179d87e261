/*
 * Stand-in for the Facebook SDK 4 (a sign-in and share service that needs Facebook's servers and app),
 * written for this project: only the members the app calls.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
