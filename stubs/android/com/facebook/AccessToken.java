/*
 * Stand-in for the Facebook SDK 4 (a sign-in and share service that needs Facebook's servers and app),
 * written for this project: only the members the app calls.
 * The token of a login; it carries the profile the chosen account gave (email, first_name, last_name).
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    JSONObject getProfile() {
        return profile;
    }
}
