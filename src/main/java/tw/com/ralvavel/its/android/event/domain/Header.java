/*
 * Holds the status part of a server answer: a numeric code, a length and a message. length can be
 * set but has no getter, so only code and message are read back.
 */
package tw.com.ralvavel.its.android.event.domain;

/**
 * The "header" object of the server's answers.
 */
public class Header {
    private int code;
    private int length;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
