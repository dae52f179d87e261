/*
 * Stand-in for the Facebook SDK 4 (a sign-in and share service that needs Facebook's servers and app),
 * written for this project: only the members the app calls.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
