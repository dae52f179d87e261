/*
 * Callback pair that hands back either a result string or an error string.
 */
package tw.com.ralvavel.its.android.event.okhttp;

public interface OkHttpCallBack {
    public void Result(String ResultStr);

    public void Error(String ErrorStr);
}
