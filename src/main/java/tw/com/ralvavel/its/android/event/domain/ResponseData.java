package tw.com.ralvavel.its.android.event.domain;

/**
 * One key/value row of the server's parameter lists.
 */
public class ResponseData {
    private String sys_key;
    private String sys_value;

    public String getSys_key() {
        return sys_key;
    }

    public String getSys_value() {
        return sys_value;
    }
}
