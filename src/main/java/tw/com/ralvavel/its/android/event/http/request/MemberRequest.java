/*
 * Pairs a profile field key with its new value, both as plain text; MemberUpdateRequest holds an
 * array of these.
 */
package tw.com.ralvavel.its.android.event.http.request;

/**
 * One changed profile field.
 */
public class MemberRequest {
    private String field;
    private String newValue;

    public void setField(String field) {
        this.field = field;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }
}
